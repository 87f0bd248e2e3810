/*
 * Builds a vertical layout holding a ClickView banner and two buttons, all sharing one identity.
 * ClickView.identity is static and is assigned before the banner is constructed. The list button
 * creates an AppList with that identity and calls Display 1.5 s later through a Handler. The
 * splash button starts the splash MainActivity with the identity as its "identity" extra. The
 * fields are package-visible so ExampleLauncher can click the buttons and inspect the banner.
 */
package com.pelrovan.example;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import com.pelrovan.admob.click.ClickView;
import com.pelrovan.list.AppList;

/**
 * An example host app: a banner with an identity, a button that shows the app list and one that
 * starts the splash ad.
 */
public class HostActivity extends Activity {
	static final String IDENTITY = "example-token";
	ClickView banner;
	Button listButton, splashButton;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		LinearLayout layout = new LinearLayout(this);
		layout.setOrientation(LinearLayout.VERTICAL);
		ClickView.identity = IDENTITY;
		banner = new ClickView(this);
		// -2 is WRAP_CONTENT for both width and height.
		layout.addView(banner, new LinearLayout.LayoutParams(-2, -2));
		listButton = new Button(this);
		listButton.setText("App list");
		listButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				final AppList list = new AppList(HostActivity.this);
				list.set_identity(IDENTITY);
				// A no-argument Handler binds to the calling thread's looper, and onClick runs on
				// the main thread.
				new Handler().postDelayed(new Runnable() {
					public void run() {
						list.Display();
					}
				}, 1500);
			}
		});
		layout.addView(listButton);
		splashButton = new Button(this);
		splashButton.setText("Splash ad");
		splashButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				startActivity(new Intent(HostActivity.this, com.pelrovan.splash.MainActivity.class).putExtra("identity", IDENTITY));
			}
		});
		layout.addView(splashButton);
		setContentView(layout);
	}
}
