package com.lanlabex.and.utils;

import android.content.Context;
import android.os.Build;
import android.util.Log;

import com.lanlabex.and.ClassCallback;

import dalvik.system.BaseDexClassLoader;
import dalvik.system.DexFile;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.List;

public class AntiPlugging {
    private static Class<?> aClass;
    private static BaseDexClassLoader mClassLoader;

    static {
        mClassLoader = (BaseDexClassLoader) Thread.currentThread().getContextClassLoader();
    }

    public static void checkApp(Context context, ClassCallback callback) {
        if (null == mClassLoader) mClassLoader = (BaseDexClassLoader) context.getClassLoader();
        List<String> allClassesName = getAllClassesName();
        if (allClassesName != null && !allClassesName.isEmpty()) {
            for (int i = 0; i < allClassesName.size(); i++) {
                String s = allClassesName.get(i);
                if (s.equals("qm_m.qm_a.qm_b.qm_b.qm_y.qm_j")) {
                    Log.e("findClass", s);
                    try {
                        aClass = getClass("qm_m.qm_a.qm_b.qm_b.qm_y.qm_j");
                        if (null != aClass) {
                            callback.onSuccess(aClass);
                        }
                        aClass.getMethod("run");
                    } catch (ClassNotFoundException e) {
                        e.printStackTrace();
                    } catch (NoSuchMethodException e) {
                        throw new RuntimeException(e);
                    }
                }
            }
        }
    }

    private static List<String> getAllClassesName() {
        List<String> allClasses = new ArrayList<>();
        try {
            Field pathList = getField("pathList", BaseDexClassLoader.class);
            Field dexElements = getField("dexElements", getClass("dalvik.system.DexPathList"));
            Field dexFileField = getField("dexFile", getClass("dalvik.system.DexPathList$Element"));
            Object dexPathListObj = getObjectFromField(pathList, mClassLoader);
            Object[] dexElementsObjectArray = (Object[]) getObjectFromField(dexElements, dexPathListObj);
            if (dexElementsObjectArray == null) return allClasses;
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
                for (Object dex : dexElementsObjectArray) {
                    DexFile dexFile = (DexFile) getObjectFromField(dexFileField, dex);
                    if (dexFile != null) {
                        Enumeration<String> entries = dexFile.entries();
                        while (entries != null && entries.hasMoreElements()) {
                            allClasses.add(entries.nextElement());
                        }
                    }
                }
            } else {
                Class<?> dexFileClass = getClass("dalvik.system.DexFile");
                if (dexFileClass == null) return allClasses;
                Field mCookie = getField("mCookie", dexFileClass);
                if (mCookie == null) return allClasses;
                Method getClassNameList = getMethod("getClassNameList", dexFileClass, Object.class);
                if (getClassNameList == null) return allClasses;

                for (int i = 0; i < dexElementsObjectArray.length; i++) {
                    Object dexObj = dexElementsObjectArray[i];
                    Object dexFileObj = getObjectFromField(dexFileField, dexObj);
                    Object fcookie = getObjectFromField(mCookie, dexFileObj);
                    if (fcookie == null) continue;
                    String[] fClassNameList = (String[]) getClassNameList.invoke(dexFileObj, fcookie);
                    if (fClassNameList != null) {
                        Collections.addAll(allClasses, fClassNameList);
                    }
                }
            }
        } catch (Exception e) {}
        return allClasses;
    }

    private static Field getField(String name, Class<?> clz) throws NoSuchFieldException {
        if (name == null || clz == null) return null;
        return clz.getDeclaredField(name);
    }

    private static Method getMethod(String name, Class<?> clz, Class<?>... parameterTypes) throws NoSuchMethodException {
        if (clz == null || parameterTypes == null) return null;
        Method m = clz.getDeclaredMethod(name, parameterTypes);
        m.setAccessible(true);
        return m;
    }

    private static Class<?> getClass(String name) throws ClassNotFoundException {
        return mClassLoader.loadClass(name);
    }

    private static Object getObjectFromField(Field field, Object obj) throws IllegalAccessException {
        if (field == null || obj == null) return null;
        field.setAccessible(true);
        return field.get(obj);
    }
}
