package com.zenvatix.siobase.syncro;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.sun.net.httpserver.HttpServer;
import com.zenvatix.siobase.common.pPragma;
import com.zenvatix.siobase.common.psCommon;

import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.apache.http.HttpResponse;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class RestClientTest {

	private final pPragma pragma = psCommon.currentPragma;
	private final BlockingQueue<String> requests = new LinkedBlockingQueue<>();
	private final BlockingQueue<Object> results = new LinkedBlockingQueue<>();
	private final RestClient.RequestCallback callback = new RestClient.RequestCallback() {
		public void onResponseReceived(HttpResponse response) {
			results.add(response.getStatusLine().getStatusCode());
		}
		public void onError(Throwable thrown) {
			results.add(thrown);
		}
	};
	private HttpServer http;
	private volatile int status = 200;

	@After
	public void restore() {
		cCommon.SyncKind = cCommon.SyncKindEnum.SIOGES;
		psCommon.currentPragma = pragma;
		if (http != null) http.stop(0);
	}

	/** An HTTP server that notes each request as "METHOD path Content-Type body" and answers status and answer. */
	private String serveHttp(String answer) throws IOException {
		http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		http.createContext("/", exchange -> {
			String body = new String(exchange.getRequestBody().readAllBytes(), UTF_8);
			requests.add(exchange.getRequestMethod() + " " + exchange.getRequestURI() + " "
					+ exchange.getRequestHeaders().getFirst("Accept") + " "
					+ exchange.getRequestHeaders().getFirst("Content-Type") + " " + body);
			byte[] bytes = answer.getBytes(UTF_8);
			exchange.sendResponseHeaders(status, bytes.length);
			exchange.getResponseBody().write(bytes);
			exchange.close();
		});
		http.start();
		return "http://127.0.0.1:" + http.getAddress().getPort() + "/";
	}

	/** A SIODROID server on 127.0.0.1:8080 that notes each request and answers it, ended by STX ETX; null answers nothing. */
	private ServerSocket serveSiodroid(String... answers) throws IOException {
		ServerSocket server = new ServerSocket(8080, 1, InetAddress.getLoopbackAddress());
		new Thread(() -> {
			for (String answer : answers) {
				try (Socket s = server.accept()) {
					InputStream in = s.getInputStream();
					StringBuilder request = new StringBuilder();
					int c;
					while (request.indexOf("\u0002\u0003\n") < 0 && (c = in.read()) != -1) request.append((char) c);
					requests.add(request.toString());
					if (answer != null) s.getOutputStream().write((answer + "\u0002\u0003").getBytes(UTF_8));
					while (in.read() != -1) { }
				} catch (IOException ignored) {
				}
			}
		}).start();
		return server;
	}

	@Test
	public void doGetSiogesAnswersTheBodyOnlyOn200() throws Exception {
		String url = serveHttp("\"abc\"\r\nline2") + "item";
		assertEquals("\"abc\"\nline2\n", RestClient.doGet(url));
		status = 404;
		assertNull(RestClient.doGet(url));
		http.stop(0);
		assertEquals("IOERROR", RestClient.doGet(url));
	}

	@Test
	public void doGetSiodroidSendsThePathAndAnswersUpToStxEtx() throws Exception {
		cCommon.SyncKind = cCommon.SyncKindEnum.SIODROID;
		try (ServerSocket server = serveSiodroid(null, "[\"a\"]", "")) {
			// no answer in time is tried again; an empty answer is empty
			assertEquals("[\"a\"]", RestClient.doGet("127.0.0.1/items"));
			assertEquals("", RestClient.doGet("127.0.0.1/items"));
		}
		assertEquals("/items\u0002\u0003\n", requests.poll(10, TimeUnit.SECONDS));
		psCommon.currentPragma = new pPragma();
		psCommon.currentPragma.ISBETA = true;
		assertEquals("IOERROR", RestClient.doGet("127.0.0.1/items"));
		assertTrue(ShadowLog.getLogsForTag("pFabric").stream()
				.anyMatch(log -> log.msg.equals("Max retries reached in request 127.0.0.1/items")));
	}

	@Test
	public void doPostSiogesSendsTheJsonObject() throws Exception {
		String url = serveHttp("{\"id\":7}") + "save";
		assertEquals("{\"id\":7}\n", RestClient.doPost(url, new JSONObject("{\"a\":\"1\"}"), null));
		assertEquals("POST /save application/json application/json {\"a\":\"1\"}", requests.poll(10, TimeUnit.SECONDS));
	}

	@Test
	public void doPostSiodroidSendsTheFieldsBase64() throws Exception {
		cCommon.SyncKind = cCommon.SyncKindEnum.SIODROID;
		JSONObject object = new JSONObject("{\"a\":\"???\",\"b\":\"???\"}");
		try (ServerSocket server = serveSiodroid(null, "ok")) {
			assertEquals("ok", RestClient.doPost("127.0.0.1/save", object, new String[] {"a", "missing", "b"}));
		}
		assertEquals("/save/Pz8/\n/Pz8__\n\u0002\u0003\n", requests.poll(10, TimeUnit.SECONDS));
	}

	@Test
	public void doPutHandsTheResponseOrTheErrorToTheCallback() throws Exception {
		String url = serveHttp("stored") + "item";
		RestClient.doPut(url, new JSONObject("{\"a\":\"2\"}"), callback);
		assertEquals(200, results.poll(10, TimeUnit.SECONDS));
		assertEquals("PUT /item application/json application/json {\"a\":\"2\"}", requests.poll(10, TimeUnit.SECONDS));
		http.stop(0);
		RestClient.doPut(url, new JSONObject("{\"a\":\"2\"}"), callback);
		assertTrue(results.poll(10, TimeUnit.SECONDS) instanceof IOException);
	}

	@Test
	public void doDeleteHandsTheResponseOrTheErrorToTheCallback() throws Exception {
		String url = serveHttp("") + "item";
		status = 404;
		RestClient.doDelete(url, callback);
		assertEquals(404, results.poll(10, TimeUnit.SECONDS));
		assertEquals("DELETE /item application/json null ", requests.poll(10, TimeUnit.SECONDS));
		http.stop(0);
		RestClient.doDelete(url, callback);
		assertTrue(results.poll(10, TimeUnit.SECONDS) instanceof IOException);
	}

}
