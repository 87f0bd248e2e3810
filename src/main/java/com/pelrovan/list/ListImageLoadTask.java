/*
 * Loads the icon of one online list row from files/list_ad/ in the background and shows it in the
 * row's ImageView. position, image_view and context must be set before the task executes, and the
 * file name comes from ListImageLoader.lastSegment applied to the row's icon URL. Because the icon
 * may still be downloading, loadBitmap retries the read with a growing pause.
 */
package com.pelrovan.list;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.widget.ImageView;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

class ListImageLoadTask extends AsyncTask<Void, Void, Bitmap> {
    public int position;
    public ImageView image_view;
    public Context context;
    final ListImageLoader loader;

    ListImageLoadTask(ListImageLoader loader) {
        this.loader = loader;
    }

    protected Bitmap loadBitmap(Void... voids) {
        Bitmap b = null;
        // The pauses run 1000, 2000, up to 10000 ms, which is ten retries totalling 55 s; after
        // the tenth failure sleep reaches 11000, the loop ends, and b is still null.
        int sleep = 1000;
        File file = new File(context.getFilesDir(), "list_ad/" + loader.lastSegment(OnlineAds.imageUrls.get(position)));
        Boolean is_complete = false;
        // waits with a growing delay until the image file exists, about a minute at most
        while (!is_complete && sleep <= 10000) {
            try {
                FileInputStream fis = new FileInputStream(file);
                BitmapFactory.Options options = new BitmapFactory.Options();
                // inSampleSize 2 decodes at half the width and half the height, so a quarter of
                // the pixels.
                options.inSampleSize = 2;
                options.inJustDecodeBounds = false;
                b = BitmapFactory.decodeStream(fis, null, options);
                fis.close();
                is_complete = true;
            } catch (IOException e) {
                try {
                    Thread.sleep(sleep);
                    sleep = sleep + 1000;
                } catch (InterruptedException e1) {
                    e1.printStackTrace();
                }
                e.printStackTrace();
            }
        }
        return b;
    }

    protected void showBitmap(Bitmap b) {
        image_view.setImageBitmap(b);
        // The base onPostExecute does nothing; setImageBitmap(null) after every retry has failed
        // leaves the row without an image.
        super.onPostExecute(b);
    }

    @Override
    protected void onPostExecute(Bitmap b) {
        showBitmap(b);
    }

    @Override
    protected Bitmap doInBackground(Void... voids) {
        return loadBitmap(voids);
    }
}
