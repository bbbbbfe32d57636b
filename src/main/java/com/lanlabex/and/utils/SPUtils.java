/*
 * Wraps one named, app-private SharedPreferences file with typed getters and setters. The
 * constructor creates a single Editor that every write shares. Each put, remove and clear calls
 * apply at once, so every change is saved asynchronously as its own step. The getters without a
 * default return null for strings, -1 for numbers and false for booleans when the key is absent.
 */
package com.lanlabex.and.utils;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.Map;

public class SPUtils {
    private SharedPreferences.Editor editor;
    private SharedPreferences sp;

    public SPUtils(Context context,String name){
        sp=context.getSharedPreferences(name,Context.MODE_PRIVATE);
        // The editor is created once and reused by every write. The apply right after it has no
        // pending changes to save.
        editor=sp.edit();
        editor.apply();
    }
    public void putString(String key,String value){
        editor.putString(key,value).apply();
    }
    public String getString(String key){
        // Delegates with null as the default, so callers must handle a missing key.
        return getString(key,null);
    }
    public String getString(String key,String def){
        return sp.getString(key,def);
    }

    public void putInt(String key,int value){
        editor.putInt(key,value).apply();
    }
    public int getInt(String key){
        return getInt(key,-1);
    }
    public int getInt(String key,int def){
        return sp.getInt(key,def);
    }

    public void putLong(String key,long value){
        editor.putLong(key,value).apply();
    }
    public long getLong(String key){
        return getLong(key,-1);
    }
    public long getLong(String key,long def){
        return sp.getLong(key,def);
    }

    public void putFloat(String key,float value){
        editor.putFloat(key,value).apply();
    }
    public float getFloat(String key){
        return getFloat(key,-1.0f);
    }
    public float getFloat(String key,float def){
        return sp.getFloat(key,def);
    }


    public void putBoolean(String key,boolean value){
        editor.putBoolean(key,value).apply();
    }
    public boolean getBoolean(String key){
        return getBoolean(key,false);
    }
    public boolean getBoolean(String key,boolean def){
        return sp.getBoolean(key,def);
    }


    public Map<String, ?> getAll() {
        return sp.getAll();
    }
    public void remove(String key) {
        editor.remove(key).apply();
    }
    public boolean contains(String key) {
        return sp.contains(key);
    }
    /**
     * Removes every key in this named file only; other preference files are untouched.
     */
    public void clear() {
        editor.clear().apply();
    }

}
