/*
 * Runs a fresh ApiServer before each Robolectric test and sets the JVM-wide http.proxyHost and
 * http.proxyPort properties to it, so the app's HTTP requests in the test reach it. A test can
 * instead send them to a scripted HttpServer with fakeApi, or to a port nobody listens on with
 * closePort. Both of these change only the proxy port. stopServer clears the properties and stops
 * whichever servers exist. The static helpers log user 1 in, start MainActivity, pump the paused
 * main looper while worker threads answer, click views and build the activity that another one
 * started.
 */
package com.talvalor.hjbm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;

import com.talvalor.hjbm.ui.MainActivity;
import com.talvalor.hjbm.util.LoginShare;

import com.sun.net.httpserver.HttpServer;

import example.api.ApiServer;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.function.BooleanSupplier;
import java.util.function.Function;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Starts the API stand-in for each test and points every *.example host at it. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
	/**
	 * Created in startServer. Tests read its port to route requests back to it after a redirect.
	 */
	protected ApiServer server;
	private HttpServer fake;

	@Before
	public void startServer() throws Exception {
		// The proxy port below is read back from getPort(), so it always matches the port this
		// server actually holds.
		server = new ApiServer(0);
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", String.valueOf(server.getPort()));
	}

	@After
	public void stopServer() {
		// System properties outlive the test instance, so they are cleared here; otherwise the
		// next test's requests could go to a stopped port.
		System.clearProperty("http.proxyHost");
		System.clearProperty("http.proxyPort");
		server.stop();
		// Null unless the test called fakeApi.
		if (fake != null) {
			fake.stop(0);
		}
	}

	/** Points every *.example host at a fake API: each path (less /api/) gets reply's answer, "" an empty body. */
	protected void fakeApi(Function<String, String> reply) throws IOException {
		// Port 0 takes any free port, and a backlog of 0 uses the system default.
		fake = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		fake.createContext("/", ex -> {
			// Through a proxy the request carries the full URL, and only its path is used:
			// "/api/study/examination" becomes "study/examination".
			byte[] b = reply.apply(ex.getRequestURI().getPath().replace("/api/", "")).getBytes(StandardCharsets.UTF_8);
			// A length of -1 tells HttpServer there is no body, while 0 would mean chunked, so an
			// empty reply gives a truly empty response.
			ex.sendResponseHeaders(200, b.length == 0 ? -1 : b.length);
			ex.getResponseBody().write(b);
			ex.close();
		});
		fake.start();
		System.setProperty("http.proxyPort", String.valueOf(fake.getAddress().getPort()));
	}

	/** Points every *.example host at a closed port: each request then fails outright. */
	protected static void closePort() throws IOException {
		// The socket is closed when the try block ends, leaving a port number with no listener, so
		// connections are refused.
		try (ServerSocket closed = new ServerSocket(0)) {
			System.setProperty("http.proxyPort", String.valueOf(closed.getLocalPort()));
		}
	}

	/** Stores the data file's user 1 as logged in, as LoginActivity does. */
	protected static void loginAsUser1() {
		LoginShare share = new LoginShare(RuntimeEnvironment.getApplication());
		share.setId("1");
		share.setMobile("13800000001");
		share.setUser_name("张明");
	}

	protected static MainActivity startMain() {
		// setup() takes the activity through create, start and resume, so its views exist and its
		// first requests have started.
		return Robolectric.buildActivity(MainActivity.class).setup().get();
	}

	/** Runs the main looper until the condition holds: replies from worker threads arrive there. */
	protected static void waitFor(BooleanSupplier condition) {
		// Wall-clock limit; the looper's own clock is separate and is pushed forward below.
		long deadline = System.currentTimeMillis() + 10_000;
		while (!condition.getAsBoolean()) {
			if (System.currentTimeMillis() > deadline) {
				fail("timed out");
			}
			try {
				// Gives worker threads real time to finish their requests before posted results
				// are run.
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
			// Advances the paused main looper by 250 ms of its own clock each pass, so delayed
			// main-thread messages also fire during a wait.
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(250));
		}
	}

	protected static void click(View root, int id) {
		View v = root.findViewById(id);
		assertNotNull("no view " + id, v);
		v.performClick();
		// Runs whatever the click posted to the main looper before the caller checks the result.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** The activity that from started last, which must be of class cls, built and shown. */
	protected static <T extends Activity> T follow(Activity from, Class<T> cls) {
		// getNextStartedActivity removes the intent it returns, so each started activity can be
		// followed only once.
		Intent next = shadowOf(from).getNextStartedActivity();
		assertNotNull("nothing started from " + from.getClass().getSimpleName(), next);
		assertEquals(cls.getName(), next.getComponent().getClassName());
		return Robolectric.buildActivity(cls, next).setup().get();
	}
}
