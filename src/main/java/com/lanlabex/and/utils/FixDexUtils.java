package com.lanlabex.and.utils;

import android.content.Context;
import android.util.Log;

import dalvik.system.DexClassLoader;
import dalvik.system.PathClassLoader;

import java.io.File;
import java.lang.reflect.Array;
import java.lang.reflect.Field;

/**
 * Hot fix: puts the .dex files of the app's "odex" dir (where MainActivity.hotFix1 copies
 * update.dex) in front of the app class loader's dex elements.
 */
public class FixDexUtils {

    private static final String DEX_DIR = "odex";
    private static final String OPT_DIR = "opt_dex";

    /**
     * Must run before any class the patch replaces is loaded; a class that is already loaded keeps
     * its old version.
     */
    public static void loadDex(Context context) {
        File dexDir = context.getDir(DEX_DIR, Context.MODE_PRIVATE);
        File[] files = dexDir.listFiles();
        // listFiles() returns null when the dir cannot be read, and then nothing is patched.
        if (files == null) {
            return;
        }
        String optimizedDir = context.getDir(OPT_DIR, Context.MODE_PRIVATE).getAbsolutePath();
        PathClassLoader pathLoader = (PathClassLoader) context.getClassLoader();
        for (File dex : files) {
            if (!dex.getName().endsWith(".dex")) {
                continue;
            }
            try {
                // This loader is used only to build dex elements for this one file. optimizedDir
                // receives its optimized output.
                DexClassLoader dexLoader = new DexClassLoader(dex.getAbsolutePath(), optimizedDir, null, pathLoader);
                // Patch elements go first, so the app loader finds a class in the patch before its
                // own copy of it.
                Object dexElements = combineArray(getDexElements(getPathList(dexLoader)),
                        getDexElements(getPathList(pathLoader)));
                // Each file is put in front in turn, so with several .dex files the one handled
                // last ends up first. listFiles() gives no fixed order.
                Object pathList = getPathList(pathLoader);
                setField(pathList, pathList.getClass(), "dexElements", dexElements);
            } catch (Exception e) {
                Log.e("gamebox", "loadDex " + dex.getName() + ": " + e.toString());
            }
        }
    }

    private static Object getPathList(Object baseDexClassLoader) throws Exception {
        // pathList is declared in BaseDexClassLoader, not in its subclasses, so getDeclaredField
        // must be called on that class.
        return getField(baseDexClassLoader, Class.forName("dalvik.system.BaseDexClassLoader"), "pathList");
    }

    private static Object getDexElements(Object pathList) throws Exception {
        return getField(pathList, pathList.getClass(), "dexElements");
    }

    private static Object getField(Object obj, Class<?> cl, String field) throws Exception {
        Field f = cl.getDeclaredField(field);
        f.setAccessible(true);
        return f.get(obj);
    }

    private static void setField(Object obj, Class<?> cl, String field, Object value) throws Exception {
        Field f = cl.getDeclaredField(field);
        f.setAccessible(true);
        f.set(obj, value);
    }

    // 新的在前
    private static Object combineArray(Object first, Object second) {
        // The result takes the element type of first, so it can be stored back into the
        // dexElements field.
        Class<?> componentType = first.getClass().getComponentType();
        int i = Array.getLength(first);
        int j = Array.getLength(second);
        Object result = Array.newInstance(componentType, i + j);
        System.arraycopy(first, 0, result, 0, i);
        System.arraycopy(second, 0, result, i, j);
        return result;
    }
}
