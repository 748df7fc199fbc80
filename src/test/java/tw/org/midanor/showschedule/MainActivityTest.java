/*
 * Checks MainActivity as Launch starts it: its four tabs and the screens they start, the loading
 * dialog and live stream when tabs switch, the offline dialog with its settings and exit buttons,
 * and the about menu. Each test starts a fresh app through Launch.startApp. It then reads the
 * static fields MainActivity exposes (winTitle, progressDialog, noNetworkDialog, aboutDialog) to
 * see the screen's state. PAGES and STREAM are the URL prefixes the screens are expected to load,
 * and LiveActivityTest and ShowTableActivityTest reuse them.
 */
package tw.org.midanor.showschedule;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.provider.Settings;
import android.webkit.WebView;
import android.widget.TabHost;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowTabHost.ShadowTabSpec;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
	static final String PAGES = "https://app.broadcaster.example/android/program.php?";
	static final String STREAM = "rtsp://mobile.streaming.example/live/_definst_/vod111_Live/";

	@Test
	public void startsWithFourTabsAndTheNowPlayingScreen() throws Exception {
		MainActivity main = Launch.startApp();
		List<TabHost.TabSpec> tabs = Launch.tabs(main);
		int[] labels = { R.string.nowPlay, R.string.channelPTS, R.string.channelHiHD, R.string.live };
		// -1 for the live tab is also the getIntExtra default, so that entry passes whether the
		// live intent has no CHANNEL extra or carries -1.
		int[] channels = { MainActivity.CHANNEL_NOW, MainActivity.CHANNEL_PTS, MainActivity.CHANNEL_HIHD, -1 };
		assertEquals(4, tabs.size());
		for (int i = 0; i < 4; i++) {
			ShadowTabSpec tab = shadowOf(tabs.get(i));
			assertEquals(main.getString(labels[i]), tab.getIndicatorLabel());
			Class<?> screen = i < 3 ? ShowTableActivity.class : LiveActivity.class;
			assertEquals(screen.getName(), tab.getContentAsIntent().getComponent().getClassName());
			assertEquals(channels[i], tab.getContentAsIntent().getIntExtra("CHANNEL", -1));
		}
		// Robolectric's TabHost only records tab specs, so the first tab's screen is started from
		// its intent by hand to see which page it loads.
		WebView page = Launch.page(Launch.open(tabs.get(0)).get());
		assertEquals(PAGES + "type=now", shadowOf(page).getLastLoadedUrl());
		assertEquals(main.getString(R.string.nowPlay), MainActivity.winTitle.getText().toString());
	}

	@Test
	public void switchingTabsShowsLoadingUntilThePageIsInOrOpensTheLiveStream() throws Exception {
		MainActivity main = Launch.startApp();
		// The screen is opened before the switch so its WebView exists. The shadow WebView runs no
		// client callbacks, so the test calls onPageFinished itself to end the loading dialog.
		WebView page = Launch.page(Launch.open(Launch.tabs(main).get(1)).get());
		main.getTabHost().setCurrentTab(1);
		assertTrue(MainActivity.progressDialog.isShowing());
		assertEquals(main.getString(R.string.stateLoading), shadowOf(MainActivity.progressDialog).getMessage());
		shadowOf(page).getWebViewClient().onPageFinished(page, shadowOf(page).getLastLoadedUrl());
		assertFalse(MainActivity.progressDialog.isShowing());

		// Selecting tab 3 starts the stream from MainActivity with the suffix live, while
		// LiveActivity's own button uses live1.
		main.getTabHost().setCurrentTab(3);
		assertEquals(main.getString(R.string.live), MainActivity.winTitle.getText().toString());
		Intent stream = shadowOf(main).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, stream.getAction());
		assertEquals(STREAM + "live", stream.getDataString());

		main.getTabHost().setCurrentTab(0);
		// Going to tab 0 first makes the return to tab 3 a real change. With unresolved intents
		// now throwing, the title must still be set and no exception may escape.
		shadowOf(main.getApplication()).checkActivities(true); // no player for the stream on the device
		main.getTabHost().setCurrentTab(3);
		assertEquals(main.getString(R.string.live), MainActivity.winTitle.getText().toString());
	}

	@Test
	public void offlineItLoadsNothingAndOffersTheSettingsOrExit() throws Exception {
		ConnectivityManager network = RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager.class);
		// A null active network is how the shadow reports no connection, and it is set before
		// startApp so MainActivity sees it at startup.
		shadowOf(network).setActiveNetworkInfo(null);
		MainActivity main = Launch.startApp();
		AlertDialog alert = MainActivity.noNetworkDialog;
		assertTrue(alert.isShowing());
		WebView page = Launch.page(Launch.open(Launch.tabs(main).get(1)).get());
		main.getTabHost().setCurrentTab(1);
		assertNull(shadowOf(page).getLastLoadedUrl());
		assertFalse(MainActivity.progressDialog.isShowing());

		// Positive opens the wireless settings and negative finishes the activity. The looper is
		// idled because AlertDialog posts button clicks to the main thread.
		alert.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		alert.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(Settings.ACTION_WIRELESS_SETTINGS, shadowOf(main).getNextStartedActivity().getAction());
		assertTrue(main.isFinishing());
	}

	@Test
	public void aboutMenuOpensTheAboutDialog() {
		MainActivity main = Launch.startApp();
		// Clicks the menu item whose id is 1, the about entry.
		shadowOf(main).clickMenuItem(1);
		assertTrue(MainActivity.aboutDialog.isShowing());
		assertEquals(main.getString(R.string.alertAboutDescription), shadowOf(MainActivity.aboutDialog).getMessage());
		MainActivity.aboutDialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// Runs the posted click so the dialog's dismissal happens before the check.
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(MainActivity.aboutDialog.isShowing());
	}
}
