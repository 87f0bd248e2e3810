/*
 * Keeps one class-wide identity string shared by every instance, and logs a debug line when
 * constructed.
 */
package com.pelrovan.video_list;

import android.content.Context;
import android.util.Log;

public class VideoList {

    public static String identity = "";

    /**
     * The context argument is not stored.
     */
    public VideoList(Context context) {
        Log.d("ddd", "dd");
    }

    public void set_identity(String identity) {
    }

    public void Display()
    {
        return;
    }
}
