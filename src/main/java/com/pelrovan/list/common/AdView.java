package com.pelrovan.list.common;

import android.content.Context;
import android.widget.ImageView;

import com.pelrovan.list.offline.AppData;

/**
 * Shows the image of an offline list ad; the view keeps what it has while the file is missing.
 */
public class AdView {
	public AdView(Context context, ImageView imageView, int position, int reqHeight, int reqWidth) {
		IconLoader.show(context, imageView, AppData.images.get(position));
	}
}
