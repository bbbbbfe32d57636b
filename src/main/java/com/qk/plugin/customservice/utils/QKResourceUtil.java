/*
 * Looks up resource ids by name at runtime with Resources.getIdentifier, so callers need no
 * generated R constants. Each public getter fixes the resource type and hands off to getResId; for
 * example getLayoutId(context, "main") searches type "layout" for "main".
 */
package com.qk.plugin.customservice.utils;

import android.content.Context;

public class QKResourceUtil {
    /**
     * 获取Anim 资源Id
     */
    public static int getAnimId(Context context, String resName){
        return getResId(context, resName, "anim");
    }

    /**
     * 获取Style 资源Id
     */
    public static int getStyleId(Context context, String resName){
        return getResId(context, resName, "style");
    }

    /**
     * 获取Color 资源Id
     */
    public static int getColorId(Context context, String resName){
        return getResId(context, resName, "color");
    }

    /**
     * 获取String 资源Id
     */
    public static int getStringId(Context context, String resName){
        return getResId(context, resName, "string");
    }

    /**
     * 获取id 资源Id
     */
    public static int getID(Context context, String resName){
        return getResId(context, resName, "id");
    }

    /**
     * 获取drawable资源Id
     */
    public static int getDrawableId(Context context, String resName){
        return getResId(context, resName, "drawable");
    }

    /**
     * 获取layout 资源Id
     */
    public static int getLayoutId(Context context, String resName){
        return  getResId(context, resName, "layout");
    }

    /**
     * 获取raw 资源Id
     */
    public static int getRawId(Context context, String resName){
        return getResId(context, resName, "raw");
    }

    /**
     * 获取资源Id
     * @param type R文件的分类，如 id、drawable、color 等
     */
    private static int getResId(Context context, String resName, String type){
        // Searches only the context's own package name, and getIdentifier returns 0 when no
        // resource matches, so callers must treat 0 as not found.
        return context.getResources().getIdentifier(resName, type, context.getPackageName());
    }
}
