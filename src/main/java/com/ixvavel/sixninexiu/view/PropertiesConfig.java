/*
 * Holds one lazily created Properties table for the process, loaded once from config.properties
 * when the instance is built. Reads come from memory only, and every setProperty rewrites the
 * whole file. getInstance and the get and set methods are synchronized, so calls from different
 * threads do not interleave.
 */
package com.ixvavel.sixninexiu.view;

import android.content.Context;

import com.ixvavel.sixninexiu.application.ZalvoTiaApplication;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Properties;

/**
 * A small key/value store kept as a properties file in the app's private files folder, so values
 * survive restarts. Every set writes the file at once.
 */
public class PropertiesConfig {

	private static final String FILE_NAME = "config.properties";
	private static PropertiesConfig instance;

	private final Properties properties = new Properties();
	private final File file;

	private PropertiesConfig(Context context) {
		// Without a context the file falls back to the JVM temp folder, so that construction does
		// not fail while the application context is not yet set.
		File dir = context != null ? context.getFilesDir() : new File(System.getProperty("java.io.tmpdir"));
		file = new File(dir, FILE_NAME);
		load();
	}

	public static synchronized PropertiesConfig getInstance() {
		if (instance == null) {
			instance = new PropertiesConfig(ZalvoTiaApplication.applicationContext);
		}
		return instance;
	}

	private void load() {
		// A missing file just means an empty store; the first set creates it.
		if (!file.exists()) {
			return;
		}
		InputStream in = null;
		try {
			in = new FileInputStream(file);
			properties.load(in);
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			close(in);
		}
	}

	private void save() {
		OutputStream out = null;
		try {
			File dir = file.getParentFile();
			if (dir != null && !dir.exists()) {
				dir.mkdirs();
			}
			// The whole table is written each time, replacing the file. A write error is only
			// logged, so the value stays in memory for this run but may be missing after a
			// restart.
			out = new FileOutputStream(file);
			properties.store(out, null);
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			close(out);
		}
	}

	private static void close(java.io.Closeable c) {
		if (c != null) {
			try {
				c.close();
			} catch (IOException ignored) {
			}
		}
	}

	/** The stored value, or null when the key was never set. */
	public synchronized String getProperty(String key) {
		return properties.getProperty(key);
	}

	public synchronized void setProperty(String key, String value) {
		// A null value removes the key, because Properties cannot hold nulls; getProperty then
		// returns null for it.
		if (value == null) {
			properties.remove(key);
		} else {
			properties.setProperty(key, value);
		}
		save();
	}
}
