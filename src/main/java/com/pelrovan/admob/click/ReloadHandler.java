/*
 * A Handler that ignores the message content and re-runs loadAdContent on its owning ClickView.
 */
package com.pelrovan.admob.click;

import android.os.Handler;
import android.os.Message;
import android.util.Log;

class ReloadHandler extends Handler{
	final ClickView owner;
	
	ReloadHandler(ClickView parent){
		owner =parent;
	}

	@Override
    public void handleMessage(Message msg)
	{
		Log.d("handler zzt", "la la lalslalsa");
		owner.loadAdContent();
	}
}
