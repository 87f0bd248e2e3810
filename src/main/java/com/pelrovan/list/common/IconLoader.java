package com.pelrovan.list.common;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.widget.ImageView;

import com.pelrovan.list.offline.AppData;
import com.pelrovan.util.AdUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

/**
 * Shows the icon of an offline list ad; the view keeps what it has while the file is missing.
 */
public class IconLoader {
	public IconLoader(Context context, ImageView imageView, int position) {
		show(context, imageView, AppData.icons.get(position));
	}

	static void show(Context context, ImageView imageView, String url) {
		File file = new File(context.getFilesDir() + AdUtils.offlineListPath, url.substring(url.lastIndexOf('/') + 1));
		try (FileInputStream in = new FileInputStream(file)) {
			Bitmap bitmap = BitmapFactory.decodeStream(in);
			if (bitmap != null)
				imageView.setImageBitmap(bitmap);
		} catch (IOException e) {
			// the file is not there yet
		}
	}
}
