/*
 * Shares one video list and one comment list through static fields behind a lazily created
 * instance, so the player screen and its network callbacks read and replace the same data objects.
 */
package com.quicksdk.videoplay;

public class VideoManager {

    private static VideoManager mVideoManager;
    /**
     * Static, so a value set through any caller's instance is the one every later getter returns.
     */
    private static VideoData videoData;

    private static CommitData commitData;


    private VideoManager(){}

    public static VideoManager getInstance(){
        if (mVideoManager == null) {
            mVideoManager = new VideoManager();
        }
        return mVideoManager;
    }

    public void setVideoData(VideoData videoData) {
        VideoManager.videoData = videoData;
    }

    public VideoData getVideoData() {
        return videoData;
    }

    public CommitData getCommitData() {
        return commitData;
    }

    public void setCommitData(CommitData commitData) {
        VideoManager.commitData = commitData;
    }
}
