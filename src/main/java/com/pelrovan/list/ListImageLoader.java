/*
 * Starts one background image-load task for a list position and image view, each on its own thread
 * pool. lastSegment gives the final path segment of a link for use by that task.
 */
package com.pelrovan.list;

import android.content.Context;
import android.os.Build;
import android.widget.ImageView;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class ListImageLoader {

    public ListImageLoader(Context context, ImageView img, int position){
        ListImageLoadTask task=new ListImageLoadTask(this);
        task.position=position;
        task.image_view=img;
        task.context=context;
        int NUMBER_OF_CORES =    60;

        BlockingQueue<Runnable> queueToRun = new LinkedBlockingQueue(80);
        // Each loader builds its own pool with 60 core threads, at most 80 threads, a queue
        // holding 80 tasks, and a 10-second idle keep-alive.
        ThreadPoolExecutor executor = new ThreadPoolExecutor(NUMBER_OF_CORES, 80,10, TimeUnit.SECONDS,queueToRun);
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB){
            task.executeOnExecutor(executor);
        }else {
            task.execute();
        }
        // Shutdown lets the task already submitted run to the end and only refuses further
        // submissions.
        executor.shutdown();
    }
    /**
     * Returns the text after the last '/', e.g. "a/b/c.png" gives "c.png"; with no slash,
     * lastIndexOf gives -1, so the whole string is returned.
     */
    String lastSegment(String link){
        return link.substring(link.lastIndexOf('/') + 1, link.length());
    }
}
