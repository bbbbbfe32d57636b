/*
 * Holds animation style constants for windows: -1 marks the default animation, 0 no animation, and
 * the rest are style resource ids from the app or, for toasts, from the platform.
 */
package com.lanlabex.and.action;

import com.lanlabex.app.R;

public interface AnimAction {

    /** 默认动画效果 */
    int ANIM_DEFAULT = -1;

    /** 无动画效果 */
    int ANIM_EMPTY = 0;

    /**
     * 缩放动画：ScaleAnimStyle
     */
    int ANIM_SCALE = R.style.ScaleAnimStyle;

    /**
     * IOS 动画：IOSAnimStyle
     */
    int ANIM_IOS = R.style.IOSAnimStyle;

    /**
     * 顶部动画：TopAnimStyle
     */
    int ANIM_TOP = R.style.TopAnimStyle;

    /**
     * 底部动画：BottomAnimStyle
     */
    int ANIM_BOTTOM = R.style.BottomAnimStyle;

    /**
     * 左边动画：LeftAnimStyle
     */
    int ANIM_LEFT = R.style.LeftAnimStyle;

    /**
     * 右边动画：RightAnimStyle
     */
    int ANIM_RIGHT = R.style.RightAnimStyle;

    /**
     * Toast 默认动画
     */
    int ANIM_TOAST = android.R.style.Animation_Toast;
}
