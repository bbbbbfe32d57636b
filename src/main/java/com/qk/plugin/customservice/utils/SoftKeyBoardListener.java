package com.qk.plugin.customservice.utils;

import android.app.Activity;

/**
 * Tells when the soft keyboard comes up or goes away in an activity: the static form the chat
 * screen calls, over the short-video feed's com.quicksdk.videoplay.SoftKeyBoardListener. The height
 * passed on is the change of the visible window, in pixels.
 */
public class SoftKeyBoardListener {

    public static void setListener(Activity activity, OnSoftKeyBoardChangeListener onSoftKeyBoardChangeListener) {
        // A new detector is made on every call. This class keeps no reference to it.
        new com.quicksdk.videoplay.SoftKeyBoardListener(activity).setListener(onSoftKeyBoardChangeListener);
    }

    /**
     * This extends the feed's interface, so a listener can be handed to the feed's detector
     * unchanged.
     */
    public interface OnSoftKeyBoardChangeListener
            extends com.quicksdk.videoplay.SoftKeyBoardListener.OnSoftKeyBoardChangeListener {
    }
}
