/*
 * Robolectric tests of the online list. showList creates an AppList, sets the identity, waits
 * until the third ad's image is stored, calls Display() and opens the MainActivity that Display
 * started. Ad data is held in the static lists of OnlineAds, which some tests change directly to
 * steer a row's action; row(i) builds a row view from the adapter to read its texts. The tests
 * check the rows, the view, click and install reports the server records, and the dialog, email,
 * download and install flows. They also check the connection message shown when the service is
 * unreachable.
 */
package com.pelrovan.list;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.pelrovan.ServiceTest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.ThreadPoolExecutor;

@RunWith(RobolectricTestRunner.class)
public class OnlineListTest extends ServiceTest {
	MainActivity activity;
	/**
	 * Null when the opened screen has no list, as when it shows the connection message.
	 */
	ListView listView;

	/** Shows the list as a host does: new AppList, set_identity, then Display() once it loaded. */
	void showList() throws Exception {
		AppList list = new AppList(app);
		list.set_identity("tok");
		// Display is called only once the third ad's image exists under list_ad, so the rows are
		// built after the list has loaded.
		await(() -> new File(app.getFilesDir(), "list_ad/image3.png").exists());
		list.Display();
		open(shadowOf(app).getNextStartedActivity());
	}

	void open(Intent intent) {
		activity = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
		List<ListView> lists = views(activity.getWindow().getDecorView(), ListView.class);
		listView = lists.isEmpty() ? null : lists.get(0);
	}

	List<String> texts(View root) {
		List<String> texts = new ArrayList<String>();
		for (TextView view : views(root, TextView.class))
			texts.add(view.getText().toString());
		return texts;
	}

	List<String> row(int position) {
		// getView with no view to reuse builds a fresh row, so its texts follow the ad's current
		// state, including the download label as the third text.
		return texts(listView.getAdapter().getView(position, null, listView));
	}

	@Test
	public void displayShowsTheAdsReportsTheirViewsAndLinksTheProvider() throws Exception {
		showList();
		assertEquals(3, listView.getAdapter().getCount());
		assertEquals(Arrays.asList("فروشگاه نمونه", "خرید آسان از فروشگاه نمونه"), row(0));
		// Each of the three ads must be reported exactly once in an alavi request carrying the
		// identity. Matching "adId=a1&" with the ampersand keeps a1 from also matching an id such
		// as a10.
		await(() -> requests("alavi").size() == 3);
		for (String id : Arrays.asList("a1", "a2", "a3"))
			assertEquals(1, requests("alavi").stream().filter(r -> r.contains("adId=" + id + "&") && r.contains("token_identity=tok")).count());
		TextView provider = views(activity.getWindow().getDecorView(), TextView.class).stream()
				.filter(t -> t.getText().toString().equals("تبلیغات نمونه")).findFirst().get();
		provider.performClick();
		assertEquals(server.base() + "/provider", shadowOf(activity).getNextStartedActivity().getDataString());
	}

	@Test
	public void rowPicturesLeaveNoPoolThreadsBehind() throws Exception {
		// Threads named pool-N-thread-M are those of executors built with the default thread
		// factory; after building the rows, their count must fall back to the count taken before.
		Callable<Long> poolThreads = () -> Thread.getAllStackTraces().keySet().stream()
				.filter(t -> t.getName().matches("pool-\\d+-thread-\\d+")).count();
		long before = poolThreads.call();
		showList();
		for (int i = 0; i < 3; i++)
			row(i);
		await(() -> poolThreads.call() <= before);
	}

	@Test
	public void listParsingKeepsTheAdsOwnTagsApartFromItsDialog() throws Exception {
		showList();
		// Only the second ad has a dialog, and both its own image URL and its dialog image URL
		// must be kept. Ads without a dialog get empty titles and empty dialog image URLs.
		assertEquals(Arrays.asList(false, true, false), OnlineAds.hasDialog);
		assertEquals(server.base() + "/files/image2.png", OnlineAds.adImageUrls.get(1));
		assertEquals(server.base() + "/files/dialog.png", OnlineAds.dialogImageUrls.get(1));
		assertEquals(Arrays.asList("", "دریافت کد تخفیف", ""), OnlineAds.dialogTitles);
		assertEquals("", OnlineAds.dialogImageUrls.get(0));
	}

	@Test
	public void rowTapReportsTheClickAndRunsTheActionOrOpensTheDialog() throws Exception {
		showList();
		// Position 0 runs its view action at once, shows a toast and reports the click as an alaci
		// request for a1.
		listView.performItemClick(null, 0, 0);
		assertEquals(server.base() + "/landing/a1", shadowOf(activity).getNextStartedActivity().getDataString());
		assertEquals("در حال باز کردن فروشگاه", ShadowToast.getTextOfLatestToast());
		await(() -> requests("alaci").size() == 1 && requests("alaci").get(0).contains("adId=a1&"));

		listView.performItemClick(null, 1, 1);
		AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(texts(shadowOf(dialog).getView()).containsAll(Arrays.asList("یک پیامک ارسال شود؟", "هزینه پیامک عادی")));
		// Tapping the dialog's image opens the ad's landing page. The positive button then sends
		// the SMS intent, which is read after idling the main looper.
		views(shadowOf(dialog).getView(), ImageView.class).get(0).performClick();
		assertEquals(server.base() + "/landing/a2", shadowOf(app).getNextStartedActivity().getDataString());
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		Intent sms = shadowOf(app).getNextStartedActivity();
		assertEquals("5550100", sms.getStringExtra("address"));
		assertEquals("کد تخفیف", sms.getStringExtra("sms_body"));
	}

