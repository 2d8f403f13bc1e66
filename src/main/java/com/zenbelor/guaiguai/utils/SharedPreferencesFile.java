/*
 * Wraps one named SharedPreferences file, private by default. Each put or remove opens its own
 * editor and calls commit, which writes synchronously before returning, so a batch of puts means
 * one disk write each. Getters return the given default when the key is absent.
 */
package com.zenbelor.guaiguai.utils;

import android.content.Context;
import android.content.SharedPreferences;

public class SharedPreferencesFile {

	SharedPreferences mSP;

	public SharedPreferencesFile(Context context, String name) {
		this(context, name, Context.MODE_PRIVATE);
	}

	public SharedPreferencesFile(Context context, String name, int mode) {
		mSP = context.getSharedPreferences(name, mode);
	}

	public void putInt(String key, int value) {
		mSP.edit().putInt(key, value).commit();
	}

	public void putLong(String key, long value) {
		mSP.edit().putLong(key, value).commit();
	}

	public void putBoolean(String key, boolean value) {
		mSP.edit().putBoolean(key, value).commit();
	}

	public void putString(String key, String value) {
		mSP.edit().putString(key, value).commit();
	}

	public void putFloat(String key, float value) {
		mSP.edit().putFloat(key, value).commit();
	}

	public int getInt(String key, int defaultValue) {
		return mSP.getInt(key, defaultValue);
	}

	public long getLong(String key, long defaultValue) {
		return mSP.getLong(key, defaultValue);
	}

	public String getString(String key, String defaultValue) {
		return mSP.getString(key, defaultValue);
	}

	public boolean getBoolean(String key, boolean defaultValue) {
		return mSP.getBoolean(key, defaultValue);
	}

	public float getFloat(String key, float defaultValue) {
		return mSP.getFloat(key, defaultValue);
	}

	/**
	 * Reports whether the key exists, which tells a stored value equal to the default apart from a
	 * missing one.
	 */
	public boolean isContainKey(String key) {
		return mSP.contains(key);
	}

	public void remove(String key) {
		mSP.edit().remove(key).commit();
	}

}
