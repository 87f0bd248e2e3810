/*
 * Robolectric tests of the splash screen MainActivity and of ad selection in AdConfigLoader.
 * start() launches the screen with an identity and waits until linear is set or the screen is
 * finishing. editSplash changes the served splash.xml before a start, so the server answers with
 * another frequency, type or install rule. The tests check texts, colours and images, the view,
 * click and install reports, dialogs, back-key locking on web page ads, and use of the stored file
 * when the service is unreachable. They also check the rules by which select picks an ad index
 * from a rules file.
 */
package com.pelrovan.splash;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelrovan.ServiceTest;
import com.pelrovan.admob.click.offline.PersistentCounter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.List;
import java.util.stream.Collectors;

@RunWith(RobolectricTestRunner.class)
public class SplashTest extends ServiceTest {
	MainActivity activity;

	/** Starts the splash as a host does and waits until it shows an ad or closes. */
	void start() throws Exception {
		Intent intent = new Intent(app, MainActivity.class).putExtra("identity", "tok");
		activity = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
		await(() -> activity.linear != null || activity.isFinishing());
	}

	void editSplash(String from, String to) throws Exception {
		File file = new File(data, "splash.xml");
		// replaceFirst takes a regular expression, so a pattern such as <dialog>.*?</dialog>
		// removes the first dialog element, and only the first match is ever changed.
		Files.write(file.toPath(), new String(Files.readAllBytes(file.toPath()), "UTF-8").replaceFirst(from, to).getBytes("UTF-8"));
	}

	<T extends View> T view(Class<T> type, String text) {
		for (T view : views(activity.getWindow().getDecorView(), type))
			if (((TextView) view).getText().toString().equals(text))
				return view;
		throw new AssertionError("no " + text);
	}

	@Test
	public void imageSplashShowsTheAdReportsItsViewAndLinksTheProvider() throws Exception {
		start();
		List<String> texts = views(activity.getWindow().getDecorView(), TextView.class).stream()
				.map(t -> t.getText().toString()).collect(Collectors.toList());
		assertTrue(texts.toString(), texts.containsAll(java.util.Arrays.asList("پیشنهاد ویژه امروز", "برای دیدن جزئیات بزنید", "مشاهده", "بستن")));
		assertEquals(0xFF0F6AC7, view(TextView.class, "برای دیدن جزئیات بزنید").getCurrentTextColor());
		ImageView image = views(activity.getWindow().getDecorView(), ImageView.class).get(0);
		assertTrue(image.getDrawable() instanceof BitmapDrawable);
		// The view is reported once with token_identity and adId s1, and the local counter for s1
		// rises to 1; select reads such counters for frequency caps.
		await(() -> requests("splashview").size() == 1);
		assertTrue(requests("splashview").get(0).contains("token_identity=tok&adId=s1"));
		assertEquals(1, new PersistentCounter(app, "s1").getCount());

		view(TextView.class, "تبلیغات نمونه").performClick();
		assertEquals(server.base() + "/provider", shadowOf(activity).getNextStartedActivity().getDataString());
		// Back finishes an image splash at once, unlike a web page splash whose page has not
		// finished loading.
		activity.onBackPressed();
		assertTrue(activity.isFinishing());
	}

	@Test
	public void yesOpensTheDialogWhoseYesReportsTheClickAndRunsTheIntent() throws Exception {
		start();
		// The yes button and the image both open the ad's dialog. The dialog's no button only
		// closes it and keeps the splash open; its yes button runs the intent, shows a toast,
		// finishes the splash and reports splashclick.
		view(Button.class, "مشاهده").performClick();
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
		views(dialog.getWindow().getDecorView(), Button.class).stream().filter(b -> b.getText().toString().equals("خیر"))
				.findFirst().get().performClick();
		assertFalse(dialog.isShowing());
		assertFalse(activity.isFinishing());

		views(activity.getWindow().getDecorView(), ImageView.class).get(0).performClick();
		dialog = ShadowDialog.getLatestDialog();
		views(dialog.getWindow().getDecorView(), Button.class).stream().filter(b -> b.getText().toString().equals("بله"))
				.findFirst().get().performClick();
		assertFalse(dialog.isShowing());
		assertEquals(server.base() + "/landing/s1", shadowOf(activity).getNextStartedActivity().getDataString());
		assertEquals("در حال باز کردن", ShadowToast.getTextOfLatestToast());
		assertTrue(activity.isFinishing());
		await(() -> requests("splashclick").size() == 1);
		assertTrue(requests("splashclick").get(0).endsWith("adId=s1"));
	}

	@Test
	public void installInsistAsksAndReportsTheInstallResult() throws Exception {
		// With install_insist 1, a package that is not installed and no dialog element, the yes
		// button asks to install instead; confirming finishes the splash and reports status=1.
		editSplash("<install_insist>0", "<install_insist>1");
		editSplash("<package></package>", "<package>com.example.absent</package>");
		editSplash("<dialog>.*?</dialog>", "");
		start();
		view(Button.class, "مشاهده").performClick();
		AlertDialog install = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
		assertFalse(activity.isFinishing());
		install.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(activity.isFinishing());
		await(() -> requests("splashinstall").size() == 1);
		assertTrue(requests("splashinstall").get(0).endsWith("adId=s1&status=1"));
	}

