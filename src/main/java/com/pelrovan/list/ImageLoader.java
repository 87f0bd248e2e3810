/*
 * Copies one row's view, position and sizes into an ImageLoadTask and runs it on a new pool of its
 * own; shutdown right after submitting still lets the queued task finish.
 */
package com.pelrovan.list;

import android.content.Context;
import android.os.Build;
import android.widget.ImageView;

import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class ImageLoader {
	public ImageLoader(Context context, ImageView imageView , 
			int position, int reqHeight, int reqWidth){
		ImageLoadTask task = new ImageLoadTask(this);
		task.position = position;
		task.imageView = imageView;
		task.context = context;
		task.reqWidth = reqWidth;
		task.reqHeight = reqHeight;
		ThreadPoolExecutor executorPool = new ThreadPoolExecutor(60,80,10, TimeUnit.SECONDS, new LinkedBlockingQueue(80));
		 if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
		 task.executeOnExecutor(executorPool, new Void[0]);
		 } else {
			 task.execute(new Void[0]);
		 }	
		executorPool.shutdown();
	}
	String getFileName(String url){
		return url.substring(url.lastIndexOf('/') + 1, url.length());
	}
}