	@Test
	public void emailBodyIsSplitIntoSubjectAndText() throws Exception {
		showList();
		OnlineAds.intentTypes.set(0, "email");
		OnlineAds.intents.set(0, "info@example.com");
		// A body with "##" is split into subject "Hello" and text "Some text"; a body without the
		// separator gives an empty subject and an empty text.
		for (String[] body : new String[][]{{"Hello##Some text", "Hello", "Some text"}, {"no separator", "", ""}}) {
			OnlineAds.defaultTexts.set(0, body[0]);
			listView.performItemClick(null, 0, 0);
			Intent mail = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
			assertEquals(body[1], mail.getStringExtra(Intent.EXTRA_SUBJECT));
			assertEquals(body[2], mail.getStringExtra(Intent.EXTRA_TEXT));
		}
	}

	@Test
	public void downloadInstallFollowsTheDownloadAndTheInstall() throws Exception {
		showList();
		// Tapping the third row starts the download and shows label 1. Status "2" marks the
		// finished download, after which the installer starts and label 2 shows. Installing the
		// package then reports status=4 in an adi request and shows label 3, and a further tap
		// launches the app.
		listView.performItemClick(null, 2, 2);
		assertEquals(OnlineAdapter.STATE_LABELS[1], row(2).get(2));
		await(() -> "2".equals(OnlineAds.statuses.get(2)));
		Intent installer = shadowOf(activity).getNextStartedActivity();
		assertEquals("application/vnd.android.package-archive", installer.getType());
		assertEquals(OnlineAdapter.STATE_LABELS[2], row(2).get(2));

		install("com.example.sample.game");
		await(() -> requests("adi").size() == 1);
		assertTrue(requests("adi").get(0).contains("adId=a3&") && requests("adi").get(0).endsWith("status=4"));
		assertEquals(OnlineAdapter.STATE_LABELS[3], row(2).get(2));
		listView.performItemClick(null, 2, 2);
		assertEquals("com.example.sample.game", shadowOf(activity).getNextStartedActivity().getComponent().getPackageName());
	}

	@Test
	public void cancelledDownloadCanBeStartedAgain() throws Exception {
		showList();
		listView.performItemClick(null, 2, 2);
		// A second tap during the download cancels it and returns the label to state 0.
		listView.performItemClick(null, 2, 2);
		assertEquals(OnlineAdapter.STATE_LABELS[0], row(2).get(2));
		// Waiting until no pool task is active lets the cancelled task end before the third tap
		// starts a new download.
		await(() -> ((ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR).getActiveCount() == 0);
		// Drops any intent the cancelled task may have started, so the next intent read comes from
		// the new download.
		shadowOf(activity).clearNextStartedActivities();
		listView.performItemClick(null, 2, 2);
		await(() -> "2".equals(OnlineAds.statuses.get(2)));
		assertEquals("application/vnd.android.package-archive", shadowOf(activity).getNextStartedActivity().getType());
	}

	@Test
	public void failedDownloadIsReportedAndShown() throws Exception {
		showList();
		// A file the server lacks makes the download fail, which gives status "4", an adi report
		// ending in status=0, and label 4.
		OnlineAds.intents.set(2, server.base() + "/files/missing.apk");
		listView.performItemClick(null, 2, 2);
		await(() -> "4".equals(OnlineAds.statuses.get(2)));
		await(() -> requests("adi").size() == 1);
		assertTrue(requests("adi").get(0).endsWith("status=0"));
		assertEquals(OnlineAdapter.STATE_LABELS[4], row(2).get(2));
	}

	@Test
	public void unreachableServiceShowsTheConnectionMessageWhoseTapDisplaysAgain() throws Exception {
		unreachable();
		AppList list = new AppList(app);
		// The sleep gives the background request time to fail before Display is called.
		Thread.sleep(500);
		list.Display();
		open(shadowOf(app).getNextStartedActivity());
		assertEquals(null, listView);
		List<String> shown = texts(activity.getWindow().getDecorView());
		assertTrue(shown.toString(), shown.contains("ارتباط با سرور میسر نشد. لطفا اینترنت دستگاه را بررسی نمایید"));
		TextView message = views(activity.getWindow().getDecorView(), TextView.class).stream()
				.filter(t -> t.getText().toString().startsWith("ارتباط")).findFirst().get();
		// Tapping the message finishes this screen and starts a new MainActivity, so the main
		// looper is run one second ahead before the checks.
		message.performClick();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertTrue(activity.isFinishing());
		assertTrue(shadowOf(app).getNextStartedActivity().getComponent().getClassName().equals(MainActivity.class.getName()));
	}
}
