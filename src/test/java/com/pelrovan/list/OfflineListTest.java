/*
 * Robolectric tests of the offline list. An AppList created while online stores the offline XML
 * file and the list ads' pictures. After setOnline(false), Display() starts a MainActivity with
 * the Offline_List extra, which reads that file through AppData. The tests edit the stored file to
 * change ad types and actions. They check the rows, the stored view and click counts, the actions
 * run by a row tap, and the statistics sent on the next online start.
 */
package com.pelrovan.list;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.widget.ListView;
import android.widget.TextView;

import com.pelrovan.ServiceTest;
import com.pelrovan.list.offline.AppData;
import com.pelrovan.util.AdUtils;
import com.pelrovan.util.ReportStore;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class OfflineListTest extends ServiceTest {
	/**
	 * The offline file as stored by storeWhileOnline; it stays null in tests that have not called
	 * it.
	 */
	File stored;

	/** A host's AppList while online: it stores the offline file and the list ads' pictures. */
	AppList storeWhileOnline() throws Exception {
		AppList list = new AppList(app);
		File dir = new File(app.getFilesDir() + AdUtils.offlineListPath);
		// The AppList constructor stores its files in the background, so the test waits until both
		// pictures of l2 exist before reading or editing anything.
		await(() -> new File(dir, "listimage2.png").exists() && new File(dir, "list2.png").exists());
		stored = new File(app.getFilesDir() + AdUtils.offlineAdXmlPath, AdUtils.offlineAdXmlFileName);
		return list;
	}

	/** Displays the list offline as a host does and returns the screen's texts. */
	MainActivity displayOffline() {
		setOnline(false);
		AppList list = new AppList(app);
		list.set_identity("tok");
		list.Display();
		// Display starts MainActivity through the application context, so the intent is taken from
		// the application's shadow and then built into a real activity.
		Intent intent = shadowOf(app).getNextStartedActivity();
		assertTrue(intent.getBooleanExtra("Offline_List", false));
		return Robolectric.buildActivity(MainActivity.class, intent).setup().get();
	}

	List<String> texts(MainActivity activity) {
		List<String> texts = new ArrayList<String>();
		for (TextView view : views(activity.getWindow().getDecorView(), TextView.class))
			texts.add(view.getText().toString());
		return texts;
	}

	@Test
	public void onlineStartStoresTheFileAndThePictures() throws Exception {
		storeWhileOnline();
		assertTrue(stored.isFile());
		File dir = new File(app.getFilesDir() + AdUtils.offlineListPath);
		for (String name : Arrays.asList("list1.png", "listimage1.png"))
			assertEquals(Files.size(new File(data, "files/" + name).toPath()), new File(dir, name).length());
	}

	@Test
	public void offlineDisplayShowsTheListAdsAndCountsTheirViewsForTheNextOnlineStart() throws Exception {
		storeWhileOnline();
		MainActivity activity = displayOffline();
		ListView listView = views(activity.getWindow().getDecorView(), ListView.class).get(0);
		// The stored file holds two list ads, l1 and l2, which give two rows; displaying them
		// counts one view each, and the test checks the count for l2.
		assertEquals(2, listView.getAdapter().getCount());
		assertEquals(Arrays.asList("l1", "l2"), AppData.ids);
		assertTrue(texts(activity).toString(), texts(activity).containsAll(Arrays.asList("فهرست آفلاین یک", "فهرست آفلاین دو")));
		assertEquals(1, app.getSharedPreferences(ReportStore.VIEWS, 0).getInt("l2", 0));

		// Going online again and creating an AppList sends the stored views. The second statistics
		// request, after the one from storeWhileOnline, must carry views=l1:1,l2:1 URL-encoded in
		// either order, hence the pattern.
		setOnline(true);
		new AppList(app);
		await(() -> requests("statistics").size() == 2);
		assertTrue(requests("statistics").get(1), requests("statistics").get(1).matches(".*views=l[12]%3A1%2Cl[12]%3A1.*"));
	}

	@Test
	public void rowTapStoresTheClickAndRunsTheActionOrOpensTheDialog() throws Exception {
		storeWhileOnline();
		MainActivity activity = displayOffline();
		ListView listView = views(activity.getWindow().getDecorView(), ListView.class).get(0);
		// Position 0 is l1, an email ad. A tap stores its click, shows a toast and starts an
		// intent that wraps the mail intent in EXTRA_INTENT with subject and text.
		listView.performItemClick(null, 0, 0);
		assertEquals(1, app.getSharedPreferences(ReportStore.CLICKS, 0).getInt("l1", 0));
		assertEquals("ارسال ایمیل", ShadowToast.getTextOfLatestToast());
		Intent mail = shadowOf(app).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals("پرسش", mail.getStringExtra(Intent.EXTRA_SUBJECT));
		assertEquals("متن پرسش", mail.getStringExtra(Intent.EXTRA_TEXT));

		// Position 1 is l2, which has a dialog. Only the dialog's positive button starts the view
		// intent, and the intent is read after the main looper has run.
		listView.performItemClick(null, 1, 1);
		AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(server.base() + "/landing/l2", shadowOf(app).getNextStartedActivity().getDataString());
	}

	@Test
	public void appAdLaunchesTheAdvertisedApp() throws Exception {
		storeWhileOnline();
		String xml = new String(Files.readAllBytes(stored.toPath()), "UTF-8");
		// Turning l1's email action into an app action means the row tap must launch the installed
		// package instead.
		Files.write(stored.toPath(), xml.replace("<intentType>email</intentType><intent>info@example.com</intent>",
				"<intentType>app</intentType><intent>com.example.sample.game</intent>").getBytes("UTF-8"));
		install("com.example.sample.game");
		MainActivity activity = displayOffline();
		views(activity.getWindow().getDecorView(), ListView.class).get(0).performItemClick(null, 0, 0);
		assertEquals("com.example.sample.game", shadowOf(app).getNextStartedActivity().getComponent().getPackageName());
	}

	@Test
	public void offlineDisplayOfAListThatLoadedAnInstalledAppOnline() throws Exception {
		AppList list = storeWhileOnline();
		// Three statuses mean the online list has loaded. Installing the game afterwards must not
		// change the offline display, which still shows both rows.
		await(() -> OnlineAds.statuses.size() == 3);
		install("com.example.sample.game");
		setOnline(false);
		list.Display();
		MainActivity activity = Robolectric.buildActivity(MainActivity.class, shadowOf(app).getNextStartedActivity()).setup().get();
		assertEquals(2, views(activity.getWindow().getDecorView(), ListView.class).get(0).getAdapter().getCount());
	}

	@Test
	public void fileWithoutListAdsShowsListEmptyAndNoFileShowsTheConnectionMessage() throws Exception {
		// Before any file is stored, the offline display shows the connection message.
		assertTrue(texts(displayOffline()).contains("ارتباط با سرور میسر نشد. لطفا اینترنت دستگاه را بررسی نمایید"));
		// displayOffline turned the network off, so it is turned back on for the download.
		setOnline(true);
		storeWhileOnline();
		String xml = new String(Files.readAllBytes(stored.toPath()), "UTF-8");
		// Changing the type of every list ad leaves a file with no list ads, which must show the
		// empty-list message instead of the connection message.
		Files.write(stored.toPath(), xml.replace("<offline_ad_type>list<", "<offline_ad_type>gone<").getBytes("UTF-8"));
		assertTrue(texts(displayOffline()).contains("در حال حاضر این لیست خالی است، لطفا بعدا امتحان کنید."));
	}

	@Test
	public void resetReadsTheFileAgain() throws Exception {
		storeWhileOnline();
		new AppData(app);
		// reset reads the stored file again. replaceFirst turns only the first list ad, l1, into a
		// banner, so after the next reset only l2 remains, and its dialog flag is true.
		AppData.reset();
		assertEquals(Arrays.asList("l1", "l2"), AppData.ids);
		String xml = new String(Files.readAllBytes(stored.toPath()), "UTF-8");
		Files.write(stored.toPath(), xml.replaceFirst("<offline_ad_type>list<", "<offline_ad_type>banner<").getBytes("UTF-8"));
		AppData.reset();
		assertEquals(Arrays.asList("l2"), AppData.ids);
		assertEquals(Arrays.asList(true), AppData.isDialog);
	}
}
