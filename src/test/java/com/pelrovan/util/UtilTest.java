/*
 * Tests the SDK's network helpers under Robolectric against the inherited server, reading back
 * recorded form bodies through requests(). Posting, connectivity, statistics upload and config
 * download are each checked when the service answers and when it cannot, where failures must throw
 * IOException or keep stored data.
 */
package com.pelrovan.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.os.AsyncTask;
import android.util.Pair;

import com.pelrovan.ServiceTest;
import com.pelrovan.sdk.core.util.ConfigLoader;
import com.pelrovan.sdk.core.util.StatisticsTask;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class UtilTest extends ServiceTest {

	@Test
	public void clickHandlerPostsTheFormAndFailsOnAnErrorStatus() throws Exception {
		List<Pair<String, String>> params = new ArrayList<Pair<String, String>>();
		params.add(new Pair<String, String>("adId", "a 1&b"));
		params.add(new Pair<String, String>("city", "تهران"));
		String answer = new ClickHandler().request(HttpMethod.POST, server.base() + "/x/ads.svc/alavi/",
				new ArrayList<Pair<String, String>>(), params);
		assertEquals("1", answer);
		// Form encoding turns "a 1&b" into a+1%26b, so the ampersand cannot split the body, and
		// sends the non-ASCII city as percent-escaped UTF-8 bytes.
		assertEquals(Arrays.asList("adId=a+1%26b&city=%D8%AA%D9%87%D8%B1%D8%A7%D9%86"), requests("alavi"));
		try {
			// A path the service doesn't know gets a 404, which request must surface as
			// IOException.
			new ClickHandler().request(HttpMethod.POST, server.base() + "/nothing", new ArrayList<Pair<String, String>>(), params);
			fail("a 404 must throw");
		} catch (IOException expected) {
		}
	}

	@Test
	public void connectivityCheckerFollowsTheActiveNetwork() {
		assertTrue(new ConnectivityChecker().isOnline(app));
		setOnline(false);
		assertFalse(new ConnectivityChecker().isOnline(app));
	}

	@Test
	public void statisticsTaskSendsTheStoredCountsAndClearsThemOnlyWhenTaken() throws Exception {
		ReportStore store = new ReportStore(app);
		store.storeDisplay("l1");
		store.storeDisplay("l1");
		store.storeClick("l2");
		// Kept so it can be restored after unreachable(), letting the second run reach the server.
		String base = AdUtils.webServiceBase;
		unreachable();
		new StatisticsTask(app).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR).get();
		// The failed send must leave the counts stored, so l1 still has its two displays.
		assertEquals(2, app.getSharedPreferences(ReportStore.VIEWS, 0).getInt("l1", 0));
		AdUtils.webServiceBase = base;
		new StatisticsTask(app).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR).get();
		String sent = requests("statistics").get(0);
		// Each count is sent as key, colon and number, with the colon escaped, so l1 shown twice
		// becomes l1%3A2.
		assertTrue(sent, sent.contains("views=l1%3A2") && sent.contains("clicks=l2%3A1"));
		assertTrue(app.getSharedPreferences(ReportStore.VIEWS, 0).getAll().isEmpty());
		assertTrue(app.getSharedPreferences(ReportStore.CLICKS, 0).getAll().isEmpty());
	}

	@Test
	public void configLoaderWritesTheOfflineFileOnceAndThrowsWhenUnreachable() throws Exception {
		ConfigLoader loader = new ConfigLoader(app);
		// With no stored file yet, the first call reports an update and writes one.
		assertTrue(loader.needsUpdate());
		File stored = new File(app.getFilesDir() + AdUtils.offlineAdXmlPath, AdUtils.offlineAdXmlFileName);
		assertTrue(new String(Files.readAllBytes(stored.toPath()), "UTF-8").contains(server.base() + "/files/banner1.png"));
		// The same loader now finds the file and reports no update.
		assertFalse(loader.needsUpdate());
		unreachable();
		try {
			loader.needsUpdate();
			fail("an unreachable service must throw");
		} catch (IOException expected) {
		}
	}
}
