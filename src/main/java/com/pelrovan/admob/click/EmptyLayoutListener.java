/*
 * A global-layout listener that ignores its ClickView argument and does nothing on each layout
 * pass.
 */
package com.pelrovan.admob.click;

import android.view.ViewTreeObserver;

final class EmptyLayoutListener implements ViewTreeObserver.OnGlobalLayoutListener {
	EmptyLayoutListener(ClickView parent) {

	}

	public final void onGlobalLayout() {
	}
}
