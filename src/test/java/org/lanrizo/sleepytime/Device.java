package org.lanrizo.sleepytime;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.os.Environment;
import android.os.Looper;
import android.widget.Spinner;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowEnvironment;

/**
 * What the device and the world around the app do in the tests: the SD card, the download server
 * and the passing of time.
 */
class Device {

	/** The stand-in download server's files. */
	static final File SOUNDS = new File("stubs/sounds");

	/**
	 * Serves the files of dir on a free port of this machine and points the mirror setting at it.
	 */
	static HttpServer serve(File dir) throws IOException {
		HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		server.createContext("/", exchange -> {
			File file = new File(dir, exchange.getRequestURI().getPath().substring(1));
			if (file.isFile()) {
				exchange.sendResponseHeaders(200, file.length());
				try (OutputStream out = exchange.getResponseBody()) {
					Files.copy(file.toPath(), out);
				}
			} else {
				exchange.sendResponseHeaders(404, -1);
			}
			exchange.close();
		});
		server.start();
		System.setProperty(SleepyTimeConstants.KEY_MIRROR, "http://localhost:" + server.getAddress().getPort() + "/");
		return server;
	}

	/**
	 * Creates the service, as binding with BIND_AUTO_CREATE does, and hands its binder to whoever
	 * binds; the test delivers startService itself through the controller.
	 */
	static ServiceController<SleepyTimeService> provideService() {
		ServiceController<SleepyTimeService> service = Robolectric.buildService(SleepyTimeService.class).create();
		Application app = RuntimeEnvironment.getApplication();
		shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, SleepyTimeService.class), service.get().onBind(null));
		return service;
	}

	static void mountStorage() {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
	}

	/** Runs the main looper until the condition holds, for at most 20 s. */
	static void waitFor(BooleanSupplier condition) throws InterruptedException {
		for (int i = 0; i < 400 && !condition.getAsBoolean(); i++) {
			Thread.sleep(50);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertTrue(condition.getAsBoolean());
	}

	/** Chooses the item shown as text in a spinner of the activity. */
	static void select(Activity activity, int spinnerId, String text) {
		Spinner spinner = activity.findViewById(spinnerId);
		for (int i = 0; i < spinner.getCount(); i++) {
			if (spinner.getItemAtPosition(i).toString().equals(text)) {
				spinner.setSelection(i);
				shadowOf(Looper.getMainLooper()).idle();
				return;
			}
		}
		throw new AssertionError(text);
	}
}
