/*
 * Reports an outcome: onSuccess with an untyped result object, onFailed with a message.
 */
package com.quicksdk.videoplay;

public interface VideoCallBack {


    public void onSuccess(Object obj);

    public void onFailed(String msg);

}
