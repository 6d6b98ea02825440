package com.autonavi;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.autonavi.v2.protocol.BaseRequest;
import com.autonavi.v2.protocol.ReqCallback;

import java.io.File;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.concurrent.Callable;

/**
 * Shared by the tests and the example: starts the stand-in server (stubs/server) once as its own
 * process unless it already runs, and waits for callbacks while idling the main looper.
 */
public class TestSupport {

	/**
	 * Set once this JVM has launched the process, so a second call does not launch it again even
	 * while the first copy is still starting.
	 */
	private static Process server;

	/**
	 * Synchronized so two tests starting together cannot launch two processes; it returns at once
	 * when the port already answers, whoever opened it.
	 */
	public static synchronized void startServer() throws Exception {
		if (listening() || server != null) {
			return;
		}
		// The working directory is user.dir so the relative script path resolves from the project
		// root; stderr is merged into the log, and opening that log file fails if the target
		// directory does not exist.
		server = new ProcessBuilder("python3", "stubs/server/server.py")
				.directory(new File(System.getProperty("user.dir")))
				.redirectErrorStream(true).redirectOutput(new File("target/stand-in-server.log")).start();
		// Destroys the process when the JVM exits, so it does not outlive the test run.
		Runtime.getRuntime().addShutdownHook(new Thread(server::destroy));
		// Polls up to 100 times at 100 ms intervals, so the server has about 10 s to open the
		// port.
		for (int i = 0; i < 100 && !listening(); i++) {
			Thread.sleep(100);
		}
		// The server field stays set after this failure, so a later call returns at once instead
		// of launching again.
		if (!listening()) {
			throw new IllegalStateException("stand-in server did not start, see target/stand-in-server.log");
		}
	}

	private static boolean listening() {
		try (Socket s = new Socket()) {
			s.connect(new InetSocketAddress("127.0.0.1", 443), 300);
			return true;
		} catch (Exception e) {
			return false;
		}
	}

	/** Idles the main looper until done returns true, at most 20 s. */
	public static void await(Callable<Boolean> done) throws Exception {
		// The condition is checked before any idling, so one that already holds returns without
		// running the looper.
		long end = System.currentTimeMillis() + 20000;
		while (!done.call()) {
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("timed out waiting for a callback");
			}
			// Idling runs the tasks posted to the main looper on this thread, which is where
			// callbacks posted there get delivered; the 10 ms sleep leaves background threads time
			// between checks.
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(10);
		}
	}

	/** Runs the request and checks that it reached onSuccess. */
	public static <T extends BaseRequest> T ok(T req) throws Exception {
		// The assertion message carries the request's type and message, so a failure shows what
		// the request reported.
		String outcome = new Result().run(req).outcome;
		assertEquals(req.getType() + ": " + req.getMsg(), "success", outcome);
		return req;
	}

	/**
	 * Like Runnable but allowed to throw checked exceptions, so bodies can call await and other
	 * throwing helpers.
	 */
	public interface Body {
		void run() throws Exception;
	}

	/** Runs body while every HTTP connection goes through a proxy port nobody listens on. */
	public static void unreachable(Body body) throws Exception {
		int closed;
		// Port 0 asks the system for a free port; the socket is closed before use, so nothing is
		// bound to that port while the body runs.
		try (ServerSocket s = new ServerSocket(0)) {
			closed = s.getLocalPort();
		}
		throughProxy(closed, body);
	}

	/** Runs body while every HTTP connection goes through the proxy on this port of 127.0.0.1. */
	public static void throughProxy(int port, Body body) throws Exception {
		// The properties are JVM-wide, so any connection opened while they are set, by any thread,
		// goes to the proxy.
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", "" + port);
		try {
			body.run();
		} finally {
			// Cleared in finally so a failing body does not leave later tests proxied; values set
			// before the call are removed, not restored.
			System.clearProperty("http.proxyHost");
			System.clearProperty("http.proxyPort");
		}
	}

	/** A ReqCallback that records which callback ended the request. */
	public static class Result implements ReqCallback {
		/**
		 * Volatile because a callback may write it on another thread while await reads it; it
		 * stays null until one of the three end callbacks runs.
		 */
		public volatile String outcome;
		public boolean started;

		public void onStart(BaseRequest req) {
			started = true;
		}

		public void onSuccess(BaseRequest req) {
			outcome = "success";
		}

		public void onFail(BaseRequest req) {
			outcome = "fail";
		}

		public void onNetError(BaseRequest req) {
			outcome = "netError";
		}

		/** Runs the request and waits for its outcome. */
		public Result run(BaseRequest req) throws Exception {
			// outcome is never reset, so calling run again on a used Result returns at once with
			// the earlier outcome.
			req.doRequest(this, true);
			await(() -> outcome != null);
			return this;
		}
	}
}