	@Test
	public void webviewSplashLocksBackUntilThePageFinishedAndShowsItsButtons() throws Exception {
		// With the first ad's frequency set to 0, that ad is not chosen, and the web page ad s2 is
		// shown instead.
		editSplash("<frequency>5", "<frequency>0");
		start();
		WebView webView = views(activity.getWindow().getDecorView(), WebView.class).get(0);
		assertEquals(server.base() + "/landing/s2", shadowOf(webView).getLastLoadedUrl());
		// The button row stays invisible and back is ignored until onPageFinished is called. After
		// that, the go button opens s2-go and finishes the splash.
		assertEquals(View.INVISIBLE, activity.linear.getVisibility());
		shadowOf(webView).getWebViewClient().onPageFinished(webView, server.base() + "/landing/s2");
		assertEquals(View.VISIBLE, activity.linear.getVisibility());
		activity.onBackPressed();
		assertFalse(activity.isFinishing());
		view(Button.class, "برو").performClick();
		assertEquals(server.base() + "/landing/s2-go", shadowOf(activity).getNextStartedActivity().getDataString());
		assertTrue(activity.isFinishing());

		// As a plain webview type, back is also locked until the page has finished, and then it
		// closes the splash.
		editSplash("webview_with_button_go_out", "webview");
		start();
		webView = views(activity.getWindow().getDecorView(), WebView.class).get(0);
		activity.onBackPressed();
		assertFalse(activity.isFinishing());
		shadowOf(webView).getWebViewClient().onPageFinished(webView, server.base() + "/landing/s2");
		activity.onBackPressed();
		assertTrue(activity.isFinishing());
	}

	@Test
	public void splashClosesWithoutAnAdAndUsesTheStoredFileWhenUnreachable() throws Exception {
		// The first start stores the served file. Once the service is unreachable, that stored
		// file is used and s2 is selected; after the file is deleted, nothing can be shown and the
		// splash closes.
		start();
		activity.finish();
		unreachable();
		start();
		assertEquals("s2", AdConfigLoader.adIds.get(AdConfigLoader.currentIndex));
		new File(app.getFilesDir(), "splash_ad/xml.xml").delete();
		start();
		assertTrue(activity.isFinishing());
	}

	/** An Image element with every tag AdConfigLoader reads. */
	static String image(String id, String packageName, String frequency) {
		// Only the id, package and frequency vary; every other tag AdConfigLoader reads gets a
		// fixed value, and the empty ones are written as self-closing tags.
		return "<Image><type>image</type><adID>" + id + "</adID><url>u</url><package>" + packageName
				+ "</package><intentType>view</intentType><intent>i</intent><yes_button>y</yes_button><no_button>n</no_button>"
				+ "<frequency>" + frequency + "</frequency><imageclick>0</imageclick><ProviderTitle/><ProviderLink/>"
				+ "<text1/><text2/><color1/><color2/><back_color/><install_insist/><sms_email/></Image>";
	}

	int select(String... images) throws Exception {
		File dir = new File(app.getFilesDir(), "splash_ad");
		dir.mkdirs();
		// Each call writes the rules under splash_ad and loads them after clearing earlier ads, so
		// the result depends only on these images; it is the selected index, or -1 when none
		// qualifies.
		Files.write(new File(dir, "rules.xml").toPath(), ("<Images>" + String.join("", images) + "</Images>").getBytes("UTF-8"));
		new AdConfigLoader(app);
		AdConfigLoader.clear();
		AdConfigLoader.loadAds("rules.xml");
		return AdConfigLoader.currentIndex;
	}

	void shown(String id, int times) {
		// Raises the stored show count of that id by one per call, as showing a splash does.
		for (int i = 0; i < times; i++)
			new PersistentCounter(app, id).increment();
	}

	@Test
	public void adSelectorRules() throws Exception {
		PackageInfo installed = new PackageInfo();
		installed.packageName = "com.example.installed";
		shadowOf(app.getPackageManager()).installPackage(installed);
		// x0 is skipped because its package is installed, and x2, shown 2 times against a cap of
		// 2, is skipped too. x1 (shown once, cap 5) and x3 (shown once, its package absent) tie,
		// so x1 at index 2 wins.
		shown("x1", 1);
		shown("x2", 2);
		shown("x3", 1);
		shown("x4", 3);
		// installed package and cap reached are skipped; the least shown wins, the first on a tie
		assertEquals(2, select(image("x0", "com.example.installed", ""), image("x2", "", "2"), image("x1", "", "5"),
				image("x3", "com.example.other", "")));
		// an empty or non-numeric frequency sets no cap
		assertEquals(1, select(image("x2", "", "2"), image("x4", "", "many")));
		// x2 has reached its cap of 2 and x0's package is installed, so no image qualifies, select
		// returns -1 and isEmpty is set.
		assertEquals(-1, select(image("x2", "", "2"), image("x0", "com.example.installed", "")));
		assertTrue(AdConfigLoader.isEmpty);
	}
}
