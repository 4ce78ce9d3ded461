package com.quarenex.control;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static com.quarenex.control.Host.idleUntil;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Environment;

import com.sun.net.httpserver.HttpServer;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.Paths;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

/** J16: the update check that MainActivity starts, against the stand-in update server. */
@RunWith(RobolectricTestRunner.class)
public class UpdateCheckTest {
	private HttpServer server;

	@After
	public void stopServer() {
		if (server != null) {
			server.stop(0);
		}
	}

	/** Serves stubs/update-server on the port that R.string.url_server names. */
	private void serveStandIn() throws Exception {
		server = HttpServer.create(new InetSocketAddress("localhost", 8080), 0);
		server.createContext("/", exchange -> {
			byte[] body = Files.readAllBytes(Paths.get("stubs/update-server", exchange.getRequestURI().getPath()));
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
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		MainActivity main = Robolectric.setupActivity(MainActivity.class);
		idleUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("版本升级", shadowOf(dialog).getTitle().toString());
		assertEquals("掌控2.0：新增更多统计图表，修正已知问题。", shadowOf(dialog).getMessage().toString());

		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		idleUntil(() -> "下载新版本失败".equals(ShadowToast.getTextOfLatestToast()));
		Intent started;
		while ((started = shadowOf(main).getNextStartedActivity()) != null) {
			assertTrue(!Intent.ACTION_VIEW.equals(started.getAction()));
		}
	}

	@Test
	public void reportsAnUnreachableServer() throws Exception {
		Robolectric.setupActivity(MainActivity.class);
		idleUntil(() -> "获取服务器更新信息失败".equals(ShadowToast.getTextOfLatestToast()));
	}
}
