/*
 * Exercises CRequestQueue against the API server. Requests added to a queue are sent one at a
 * time, in order, and each outcome reaches the delegate as "<tag> sent" or "<tag> failed:
 * <message>". A head request that fails, through a refused connection or an error status, stays
 * queued and holds back those behind it.
 */
package com.sg.dorvonor.util;

import com.sg.dorvonor.AppTestBase;
import com.sg.dorvonor.Constants;

import org.junit.Test;

import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

import static org.junit.Assert.assertEquals;

public class CRequestQueueTest extends AppTestBase {

	/**
	 * Filled by the delegate in the order outcomes arrive; the tests compare it as a whole.
	 */
	private final List<String> heard = new ArrayList<String>();

	private CRequestQueue queue() {
		CRequestQueue queue = new CRequestQueue();
		queue.delegate = (request, error) -> heard.add(request.tag + (error == null ? " sent" : " failed: " + error.getMessage()));
		return queue;
	}

	private static CRequest redeem(String url, String userId, int tag) {
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("id", userId);
		params.put("voucher", "TEN-0001");
		return new CRequest(url + Constants.WEB_VOUCHER_URL, params, tag);
	}

	@Test
	public void requestsGoOneAtATimeInOrder() throws Exception {
		String id = signUp("ann@example.org");
		CRequestQueue queue = queue();
		queue.addRequest(redeem(Constants.BASE_URL, id, 1));
		queue.addRequest(redeem(Constants.BASE_URL, id, 2));
		assertEquals(2, queue.queueSize());
		waitFor(() -> heard.size() == 2);
		assertEquals(Arrays.asList("1 sent", "2 sent"), heard);
		assertEquals(0, queue.queueSize());
		// The same voucher code goes out twice and the test expects 10, so a second use adds
		// nothing even though its request is still reported as sent.
		assertEquals(10, balance(id));
	}

	@Test
	public void aFailedHeadStaysAndIsRetried() throws Exception {
		// Binding port 0 takes a free port, and closing it at once leaves a port where nothing
		// listens, so connecting there is refused.
		ServerSocket socket = new ServerSocket(0);
		String nobody = "http://127.0.0.1:" + socket.getLocalPort();
		socket.close();
		CRequestQueue queue = queue();
		queue.addRequest(redeem(nobody, "1", 1));
		queue.addRequest(redeem(Constants.BASE_URL, "1", 2));
		waitFor(() -> heard.size() == 2);
		String failed = "1 failed: Unable to connect! please check your internet connection!";
		// Both entries are for request 1: the failed head is tried again, and request 2 is never
		// reported because it stays behind it.
		assertEquals(Arrays.asList(failed, failed), heard);
		assertEquals(2, queue.queueSize());
		// The head can never succeed here and keeps being retried, so the queue is stopped before
		// the test ends.
		queue.stop();
	}

	@Test
	public void aHeadTheServerAnswersWithAnErrorStatusStays() throws Exception {
		CRequestQueue queue = queue();
		// The server has no such route and answers with an error status. The queue reports this
		// with its generic message and keeps the request.
		queue.addRequest(new CRequest(Constants.BASE_URL + "/index.php?/api/no/such/route", new HashMap<String, String>(), 1));
		waitFor(() -> heard.size() == 1);
		assertEquals(Arrays.asList("1 failed: An error occurred, please try again later!"), heard);
		assertEquals(1, queue.queueSize());
		queue.stop();
	}
}
