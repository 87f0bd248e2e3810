/*
 * Builds each row of the app list by hand, sized from the screen's shorter side, showing the title
 * and description for a position plus an icon and an ad image. Title, description and count come
 * from the shared AppData lists, and the row count follows AppData.titles. Icon and ad images
 * start as placeholders or empty views and are handed to IconLoader and AdView with the same
 * position, which fill them separately. Every call builds a new view tree, so the view argument
 * passed in for reuse is not used.
 */
package com.pelrovan.list;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pelrovan.list.common.AdView;
import com.pelrovan.list.offline.AppData;
import com.pelrovan.list.common.IconLoader;

public class AppListAdapter extends ArrayAdapter {
    final MainActivity activity;
    Context context;
    public AppListAdapter(MainActivity activity, Context context) {
        super(context, android.R.layout.simple_list_item_1, AppData.titles);
        this.activity=activity;
        this.context = context;
    }
    @Override
    public int getCount() {
        // The count is read live from AppData.titles, so rows appear or vanish as that shared list
        // changes, after a data-set change notice.
        return AppData.titles.size();
    }
    @Override
    public View getView(int position, View array, ViewGroup view_group) {
        DisplayMetrics dimension = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(dimension);
        // Both sides lose 20 px before the shorter one is chosen; e.g. on 1080x1920 width becomes
        // 1060, height 1900, shortSide 1060 and cell 353.
        int screenWidth = activity.getResources().getDisplayMetrics().widthPixels-20;
        int screenHeight = activity.getResources().getDisplayMetrics().heightPixels-20;
        int shortSide = screenHeight;
        if (screenWidth<shortSide){shortSide=screenWidth;}
        int cell = shortSide / 3;
        LinearLayout link_viewer = new LinearLayout(context);
        link_viewer.setOrientation(LinearLayout.HORIZONTAL);
        link_viewer.setHorizontalGravity(Gravity.CENTER);
        link_viewer.setVerticalGravity(Gravity.CENTER_VERTICAL);
        // Each row is one cell high, which is a third of the shorter screen side.
        link_viewer.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, cell));
        link_viewer.setBackgroundColor(Color.parseColor("#ffffff"));

        // The icon is square, cell less 2% of shortSide on each axis; with the numbers above that
        // is 353 - 21 = 332 px.
        RelativeLayout.LayoutParams rparams = new RelativeLayout.LayoutParams(cell - 2 * shortSide/100, cell - 2 * shortSide/100);
        rparams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        rparams.addRule(RelativeLayout.CENTER_IN_PARENT);
        ImageView imageView = new ImageView(activity.getApplicationContext());
        imageView.setPadding(2 *shortSide/100, (2)*shortSide/100,5*shortSide/100,2 *shortSide/100);
        imageView.setLayoutParams(rparams);
        // An indeterminate progress drawable shows until IconLoader sets the icon for this
        // position.
        imageView.setImageResource(android.R.drawable.progress_indeterminate_horizontal);
        new IconLoader(context, imageView, position);
        View division_vertical = new View(activity.getApplicationContext());
        RelativeLayout.LayoutParams p4 = new RelativeLayout.LayoutParams(10, 10);
        p4.addRule(RelativeLayout.CENTER_HORIZONTAL);
        p4.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        division_vertical.setLayoutParams(p4);
        // building con:
        LinearLayout con = new LinearLayout(context);
        con.setOrientation(LinearLayout.VERTICAL);
        con.setVerticalGravity(Gravity.TOP);
        con.setHorizontalGravity(Gravity.RIGHT);
        // The text column takes the width left after the icon cell and a 2% margin; with the
        // numbers above that is 1060 - 353 - 7 = 700 px.
        RelativeLayout.LayoutParams p3 = new RelativeLayout.LayoutParams(screenWidth - cell - 2 * cell/100, cell);
        p3.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        con.setPadding(0, 1*cell/100, 0, 0);
        con.setLayoutParams(p3);
        p3.addRule(RelativeLayout.CENTER_IN_PARENT);
        con.setBackgroundColor(Color.parseColor("#ffffff"));
        //title viewer:
        RelativeLayout.LayoutParams tlp = new RelativeLayout.LayoutParams(screenWidth - cell - 2 * cell/100, RelativeLayout.LayoutParams.WRAP_CONTENT);
        TextView titleView = new TextView(activity.getApplicationContext());
        titleView.setGravity(Gravity.RIGHT);
        // The size is worked out in pixels from shortSide, then divided by MainActivity.density
        // because setTextSize takes scaled units rather than pixels.
        titleView.setTextSize(5 * shortSide/100 / MainActivity.density);
        titleView.setTextColor(Color.parseColor("#333333"));
        titleView.setLayoutParams(tlp);
        titleView.setSingleLine(false);
        //desc1 viewer:
        RelativeLayout.LayoutParams desc1L = new RelativeLayout.LayoutParams(screenWidth - cell - 20*cell/100, RelativeLayout.LayoutParams.WRAP_CONTENT);
        TextView desc1Txt = new TextView(activity.getApplicationContext());
        desc1Txt.setGravity(Gravity.RIGHT);
        desc1Txt.setTextSize(4 * shortSide/100 / MainActivity.density);
        desc1Txt.setSingleLine(false);
        desc1Txt.setLayoutParams(desc1L);
        desc1Txt.setTextColor(Color.parseColor("#8c8c8c"));

        try{
            // A font failure leaves both text views in the default typeface without any message.
            Typeface face=Typeface.createFromAsset(activity.getAssets(), "Font.ttf");
            titleView.setTypeface(face);
            desc1Txt.setTypeface(face);
        }catch (Exception e){
        }
        ImageView ad = new ImageView(context);
        // The ad image is 8/9 by 8/27 of a cell less 4% on each axis; with cell 353 that is 313 -
        // 14 = 299 by 104 - 14 = 90 px.
        RelativeLayout.LayoutParams adL = new RelativeLayout.LayoutParams((8 * cell / 9) - (4 * cell/100) , (8 * cell / 27) - (4 * cell/100) );
        adL.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        adL.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        ad.setLayoutParams(adL);
        // The AdView instance is not kept; the ad image is passed in so it can be filled for this
        // position.
        new AdView(context,ad,position,0,0);

        RelativeLayout relativeLayout = new RelativeLayout(context);

        relativeLayout.setLayoutParams(new RelativeLayout.LayoutParams(screenWidth - cell - 2 * cell/100, cell));
        relativeLayout.setBackgroundColor(Color.parseColor("#ffffff"));
        relativeLayout.setPadding(2 * cell/100, 2 * cell/100, 2 * cell/100, 6 * cell/100);

        titleView.setText(AppData.titles.get(position));
        // The descriptions list is indexed by the same position as the titles, so it needs at
        // least as many entries as titles to avoid an index error.
        desc1Txt.setText(AppData.descriptions.get(position));
        con.addView(titleView);
        con.addView(desc1Txt);
        relativeLayout.addView(con);
        relativeLayout.addView(ad);

        link_viewer.addView(relativeLayout);
        // The text block is added before the icon, so in this horizontal row the icon sits to the
        // right of the text.
        link_viewer.addView(imageView);
        return link_viewer;
    }
}
