/*
 * Drives the example host end to end in one Robolectric test. It starts a local AdServer on a free
 * port and points AdUtils.webServiceBase at it, then creates HostActivity, clicks its two buttons,
 * builds the activities those clicks start and draws each screen to a PNG. Between steps, settle
 * advances real time and the main looper together, so background tasks can finish and post their
 * results. The server is stopped in a finally block whether or not a step throws.
 */
package com.pelrovan.example;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import com.pelrovan.util.AdUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import adserver.AdServer;

/**
 * Runs the example host under Robolectric against the ad service stand-in: it presses each button
 * once, lets each opened screen run, saves a PNG of each screen under target/screens/ and prints
 * the requests the stand-in recorded. Start it with `mvn test -Dtest=ExampleLauncher`.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ExampleLauncher {

	@Test
	public void run() throws Exception {
		// Port 0 lets the system pick a free port; server.base() then reports the address it got.
		AdServer server = AdServer.start(0, new File("stubs/ad-server/ads"));
		// This is set before the host is created, so every request made during the run goes to the
		// local server.
		AdUtils.webServiceBase = server.base() + "/webservice";
		try {
			HostActivity host = Robolectric.buildActivity(HostActivity.class).setup().get();
			settle(3);
			save(host, "host");
			System.out.println("Banner page loaded: " + shadowOf(host.banner).getLastLoadedUrl());

			host.listButton.performClick();
			settle(3);
			// The list click only posts its work with a 1500 ms delay, so settle(3), which
			// advances the looper 3000 ms, must run before the next activity started on the
			// application is read here.
			Activity list = Robolectric.buildActivity(com.pelrovan.list.MainActivity.class,
					shadowOf(host.getApplication()).getNextStartedActivity()).setup().get();
			settle(3);
			save(list, "list");

			host.splashButton.performClick();
			// The splash click calls startActivity directly on the host, so its intent can be read
			// from the host's shadow right away, without settling first.
			Intent splashIntent = shadowOf(host).getNextStartedActivity();
			Activity splash = Robolectric.buildActivity(com.pelrovan.splash.MainActivity.class, splashIntent).setup().get();
			settle(3);
			save(splash, "splash");

			System.out.println("Requests the ad service stand-in recorded:");
			for (String request : server.requests())
				System.out.println("  " + request);
		} finally {
			server.stop();
		}
	}

	/** Lets background work and the main looper run for that many seconds. */
	static void settle(int seconds) throws InterruptedException {
		// Each pass sleeps 100 ms of wall time so background threads can progress, then idles the
		// main looper by 100 ms of clock time; settle(3) gives 30 passes, 3000 ms of each.
		for (int i = 0; i < seconds * 10; i++) {
			Thread.sleep(100);
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		}
	}

	/**
	 * Draws the activity's decor view at full display size into an ARGB bitmap and writes it as
	 * target/screens/<name>.png.
	 */
	static void save(Activity activity, String name) throws Exception {
		View root = activity.getWindow().getDecorView();
		int width = activity.getResources().getDisplayMetrics().widthPixels;
		int height = activity.getResources().getDisplayMetrics().heightPixels;
		// Measuring and laying out with EXACTLY specs at the display size makes the drawing cover
		// the whole screen, whatever size the view had before.
		root.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY));
		root.layout(0, 0, width, height);
		Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		File dir = new File("target/screens");
		// The result is not checked; mkdirs returns false when the folder already exists.
		dir.mkdirs();
		File file = new File(dir, name + ".png");
		FileOutputStream out = new FileOutputStream(file);
		// PNG is lossless, so the quality of 100 has no effect.
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		System.out.println("Saved " + file);
	}
}
