/*
 * Tests resource updates at game start and APK downloads from the SDK web page, against the server
 * object from SdkTest. start builds the game activity and waits until the SDK reports that
 * resource loading has ended; checks counts version-check requests in the server's log. openPage
 * mounts external storage, sets up wifi, starts the game and opens the web page. tap hands a link
 * to that page's WebViewClient and returns the next dialog. The key_update_version preference
 * holds the time of the last check; tests rewrite it to force a new check.
 */
package com.talvetro.update.download;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.talvetro.SdkTest;
import com.talvetro.gamecenter.config.SdkConfig;
import com.talvetro.gamecenter.ui.ResourceDirs;
import com.talvetro.gamecenter.ui.WebPageActivity;
import com.talvetro.gc.DGCInternal;
import com.talvetro.lib.internal.HttpClient;
import com.talvetro.standin.StandInServer;
import com.velsavio.siegeherofree.SiegeHeroActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;
import java.util.Collections;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public class UpdateDownloadTest extends SdkTest {
	private final Context app = RuntimeEnvironment.getApplication();
	private DGCInternal sdk;

	/** Starts the game and waits for its resource update to end. */
	private void start() throws Exception {
		Robolectric.buildActivity(SiegeHeroActivity.class).setup();
		sdk = DGCInternal.getInstance();
		waitFor(() -> !sdk.isResLoading());
	}

	private int checks() {
		// Counts the exact request line in the server's log, so each start's version checks can be
		// compared.
		return Collections.frequency(server.requests(), "GET /api/version/checkresource");
	}

	private void network(NetworkInfo info) {
		// A null info leaves no active network.
		shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(info);
	}

	@Test
	public void startUpdateInstallsTheNewResourcesAtMostDaily() throws Exception {
		// The 1.1 zip holds one entry that replaces chat_btn_close.png with the bytes of the
		// bundled chat_ledou_logo.png, so after installing, both images have the same width.
		ByteArrayOutputStream zip = new ByteArrayOutputStream();
		try (ZipOutputStream out = new ZipOutputStream(zip)) {
			out.putNextEntry(new ZipEntry("chat_btn_close.png"));
			out.write(app.getAssets().open("dgc/chat_ledou_logo.png").readAllBytes());
		}
		server.addResourceVersion("1.1", zip.toByteArray());
		// The width before any update is read through the application context, before the game
		// starts.
		int before = DGCInternal.getInstance(app).loadDrawable("chat_btn_close.png").getIntrinsicWidth();
		start();
		ProgressDialog progress = (ProgressDialog) ShadowDialog.getLatestDialog();
		// The progress dialog reached 100 and was dismissed.
		assertEquals(100, progress.getProgress());
		assertFalse(progress.isShowing());
		assertEquals("1.1", sdk.getPreference("res_version"));
		assertTrue(new File(ResourceDirs.getResourceDir(), "chat_btn_close.png").exists());
		int after = sdk.loadDrawable("chat_btn_close.png").getIntrinsicWidth();
		assertNotEquals(before, after);
		assertEquals(sdk.loadDrawable("chat_ledou_logo.png").getIntrinsicWidth(), after);
		// Two checks in all: the first finds 1.1, and the second, after installing, finds nothing
		// newer.
		assertEquals(2, checks()); // 1.0 -> 1.1, then 1.1 is the latest

		start(); // the same day: no check
		assertEquals(2, checks());
		// Moving the last check time back by 86400000 ms (24 hours) makes the next start check
		// again.
		sdk.putLongPreference("key_update_version", System.currentTimeMillis() - 86400000L);
		start();
		assertEquals(3, checks());
	}

	@Test
	public void refusedOrEmptyVersionCheckEndsTheUpdateUntilTheNextStart() throws Exception {
		String build = SdkConfig.sdkBuildVersion;
		// The try/finally restores the build version even if start fails, so later tests see the
		// real value.
		SdkConfig.sdkBuildVersion = ""; // the server refuses a check without a version
		try {
			start();
		} finally {
			SdkConfig.sdkBuildVersion = build;
		}
		// -1 in key_update_version means no check time was stored, so the next start checks again.
		assertEquals(-1L, sdk.getLongPreference("key_update_version"));
		// The version check now receives code 0 with no result field; pointing baseUrl at the
		// files route makes the request be answered from that file.
		server.setFile("version/checkresource", "{\"code\":0}".getBytes()); // an answer without result
		HttpClient.baseUrl = server.url("files/");
		start();
		assertEquals(-1L, sdk.getLongPreference("key_update_version"));
	}

	@Test
	public void withoutNetworkTheStartGoesOnAndChecksAgainNextTime() throws Exception {
		// With no active network and the server stopped, the start goes on with no dialog and
		// stores no check time.
		network(null);
		server.stop();
		start();
		assertNull(ShadowDialog.getLatestDialog());
		assertEquals(-1L, sdk.getLongPreference("key_update_version"));
		// A new server on the default port; its own request log then shows exactly one check from
		// this second start.
		server = StandInServer.start(StandInServer.DEFAULT_PORT);
		start();
		assertEquals(1, checks());
		// The regex requires a session record with channel 1, open_index 2, today_index 2,
		// day_index 1, a uuid of word characters and an empty network value, followed by either
		// nothing or another record.
		waitFor(() -> String.join(";", server.statsPosts()).matches(".*_session:channel=1,open_index=2,today_index=2,day_index=1,uuid=\\w+,network=(;.*)?"));
	}

	private WebPageActivity page;

	/** Taps the page's link to the stand-in's file (or to a full address); returns the progress dialog. */
	private Dialog tap(String file) throws Exception {
		Dialog before = ShadowDialog.getLatestDialog();
		WebView view = (WebView) ((ViewGroup) page.findViewById(android.R.id.content)).getChildAt(0);
		// A link that contains a colon is used as a full address, and anything else as a file on
		// the server; calling shouldOverrideUrlLoading directly runs the page's link handling.
		shadowOf(view).getWebViewClient().shouldOverrideUrlLoading(view, file.contains(":") ? file : server.url("files/" + file));
		// The wait looks for a new dialog rather than a showing one, because a failed download may
		// already have closed it.
		waitFor(() -> ShadowDialog.getLatestDialog() != before);
		return ShadowDialog.getLatestDialog();
	}

	/** The game started with an SD card and wifi, then the SDK's web page. */
	private void openPage() throws Exception {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		network(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true,
				NetworkInfo.State.CONNECTED));
		start();
		page = Robolectric.buildActivity(WebPageActivity.class).setup().get();
	}

	@Test
	public void apkLinkDownloadsWithProgressOrIsCancelled() throws Exception {
		// Files of 24 MiB and 1 MiB; shifting left by 20 multiplies by 1048576.
		server.setFile("game.apk", new byte[24 << 20]);
		server.setFile("other.apk", new byte[1 << 20]);
		openPage();
		// Registers ample free space for the storage directory; failedDownloadTellsWhy leaves this
		// out to reach the full-card case.
		ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 100000, 100000, 100000);
		File apk = new File(DGCInternal.downloadDir, "game.apk");
		apk.getParentFile().mkdirs();
		Files.write(new File(apk.getPath() + ".tmp").toPath(), new byte[1000]); // left by an earlier try; the server ignores Range
		ProgressDialog progress = (ProgressDialog) tap("game.apk");
		// A finished download starts an install intent that holds the file's URI.
		waitFor(() -> shadowOf(page).peekNextStartedActivity() != null);
		Intent install = shadowOf(page).getNextStartedActivity();
		assertEquals(Uri.fromFile(apk), install.getData());
		// The final file matches the server's full size, so the 1000 leftover bytes in the .tmp
		// file were not kept.
		assertEquals(24 << 20, apk.length());
		// Progress must be at least 90, not exactly 100.
		assertTrue("progress " + progress.getProgress(), progress.getProgress() >= 90);
		assertFalse(progress.isShowing());

		synchronized (server) { // the server holds its answer while the player cancels
			((ProgressDialog) tap("other.apk")).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
			shadowOf(Looper.getMainLooper()).idle();
		}
		// After the lock is released, the sleep gives the download thread time to notice the
		// cancel. Then no install has started, no file is left, and the dialog is closed.
		Thread.sleep(500);
		shadowOf(Looper.getMainLooper()).idle();
		assertNull(shadowOf(page).peekNextStartedActivity());
		assertFalse(new File(DGCInternal.downloadDir, "other.apk").exists());
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
	}

	@Test
	public void failedDownloadTellsWhy() throws Exception {
		server.setFile("game.apk", new byte[1 << 10]);
		openPage();
		// No storage stats are registered yet, so the space check fails and its toast shows.
		tap("game.apk"); // the SD card is full
		waitFor(() -> sdk.getString("SDCARD_NOT_ENOUGH_SPACE").equals(ShadowToast.getTextOfLatestToast()));
		ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 100000, 100000, 100000);
		// A missing file ends in a network error, and the dialog is already closed when tap
		// returns it.
		assertFalse(tap("missing.apk").isShowing());
		waitFor(() -> sdk.getString("NETWORK_ERROR").equals(ShadowToast.getTextOfLatestToast()));
		// Listens on loopback with a backlog of 1. The thread accepts once, reads the request, and
		// answers with a length of 2048 but only four body bytes before closing.
		try (ServerSocket cut = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) { // its body ends before its length
			new Thread(() -> {
				try (Socket socket = cut.accept()) {
					socket.getInputStream().read(new byte[4096]);
					socket.getOutputStream().write("HTTP/1.1 200 OK\r\nContent-Length: 2048\r\n\r\n1024".getBytes());
				} catch (IOException e) {
				}
			}).start();
			// The reset means the wait below needs a new network-error toast rather than the
			// earlier one.
			ShadowToast.reset();
			Dialog progress = tap("http://127.0.0.1:" + cut.getLocalPort() + "/cut.apk");
			waitFor(() -> sdk.getString("NETWORK_ERROR").equals(ShadowToast.getTextOfLatestToast()));
			assertFalse(progress.isShowing());
		}
	}
}
