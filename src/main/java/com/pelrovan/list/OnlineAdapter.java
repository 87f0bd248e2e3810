/*
 * Builds each row of the online app list from the parallel OnlineAds lists at the row's position,
 * sizing everything from the shorter screen side. A row is a white horizontal strip one third of
 * that side high, holding a right-aligned text column (title, description, an optional
 * download-state line and the ad image) followed by the icon. Views are built anew on every
 * getView call, and the recycled view argument is not used. ListImageLoader and ImageLoader are
 * handed the row's image views and position to fill them.
 */
package com.pelrovan.list;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

/**
 * The rows of the online list, built as AppListAdapter builds the offline ones.
 */
public class OnlineAdapter extends ArrayAdapter {
	// the labels of the download states "0" to "4" of OnlineAds.statuses
	static final String[] STATE_LABELS = {"دانلود و نصب", "در حال دانلود...", "دانلود شد، نصب کنید",
			"نصب شده، اجرا کنید", "دانلود ناموفق بود"};
	final MainActivity activity;
	Context context;

	public OnlineAdapter(MainActivity activity, Context context) {
		// OnlineAds.titles backs the ArrayAdapter, and getCount reads its size directly, so every
		// other OnlineAds list read here must be at least as long.
		super(context, android.R.layout.simple_list_item_1, OnlineAds.titles);
		this.activity = activity;
		this.context = context;
	}

	@Override
	public int getCount() {
		return OnlineAds.titles.size();
	}

	@Override
	public View getView(int position, View array, ViewGroup view_group) {
		// Example on a 1080x1920 display: screenWidth 1060, shortSide 1060, cell 353; the icon
		// gets padding 21/21/53/21 and is 332 px square.
		int screenWidth = activity.getResources().getDisplayMetrics().widthPixels - 20;
		int shortSide = Math.min(screenWidth, activity.getResources().getDisplayMetrics().heightPixels - 20);
		int cell = shortSide / 3;
		LinearLayout link_viewer = new LinearLayout(context);
		link_viewer.setOrientation(LinearLayout.HORIZONTAL);
		link_viewer.setGravity(Gravity.CENTER);
		link_viewer.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, cell));
		link_viewer.setBackgroundColor(Color.parseColor("#ffffff"));

		ImageView imageView = new ImageView(context);
		imageView.setPadding(2 * shortSide / 100, 2 * shortSide / 100, 5 * shortSide / 100, 2 * shortSide / 100);
		imageView.setLayoutParams(new LinearLayout.LayoutParams(cell - 2 * shortSide / 100, cell - 2 * shortSide / 100));
		imageView.setImageResource(android.R.drawable.progress_indeterminate_horizontal);
		// The icon shows an indeterminate progress drawable until ListImageLoader replaces it.
		new ListImageLoader(context, imageView, position);

		LinearLayout con = new LinearLayout(context);
		con.setOrientation(LinearLayout.VERTICAL);
		con.setGravity(Gravity.TOP | Gravity.RIGHT);
		con.setPadding(2 * cell / 100, 2 * cell / 100, 2 * cell / 100, 2 * cell / 100);
		// The text column takes the width the icon leaves: 1060 - 353 - 7 = 700 px in the example.
		con.setLayoutParams(new LinearLayout.LayoutParams(screenWidth - cell - 2 * cell / 100, cell));

		TextView titleView = new TextView(context);
		titleView.setGravity(Gravity.RIGHT);
		// The size is computed in pixels (5% of 1060 is 53) and then divided by
		// MainActivity.density, because setTextSize expects scaled units.
		titleView.setTextSize(5 * shortSide / 100 / MainActivity.density);
		titleView.setTextColor(Color.parseColor("#333333"));
		titleView.setText(OnlineAds.titles.get(position));
		TextView desc1Txt = new TextView(context);
		desc1Txt.setGravity(Gravity.RIGHT);
		desc1Txt.setTextSize(4 * shortSide / 100 / MainActivity.density);
		desc1Txt.setTextColor(Color.parseColor("#8c8c8c"));
		desc1Txt.setText(OnlineAds.descriptions.get(position));
		TextView stateView = new TextView(context);
		stateView.setGravity(Gravity.RIGHT);
		stateView.setTextSize(4 * shortSide / 100 / MainActivity.density);
		stateView.setTextColor(Color.parseColor("#0F6AC7"));
		// A missing or unreadable Font.ttf leaves the default typeface on all three views.
		try {
			Typeface face = Typeface.createFromAsset(activity.getAssets(), "Font.ttf");
			titleView.setTypeface(face);
			desc1Txt.setTypeface(face);
			stateView.setTypeface(face);
		} catch (Exception e) {
		}
		ImageView ad = new ImageView(context);
		// The ad image is 8/9 of a cell wide and 8/27 high, a 3:1 box, each side minus 4% of the
		// cell: 313 - 14 = 299 by 104 - 14 = 90 in the example.
		ad.setLayoutParams(new LinearLayout.LayoutParams((8 * cell / 9) - (4 * cell / 100), (8 * cell / 27) - (4 * cell / 100)));
		new ImageLoader(context, ad, position, 0, 0);

		con.addView(titleView);
		con.addView(desc1Txt);
		// Only "download_install" ads show a state line, and their status must be "0" to "4" to
		// parse and index STATE_LABELS.
		if (OnlineAds.intentTypes.get(position).equals("download_install")) {
			stateView.setText(STATE_LABELS[Integer.parseInt(OnlineAds.statuses.get(position))]);
			con.addView(stateView);
		}
		con.addView(ad);
		link_viewer.addView(con);
		link_viewer.addView(imageView);
		return link_viewer;
	}
}
