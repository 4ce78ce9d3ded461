/*
 * Tests the app's update check against a local HttpServer on port 8080. The server answers each
 * request path with the matching file under stubs/update-server, and it can rewrite the version
 * and apk link in update.xml. A test starts the server, runs a check through MainActivity's setup
 * or a CheckVersionTask, and then waits with idleUntil for the expected dialog or toast. The
 * server is kept in a field so the after-method can stop it, which frees the port for the next
 * test.
 */
package com.quarenex.control;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static com.quarenex.control.Host.idleUntil;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;

import com.sun.net.httpserver.HttpServer;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

/** J16: the update check that MainActivity starts, and SetActivity's, against the stand-in update server. */
@RunWith(RobolectricTestRunner.class)
public class UpdateCheckTest {
	/**
	 * Stays null in reportsAnUnreachableServer, which starts no server.
	 */
	private HttpServer server;

	@After
	public void stopServer() {
		if (server != null) {
			// A delay of 0 stops the server at once. Without it the next test's bind to port 8080
			// would fail.
			server.stop(0);
		}
	}

	/** Serves stubs/update-server on the port that R.string.url_server names, with update.xml's version and url when given. */
	private void serveStandIn(String... versionAndUrl) throws Exception {
		server = HttpServer.create(new InetSocketAddress("localhost", 8080), 0);
		server.createContext("/", exchange -> {
			// A request for /update.xml resolves to stubs/update-server/update.xml, relative to
			// the working directory.
			Path file = Paths.get("stubs/update-server", exchange.getRequestURI().getPath());
			if (!Files.exists(file)) {
				// A length of -1 sends the 404 with no body.
				exchange.sendResponseHeaders(404, -1);
				exchange.close();
				return;
			}
			byte[] body = Files.readAllBytes(file);
			// Callers pass either no arguments or exactly two, since index 1 is read whenever any
			// is given. Path.endsWith matches whole name elements, so only a file named update.xml
			// is rewritten.
			if (versionAndUrl.length > 0 && file.endsWith("update.xml")) {
				body = new String(body, StandardCharsets.UTF_8).replace("2.0</version>", versionAndUrl[0] + "</version>")
						.replace("http://localhost:8080/control.apk", versionAndUrl[1]).getBytes(StandardCharsets.UTF_8);
			}
			exchange.sendResponseHeaders(200, body.length);
			try (OutputStream os = exchange.getResponseBody()) {
				os.write(body);
			}
		});
		server.start();
	}

	@Test
	public void offersTheServedUpdateAndRefusesAnUnsignedDownload() throws Exception {
		serveStandIn();
		// Mounted external storage lets the confirm click go on to an actual download attempt.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		MainActivity main = Robolectric.setupActivity(MainActivity.class);
		// MainActivity starts its check during setup, so the test only waits for the offer dialog.
		idleUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("版本升级", shadowOf(dialog).getTitle().toString());
		assertEquals("掌控2.0：新增更多统计图表，修正已知问题。", shadowOf(dialog).getMessage().toString());

		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		idleUntil(() -> "下载新版本失败".equals(ShadowToast.getTextOfLatestToast()));
		Intent started;
		// Drains every started intent and asserts none is ACTION_VIEW, so the failed download
		// opened nothing.
		while ((started = shadowOf(main).getNextStartedActivity()) != null) {
			assertTrue(!Intent.ACTION_VIEW.equals(started.getAction()));
		}
	}

	/** The installed version 1.0 on the server is no update, both for MainActivity's check and for SetActivity's. */
	@Test
	public void saysCurrentWhenTheServerHasThisVersion() throws Exception {
		serveStandIn("1.0", "http://localhost:8080/control.apk");
		MainActivity main = Robolectric.setupActivity(MainActivity.class);
		// Runs the check on the test thread, then idles the main looper so any dialog it would
		// show gets its chance before the null check.
		main.new CheckVersionTask().run();
		shadowOf(Looper.getMainLooper()).idle();
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
		SetActivity set = Robolectric.setupActivity(SetActivity.class);
		set.new CheckVersionTask().run();
		idleUntil(() -> ShadowToast.getTextOfLatestToast() != null);
		assertEquals("当前已是最新版本", ShadowToast.getTextOfLatestToast());
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
	}

	/** A download that fails closes SetActivity's progress dialog along with the failure toast. */
	@Test
	public void failedDownloadClosesTheProgressDialog() throws Exception {
		// The apk link points at a path the server should answer with 404, forcing the download to
		// fail.
		serveStandIn("2.0", "http://localhost:8080/missing.apk");
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		SetActivity set = Robolectric.setupActivity(SetActivity.class);
		set.new CheckVersionTask().run();
		idleUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		// The latest dialog after the confirm click should be SetActivity's download progress.
		Dialog progress = ShadowDialog.getLatestDialog();
		assertTrue(progress instanceof ProgressDialog);
		idleUntil(() -> "下载新版本失败".equals(ShadowToast.getTextOfLatestToast()) && !progress.isShowing());
	}

	@Test
	public void reportsAnUnreachableServer() throws Exception {
		// No server is started, so the request to port 8080 fails.
		Robolectric.setupActivity(MainActivity.class);
		idleUntil(() -> "获取服务器更新信息失败".equals(ShadowToast.getTextOfLatestToast()));
	}
}
