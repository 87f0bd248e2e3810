/*
 * Loads one ad image off the UI thread and shows it in an ImageView. doInBackground builds a path
 * under the app's files directory from the image URL at position in OnlineAds.adImageUrls, then
 * polls until that file can be opened and decodes it. onPostExecute sets the result on imageView.
 * context, position and imageView must be set before the task is executed.
 */
package com.pelrovan.list;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.widget.ImageView;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;

class ImageLoadTask extends AsyncTask {
	
	public Context context;
	public int position ;
	public ImageView imageView ;
	public int reqWidth ;
	public int reqHeight ;
	final ImageLoader outerLoader;

	ImageLoadTask(ImageLoader outerLoader) {
        this.outerLoader = outerLoader;
    }
	
	protected Bitmap loadBitmap(Void... params) {
		Bitmap bitmap = null;
		try{
		// Load from storage, waiting longer each time until the file exists, about a minute at most
		int sleep=1000;
		File storeDir = context.getFilesDir();
		File file = new File(storeDir, "list_ad/"
				+ outerLoader.getFileName(OnlineAds.adImageUrls.get(position)));
		Boolean found = false;
		// Each failed open sleeps and then adds one second, so the waits are 1, 2, … 10 s (55 s in
		// all); after that bitmap stays null.
		while (!found && sleep <= 10000) {
			try {
				FileInputStream fis = new FileInputStream(file);
				BitmapFactory.Options options = new BitmapFactory.Options();
				// Sample size 2 halves each side, so an 800x600 file decodes to 400x300.
				options.inSampleSize = 2;
				options.inJustDecodeBounds = false; 
				bitmap = BitmapFactory.decodeStream(fis,null,options);
				fis.close();
				found = true; 
			} catch (FileNotFoundException e) {
				try {
					Thread.sleep(sleep);
					sleep+=1000;
				} catch (InterruptedException e1) {
					e1.printStackTrace();
				} 
				e.printStackTrace();
			}
		} 
		}catch (Exception e){}
		return bitmap;
	}

	protected void showBitmap(Bitmap bitmap) { 
		try{
			imageView.setImageBitmap(bitmap);
		} catch (Exception e){}
		super.onPostExecute(bitmap);
	}
	
	@Override
	protected void onPostExecute(Object result) {
		showBitmap((Bitmap)result);
	}

	@Override
	protected Object doInBackground(Object[] params) {
		return loadBitmap((Void[])params);
	}
}
