/*
 * Robolectric tests of the ClickView banner against the local ad server. On the online path, the
 * server's visibility code decides whether the page is loaded; on the offline path, ads from the
 * stored offline file are shown by the banner's update thread, counted, and acted on when tapped.
 * Every banner is created through banner(), which records it so the @After method can end its
 * thread. Offline tests first call refresh() while online to store the offline file and images,
 * then call setOnline(false) before creating the banner.
 */
package com.pelrovan.admob.click;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;

import com.pelrovan.ServiceTest;
import com.pelrovan.admob.click.offline.OfflineAdCache;
import com.pelrovan.admob.click.offline.OfflineImageDownloader;
import com.pelrovan.admob.click.offline.PersistentCounter;
import com.pelrovan.util.AdUtils;
import com.pelrovan.util.ReportStore;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ClickViewTest extends ServiceTest {
	/**
	 * A fresh activity for each test; banners are built on it, and the intents they start are read
	 * from its shadow.
	 */
	Activity host;

	@Before
	public void startHost() {
		host = Robolectric.buildActivity(Activity.class).setup().get();
	}

	/**
	 * Every banner made in a test, kept so stopBanners can end each one's update thread.
	 */
	final List<ClickView> banners = new ArrayList<ClickView>();

	/** A ClickView as a host creates it in code, with the identity "tok". */
	ClickView banner() {
		// identity is static, so it is set before each construction; the online URL test expects
		// this value as the token parameter.
		ClickView.identity = "tok";
		banners.add(new ClickView(host));
		return banners.get(banners.size() - 1);
	}

	/** Ends the banners' update threads, as losing the window focus does. */
	@After
	public void stopBanners() {
		for (ClickView banner : banners) {
			// Both steps are done for each banner; without them, a banner's update thread would
			// keep running while later tests run.
			banner.hasWindowFocus.set(false);
			banner.focusWatcher.interrupt();
		}
	}

	void tap(View view) {
		// The tests set the hit test result first and then send only an ACTION_UP at the origin,
		// which is enough to trigger the banner's click handling.
		view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));
	}

	@Test
	public void onlineBannerLoadsThePageWhenTheServiceAllowsIt() throws Exception {
		// The model name contains spaces and an ampersand, so parsing the md parameter back from
		// the loaded URL gives the exact name only if the value was URL-encoded.
		ShadowBuild.setModel("Pixel 9 & Co");
		final ClickView view = banner();
		await(() -> shadowOf(view).getLastLoadedUrl() != null);
		String url = shadowOf(view).getLastLoadedUrl();
		assertTrue(url, url.startsWith(server.base() + "/webservice.adnetwork.example/ad.aspx?n="));
		assertTrue(url, url.contains("&token=tok&pn=com.pelrovan&"));
		assertEquals("Pixel 9 & Co", Uri.parse(url).getQueryParameter("md"));
		assertEquals(View.VISIBLE, view.getVisibility());
	}

	@Test
	public void onlineBannerStaysGoneOnCodeThree() throws Exception {
		// Writing "3" to visibility.txt in the served data makes the service answer with code
		// three, which must keep the banner hidden and load no page.
		Files.write(new File(data, "visibility.txt").toPath(), "3".getBytes());
		final ClickView view = banner();
		await(() -> "3".equals(Visiblity.result));
		// One more idle runs anything the result posted to the main thread, so the visibility is
		// read after it was applied.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(View.GONE, view.getVisibility());
		assertNull(shadowOf(view).getLastLoadedUrl());
	}

	@Test
	public void visibilityCodesOfTheBanner() {
		// With FirstTime false, isBannerVisible is judged on the preset result. "1", "2", "100"
		// and "101" show the banner; "0", "3", "011", an empty code and "12" hide it.
		Visiblity.FirstTime = false;
		for (String code : Arrays.asList("1", "2", "100", "101")) {
			Visiblity.result = code;
			assertTrue(code, new Visiblity().isBannerVisible(app));
		}
		for (String code : Arrays.asList("0", "3", "011", "", "12")) {
			Visiblity.result = code;
			assertFalse(code, new Visiblity().isBannerVisible(app));
		}
	}

	@Test
	public void tapOnABannerLinkReportsItAndRunsTheAction() throws Exception {
		final ClickView view = banner();
		await(() -> shadowOf(view).getLastLoadedUrl() != null);
		// The anchor has semicolon-separated fields: a prefix, the action, the target URL and the
		// ad id. "x;view;<url>;bn1" therefore opens the URL at once and later reports bn1 in a
		// pbaci request.
		shadowOf(view).setHitTestResult(ShadowWebView.createHitTestResult(WebView.HitTestResult.SRC_ANCHOR_TYPE,
				"x;view;" + server.base() + "/landing/banner1;bn1"));
		tap(view);
		Intent opened = shadowOf(host).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, opened.getAction());
		assertEquals(server.base() + "/landing/banner1", opened.getDataString());
		await(() -> requests("pbaci").size() == 1);
		assertTrue(requests("pbaci").get(0).contains("adId=bn1"));

		shadowOf(view).setHitTestResult(ShadowWebView.createHitTestResult(WebView.HitTestResult.SRC_ANCHOR_TYPE,
				"x;download_install;" + server.base() + "/files/app.apk;bn2"));
		tap(view);
		await(() -> shadowOf(host).peekNextStartedActivity() != null);
		Intent installer = shadowOf(host).getNextStartedActivity();
		assertEquals("application/vnd.android.package-archive", installer.getType());
		assertEquals(Files.size(new File(data, "files/app.apk").toPath()), new File(installer.getData().getPath()).length());
	}

	/** Fetches the offline file and the banner images as a banner does while online. */
	void refresh() throws Exception {
		// get() blocks until the task has finished, so the offline file and the images are stored
		// when refresh returns.
		new OfflineImageDownloader(app, 1).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR).get();
	}

	@Test
	public void offlineBannerShowsTheLeastShownAdAndRunsItsAction() throws Exception {
		refresh();
		setOnline(false);
		final ClickView view = banner();
		// the first banner shows at once, the update thread then turns to the one shown less
		await(() -> new PersistentCounter(app, "b2").getCount() == 1);
		// b1 was shown once as the first banner and b2 once after the switch, so both counters
		// read 1, and the views store also holds a single view for b2.
		assertEquals(1, new PersistentCounter(app, "b1").getCount());
		assertEquals(View.VISIBLE, view.getVisibility());
		assertTrue(shadowOf(view).getLastLoadDataWithBaseURL().data.contains("/OfflineBanner/banner2.png"));
		assertEquals(1, app.getSharedPreferences(ReportStore.VIEWS, 0).getInt("b2", 0));

		tap(view);
		// The tap acts on the ad currently shown, b2, whose call action in the sample file dials
		// that number. The click is stored under b2 for the next statistics upload.
		assertEquals("tel:5550101", shadowOf(host).getNextStartedActivity().getDataString());
		assertEquals(1, app.getSharedPreferences(ReportStore.CLICKS, 0).getInt("b2", 0));
	}

	@Test
	public void countersKeepTheirOwnKeys() {
		PersistentCounter first = new PersistentCounter(app, "b1");
		new PersistentCounter(app, "b2");
		first.increment();
		assertEquals(1, new PersistentCounter(app, "b1").getCount());
		assertEquals(0, new PersistentCounter(app, "b2").getCount());
	}

	@Test
	public void offlineBannerOfAppTypeLaunchesTheAdvertisedApp() throws Exception {
		File xml = new File(data, "offline.xml");
		// String.replace turns every call action with that number into an app action. Deleting
		// banner1.png leaves only b2 usable offline, so the tap must start the installed package.
		Files.write(xml.toPath(), new String(Files.readAllBytes(xml.toPath()), "UTF-8").replace(
				"<intentType>call</intentType><intent>5550101</intent>",
				"<intentType>app</intentType><intent>com.example.sample.game</intent>").getBytes("UTF-8"));
		install("com.example.sample.game");
		refresh();
		assertTrue(new File(app.getFilesDir() + AdUtils.offlineBannerPath, "banner1.png").delete());
		setOnline(false);
		final ClickView view = banner();
		await(() -> shadowOf(view).getLastLoadDataWithBaseURL() != null);
		tap(view);
		assertEquals("com.example.sample.game", shadowOf(host).getNextStartedActivity().getComponent().getPackageName());
	}

	@Test
	public void offlineBannerStaysGoneWithoutAnOfflineAd() throws Exception {
		setOnline(false);
		ClickView view = banner();
		// No refresh has run, so no offline file exists; a single idle is enough for the banner to
		// hide itself.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(View.GONE, view.getVisibility());
	}

	@Test
	public void offlineAdWhoseImageIsMissingIsDropped() throws Exception {
		refresh();
		assertTrue(new File(app.getFilesDir() + AdUtils.offlineBannerPath, "banner1.png").delete());
		setOnline(false);
		final ClickView view = banner();
		await(() -> shadowOf(view).getLastLoadDataWithBaseURL() != null);
		// The ad whose image file is missing is removed from OfflineAdCache.ids, leaving only b2,
		// whose tap shows its text as a toast.
		assertEquals(Arrays.asList("b2"), OfflineAdCache.ids);
		assertTrue(shadowOf(view).getLastLoadDataWithBaseURL().data.contains("banner2.png"));
		tap(view);
		assertEquals("تماس با بنر دو", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void refreshSendsStatisticsStoresTheFileAndDownloadsTheImages() throws Exception {
		// The stored click goes out with the next refresh as clicks=b1%3A1, which is the
		// URL-encoded form of b1:1.
		new ReportStore(app).storeClick("b1");
		// Removing banner2.png from the served files makes its download fail; that must leave no
		// file behind, while banner1.png arrives with the served size.
		new File(data, "files/banner2.png").delete();
		refresh();
		await(() -> requests("statistics").size() == 1);
		assertTrue(requests("statistics").get(0).contains("clicks=b1%3A1"));
		File dir = new File(app.getFilesDir() + AdUtils.offlineBannerPath);
		assertTrue(new File(app.getFilesDir() + AdUtils.offlineAdXmlPath, AdUtils.offlineAdXmlFileName).isFile());
		assertEquals(Files.size(new File(data, "files/banner1.png").toPath()), new File(dir, "banner1.png").length());
		assertFalse(new File(dir, "banner2.png").exists());
	}
}
