/*
 * Click listener that drops any click arriving within one second of the last accepted click;
 * subclasses put their action in onOneClick.
 */
package com.daltador.batas;

import android.os.SystemClock;
import android.view.View;

public abstract class OnOneClickListener implements View.OnClickListener {
    // Set your wanted interval, like 1000 ms
    private static final long MIN_CLICK_INTERVAL=1000;
    private long lastClickTime=0;

    /**
     * Override this instead of Android's built-in onClick()
     */
    abstract public void onOneClick(View v);

    @Override
    public final void onClick(View v) {
        long currentClickTime= SystemClock.elapsedRealtime();
        long elapsedTime=currentClickTime-lastClickTime;

        // Because the test is <=, a click exactly 1000 ms later is still dropped.
        if(elapsedTime<=MIN_CLICK_INTERVAL) {
            return;
        }

        // Only accepted clicks update the timestamp, so ignored taps do not extend the blocked
        // window.
        lastClickTime=currentClickTime;

        onOneClick(v);
    }
}
