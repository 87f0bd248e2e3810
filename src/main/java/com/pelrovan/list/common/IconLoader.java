package com.pelrovan.list.common;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.widget.ImageView;

import com.pelrovan.list.offline.AppData;
import com.pelrovan.util.AdUtils;

import java.io.File;

/**
 * Shows the icon of an offline list ad; the view keeps what it has while the file is missing.
 */
public class IconLoader {
	public IconLoader(Context context, ImageView imageView, int position) {
		show(context, imageView, AppData.icons.get(position));
	}

	static void show(Context context, ImageView imageView, String url) {
		File file = new File(context.getFilesDir() + AdUtils.offlineListPath, url.substring(url.lastIndexOf('/') + 1));
		Bitmap bitmap = file.isFile() ? BitmapFactory.decodeFile(file.getAbsolutePath()) : null;
		if (bitmap != null)
			imageView.setImageBitmap(bitmap);
	}
}
