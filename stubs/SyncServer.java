// A stand-in for the sync server that the library talks to, which can't be had here.
// It keeps JSON texts in memory, in one store shared by both modes and keyed by path, and listens on 127.0.0.1 only:
// - HTTP for SIOGES (port 8088, or the first argument): GET answers what is stored under the path (404 when nothing is),
//   POST and PUT store the body there and answer it, DELETE removes it (404 when nothing was there);
// - a socket on port 8080 for SIODROID: a request "/action/field/field..." ended by STX ETX. Each field is Base64,
//   ended by a line break, with '/' written "__". With fields, they are stored under the action as a JSON array of
//   strings and answered; without, what is stored under the action is answered. Every answer ends with STX ETX.
// Start: java stubs/SyncServer.java [port]
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class SyncServer {

	static final String END = "\u0002\u0003";
	static final Map<String, String> store = new ConcurrentHashMap<>();

	public static void main(String[] args) throws IOException {
		int port = args.length > 0 ? Integer.parseInt(args[0]) : 8088;
		HttpServer http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		http.createContext("/", exchange -> {
			String path = exchange.getRequestURI().getPath();
			String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
			String answer;
			switch (exchange.getRequestMethod()) {
				case "POST":
				case "PUT":
					store.put(path, body);
					answer = body;
					break;
				case "DELETE":
					answer = store.remove(path);
					break;
				default:
					answer = store.get(path);
			}
			byte[] bytes = answer == null ? new byte[0] : answer.getBytes(StandardCharsets.UTF_8);
			exchange.sendResponseHeaders(answer == null ? 404 : 200, bytes.length == 0 ? -1 : bytes.length);
			exchange.getResponseBody().write(bytes);
			exchange.close();
		});
		http.start();

		ServerSocket server = new ServerSocket(8080, 50, InetAddress.getLoopbackAddress());
		System.out.println("Sync server stand-in: HTTP on 127.0.0.1:" + port + ", SIODROID on 127.0.0.1:8080");
		while (true) {
			Socket client = server.accept();
			new Thread(() -> serveSiodroid(client)).start();
		}
	}

	static void serveSiodroid(Socket client) {
		try (Socket s = client) {
			InputStream in = s.getInputStream();
			StringBuilder request = new StringBuilder();
			int c;
			while (request.indexOf(END) < 0 && (c = in.read()) != -1) request.append((char) c);
			String path = request.toString().replace(END, "").trim();
			if (path.startsWith("/")) path = path.substring(1);
			int i = path.indexOf('/');
			String action = "/" + (i < 0 ? path : path.substring(0, i));
			String answer;
			if (i < 0 || path.substring(i + 1).isBlank()) {
				answer = store.getOrDefault(action, "");
			} else {
				// a field ends with a line break; only the first keeps its '/' as it is
				StringBuilder array = new StringBuilder("[");
				for (String field : path.substring(i + 1).split("\n/")) {
					byte[] value = Base64.getMimeDecoder().decode(field.replace("__", "/"));
					if (array.length() > 1) array.append(',');
					array.append(quote(new String(value, StandardCharsets.UTF_8)));
				}
				answer = array.append(']').toString();
				store.put(action, answer);
			}
			s.getOutputStream().write((answer + END).getBytes(StandardCharsets.UTF_8));
			s.getOutputStream().flush();
			// the client closes once it has the answer
			while (in.read() != -1) { }
		} catch (IOException | IllegalArgumentException e) {
			System.err.println("SIODROID request failed: " + e);
		}
	}

	static String quote(String text) {
		StringBuilder quoted = new StringBuilder("\"");
		for (char ch : text.toCharArray()) {
			if (ch == '"' || ch == '\\') quoted.append('\\').append(ch);
			else if (ch < 0x20) quoted.append(String.format("\\u%04x", (int) ch));
			else quoted.append(ch);
		}
		return quoted.append('"').toString();
	}

}
