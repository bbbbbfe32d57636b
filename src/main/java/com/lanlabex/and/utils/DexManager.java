package com.lanlabex.and.utils;

import android.content.Context;
import android.text.TextUtils;

import dalvik.system.BaseDexClassLoader;
import dalvik.system.DexClassLoader;
import dalvik.system.PathClassLoader;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileFilter;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Array;
import java.lang.reflect.Field;

public class DexManager {
	public static final String TAG = "DexManager";

	/**
	 * Directory where dex files are stored
	 *
	 */
	public static String getDexPath(Context context) {
		return context.getDir("out", Context.MODE_PRIVATE).getAbsolutePath()
				+ File.separator;
	}
	
	public static String getOptimizedDirectory(Context context){
		return context.getDir("dex", Context.MODE_PRIVATE).getAbsolutePath();
	}

	/**
	 * Load dex files found in the dex path
	 * 
	 * @param context
	 */
	public static void fix(Context context) {
		final String dexPath = getDexPath(context);
		File dexFileDir = new File(dexPath);

		if (!dexFileDir.exists()) {
			dexFileDir.mkdir();
		}

		File[] list = (dexFileDir
				.listFiles(new FileFilter() {

					public boolean accept(File pathname) {
						return pathname.getName().lastIndexOf(".dex") != -1;
					}
				}));

		for (File dex : list) {
			fix(context, dex.getAbsolutePath(),getOptimizedDirectory(context));
		}
	}

	/**
	 * Load dex 
	 * 
	 * @param dexFilePath => want to load dex file path
	 * @param optimizedDirectory => Optimized DEX files store the directory
	 */
	private static void fix(Context context,String dexFilePath, String optimizedDirectory) {
		if (TextUtils.isEmpty(dexFilePath) || TextUtils.isEmpty(optimizedDirectory)) {
			throw new NullPointerException(
					"The argument dexPath or optimizedDirectory is null");
		}

		try {
			PathClassLoader appClassLoader = (PathClassLoader) context.getClassLoader();
			ElementWrapper localEw = getElements(appClassLoader);
			DexClassLoader pluginClassLoader = new DexClassLoader(
					dexFilePath, optimizedDirectory, null, context.getClassLoader());
			ElementWrapper pluginEw = getElements(pluginClassLoader);


			int localElementsLength = Array.getLength(localEw.dexElements);
			int pluginElementsLength = Array.getLength(pluginEw.dexElements);
			int fixDexElementsLength = localElementsLength + pluginElementsLength;
			// Create a new Element array
			Object fixDexElements = Array.newInstance(Array.get(localEw.dexElements, 0).getClass(),
					fixDexElementsLength);
			// Copy plugin Element 
			for (int i = 0; i < pluginElementsLength; i++) {
				Array.set(fixDexElements, i, Array.get(pluginEw.dexElements, i));
			}
			// Copy host Element 
			for (int i = 0; i < localElementsLength; i++) {
				Array.set(fixDexElements, i + pluginElementsLength, Array.get(localEw.dexElements, i));
			}

			// Rewritten host dexElements array
			localEw.dexElementsField.set(localEw.dexPathList, fixDexElements);

		} catch (Exception e) {
			e.printStackTrace();
		} 

	}

	/**
	 * Returns a ElementWrapper
	 * 
	 */
	private static ElementWrapper getElements(BaseDexClassLoader classLoader) {
		ElementWrapper ew = null;
		try {
			Field pathListField = classLoader.getClass().getSuperclass()
					.getDeclaredField("pathList");
			pathListField.setAccessible(true);

			Object dexPathList = pathListField.get(classLoader);

			Field dexElementsField = pathListField.getType()
					.getDeclaredField("dexElements");
			dexElementsField.setAccessible(true);

			// Wrap it
			ew = new ElementWrapper();
			ew.dexPathList = dexPathList;
			ew.dexElementsField = dexElementsField;
			ew.dexElements = dexElementsField.get(dexPathList);

		} catch (Exception e) {
			e.printStackTrace();
		}
		return ew;
	}

	private static class ElementWrapper {
		Object dexPathList;
		Field dexElementsField;
		Object dexElements;
	}

	/**
	 * Save the input stream to the specified path
	 * 
	 * @param inputStream
	 * @param savePath
	 */
	public static void downloadFile(InputStream inputStream, String savePath){
		BufferedInputStream bis = null;
        BufferedOutputStream bos = null;
        try {

            File targetFile = new File(savePath);
            if (targetFile.exists()) {
                targetFile.delete();
            }
            bis = new BufferedInputStream(inputStream);
            bos = new BufferedOutputStream(new FileOutputStream(targetFile));
            byte[] buffer = new byte[1024];
            int length = 0;
            while (((length = bis.read(buffer)) != -1)) {
                bos.write(buffer, 0, length);
            }

        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            try {
                if (bis != null) {
                    bis.close();
                }
                if (bos != null) {
                    bos.close();
                }

            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        
	}
	
}
