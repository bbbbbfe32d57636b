package com.quicksdk.videoplay;

/**
 * Page events from the vertical video pager.
 */
public interface OnViewPagerListener {

    /**
     * 初始化完成时调用
     */
    void onInitComplete();

    /**
     * 释放布局时调用
     *
     * @param isNext   是否是滑到了下一页
     * @param position 当前位置
     */
    void onPageRelease(boolean isNext, int position);

    /**
     * 选中时调用
     * @param position 当前位置
     * @param isBottom 是否滑到底部
     */
    void onPageSelected(int position, boolean isBottom);


}
