/*
 * Base class for the Robolectric tests, which runs an AdServer on a fresh copy of the sample ads
 * for each test and points AdUtils.webServiceBase at it. Before each test it copies
 * stubs/ad-server/ads into a temporary folder, starts the server on that copy and resets static
 * library state. After each test it stops the server. Subclasses change the server's answers by
 * editing files under data and read what the server received through requests. They switch
 * connectivity with setOnline, fake installed packages with install, and poll background work with
 * await, which drives the main looper between checks.
 */
package com.pelrovan;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.ResolveInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import com.pelrovan.admob.click.Visiblity;
import com.pelrovan.util.AdUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.rules.TemporaryFolder;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import adserver.AdServer;

/**
 * Starts the ad service stand-in with a copy of its sample ads and points the library at it.
 */
public abstract class ServiceTest {
	/**
	 * JUnit creates and deletes this folder around each test, so every test edits its own copy of
	 * the ads and no edit carries over into the next test.
	 */
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();
	protected AdServer server;
	/**
	 * Root of this test's copy of the ads; the server is started on it, and tests write files here
	 * to change what it answers.
	 */
	protected File data;
	protected Application app;
	private NetworkInfo network;

	@Before
	public void startService() throws Exception {
		app = RuntimeEnvironment.getApplication();
		data = folder.newFolder("ads");
		copy(new File("stubs/ad-server/ads"), data);
		server = AdServer.start(0, data);
		AdUtils.webServiceBase = server.base() + "/webservice";
		// These are static fields, so they keep their values between tests in the same JVM unless
		// reset here before each test.
		AdUtils.identity = "";
		Visiblity.clear();
	}

	/** Points the library at a port where nothing answers. */
	protected static void unreachable() {
		AdUtils.webServiceBase = "http://127.0.0.1:9/webservice";
	}

	@After
	public void stopService() {
		server.stop();
	}

	/**
	 * Copies the tree depth first, creating target folders as needed and overwriting files already
	 * present; the source folder must exist, since listFiles is iterated directly.
	 */
	static void copy(File from, File to) throws Exception {
		to.mkdirs();
		for (File f : from.listFiles()) {
			if (f.isDirectory())
				copy(f, new File(to, f.getName()));
			else
				Files.copy(f.toPath(), new File(to, f.getName()).toPath(), StandardCopyOption.REPLACE_EXISTING);
		}
	}

	/**
	 * The first call remembers the real active network, so setOnline(true) can restore it after
	 * setOnline(false) has cleared the active network to null.
	 */
	protected void setOnline(boolean online) {
		ConnectivityManager manager = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
		if (network == null)
			network = manager.getActiveNetworkInfo();
		shadowOf(manager).setActiveNetworkInfo(online ? network : null);
	}

	/** Installs a package with a launcher activity, as a store install does. */
	protected void install(String packageName) {
		PackageInfo info = new PackageInfo();
		info.packageName = packageName;
		shadowOf(app.getPackageManager()).installPackage(info);
		// A resolve entry for a MAIN intent limited to the package gives the package an activity
		// named "Main" that intent lookups can find; installPackage alone registers only the
		// package info.
		ResolveInfo launcher = new ResolveInfo();
		launcher.activityInfo = new ActivityInfo();
		launcher.activityInfo.packageName = packageName;
		launcher.activityInfo.name = "Main";
		shadowOf(app.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_MAIN)
				.addCategory(Intent.CATEGORY_INFO).setPackage(packageName), launcher);
	}

	/** The recorded requests of that name, their form bodies. */
	protected List<String> requests(String name) {
		List<String> found = new ArrayList<String>();
		// Each recorded line starts with the request name and a space, and both are cut off: for a
		// line "pbaci adId=bn1", requests("pbaci") yields "adId=bn1".
		for (String line : server.requests())
			if (line.startsWith(name + " "))
				found.add(line.substring(name.length() + 1));
		return found;
	}

	/** The views of that type below the root, in layout order. */
	protected static <T extends View> List<T> views(View root, Class<T> type) {
		List<T> found = new ArrayList<T>();
		// The root is checked before its children, and the children are visited in index order
		// depth first, so a parent always comes before its descendants.
		if (type.isInstance(root))
			found.add(type.cast(root));
		if (root instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++)
				found.addAll(views(((ViewGroup) root).getChildAt(i), type));
		return found;
	}

	/** Runs the main looper until the condition holds; fails after ten seconds. */
	protected static void await(Callable<Boolean> condition) throws Exception {
		// Each pass idles the main looper before the check, so callbacks posted to the main thread
		// run first. The deadline is tested only after a failed check, so the condition always
		// gets at least one check. The loop polls about every 20 ms.
		long end = System.currentTimeMillis() + 10000;
		while (true) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.call())
				return;
			if (System.currentTimeMillis() > end)
				throw new AssertionError("condition not met in time");
			Thread.sleep(20);
		}
	}
}
