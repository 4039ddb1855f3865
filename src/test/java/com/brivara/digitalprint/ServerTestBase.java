/*
 * Base for Robolectric tests that talk to a local StubServer. Before each test it starts a fresh
 * server with port 0, points Global.SERVER_URL at it, selects the PPTAKE host and clears the
 * signed-in user. After each test it stops the server. With the main looper paused, replies posted
 * from background threads run only when a test idles the looper, which waitFor does in a polling
 * loop.
 */
package com.brivara.digitalprint;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.brivara.digitalprint.model.Global;
import com.brivara.stubserver.StubServer;

import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.LooperMode;

/**
 * Starts a fresh stub server for each test and points the app at it.
 */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
public abstract class ServerTestBase {
	protected StubServer server;

	@Before
	public void startServer() {
		server = StubServer.start(0);
		Global.SERVER_URL = server.getUrl();
		Global.SDK_FOR = Global.PPTAKE;
		Global.userInfo = null;
	}

	@After
	public void stopServer() {
		server.stop();
	}

	/** Idles the main looper until the condition holds (replies arrive from background threads). */
	public static void waitFor(BooleanSupplier condition) {
		// Polls every 10 ms for up to 10 seconds, running queued main-looper tasks before each
		// check so replies can land. Past the deadline it fails the test.
		long end = System.currentTimeMillis() + 10000;
		while (true) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.getAsBoolean()) {
				return;
			}
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("condition not reached in time");
			}
			try {
				Thread.sleep(10);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
	}
}
