/*
 * Drives the sync calls in sequence against a local server and prints each answer: SIOGES posts,
 * reads, updates and deletes one contact over HTTP, then SIODROID posts and reads it over a
 * socket. doPut and doDelete answer only through the callback, which queues a line for the next
 * poll.
 */
package com.zenvatix.siobase.syncro;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.apache.http.HttpResponse;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The library used as an app would, against the sync server stand-in (java stubs/SyncServer.java).
 * Run: mvn -B test -Dtest=SyncExample
 */
@RunWith(RobolectricTestRunner.class)
public class SyncExample {

	@Test
	public void run() throws Exception {
		final BlockingQueue<String> statuses = new LinkedBlockingQueue<>();
		RestClient.RequestCallback callback = new RestClient.RequestCallback() {
			public void onResponseReceived(HttpResponse response) {
				statuses.add("status " + response.getStatusLine().getStatusCode());
			}
			public void onError(Throwable thrown) {
				statuses.add("error " + thrown);
			}
		};
		JSONObject contact = new JSONObject().put("name", "Ana").put("city", "Porto");

		// Paths are appended to this base, so it must end with '/'.
		cCommon.URL = "http://127.0.0.1:8088/JSON_WEBSERVER/Json.svc/";
		cCommon.SyncKind = cCommon.SyncKindEnum.SIOGES;
		String url = cCommon.URL + "contact";
		System.out.println("SIOGES doPost " + contact + ": " + RestClient.doPost(url, contact, null));
		System.out.println("SIOGES doGet: " + cCommon.ClearJSONString(RestClient.doGet(url)));
		// put changes contact itself, so the SIODROID post below sends Lisboa too.
		RestClient.doPut(url, contact.put("city", "Lisboa"), callback);
		// poll gives null if no callback arrives within 30 seconds.
		System.out.println("SIOGES doPut " + contact + ": " + statuses.poll(30, TimeUnit.SECONDS));
		RestClient.doDelete(url, callback);
		System.out.println("SIOGES doDelete: " + statuses.poll(30, TimeUnit.SECONDS));
		System.out.println("SIOGES doGet: " + RestClient.doGet(url));

		cCommon.SyncKind = cCommon.SyncKindEnum.SIODROID;
		// SIODROID addresses are host and path, without a scheme.
		url = "127.0.0.1/contact";
		System.out.println("SIODROID doPost " + contact + ": " + RestClient.doPost(url, contact, new String[] {"name", "city"}));
		System.out.println("SIODROID doGet: " + cCommon.ClearJSONString(RestClient.doGet(url)));
	}

}
