package com.dalvadex.bpo.app.cache;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.nio.charset.StandardCharsets;

/**
 * 本地缓存: a small key/value store on disk, in the app's cache folder. Each value is a file that
 * starts with its expiry time; a value read after that time is deleted and reads as null.
 * Values saved without a time (or with a time of 0 or less) never expire.
 */
public class MyCache {

	private static MyCache instance;

	private File dir;

	private MyCache(File dir) {
		this.dir = dir;
		dir.mkdirs();
	}

	/**
	 * The app's cache.
	 */
	public static synchronized MyCache get(Context context) {
		if (instance == null) {
			instance = new MyCache(new File(context.getCacheDir(), "MyCache"));
		}
		return instance;
	}

	public void put(String key, String value) {
		put(key, value, 0);
	}

	/**
	 * Saves the text for saveTime seconds.
	 */
	public void put(String key, String value, int saveTime) {
		write(key, value.getBytes(StandardCharsets.UTF_8), saveTime);
	}

	/**
	 * Saves the JSON object for saveTime seconds.
	 */
	public void put(String key, JSONObject value, int saveTime) {
		put(key, value.toString(), saveTime);
	}

	public void put(String key, Bitmap value) {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		value.compress(Bitmap.CompressFormat.PNG, 100, out);
		write(key, out.toByteArray(), 0);
	}

	/**
	 * Saves the object for saveTime seconds.
	 */
	public void put(String key, Serializable value, int saveTime) {
		try {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			ObjectOutputStream oos = new ObjectOutputStream(out);
			oos.writeObject(value);
			oos.close();
			write(key, out.toByteArray(), saveTime);
		} catch (IOException e) {
		}
	}

	public String getAsString(String key) {
		byte[] data = read(key);
		return data == null ? null : new String(data, StandardCharsets.UTF_8);
	}

	public JSONObject getAsJSONObject(String key) {
		String text = getAsString(key);
		try {
			return text == null ? null : new JSONObject(text);
		} catch (JSONException e) {
			return null;
		}
	}

	public Bitmap getAsBitmap(String key) {
		byte[] data = read(key);
		return data == null ? null : BitmapFactory.decodeByteArray(data, 0, data.length);
	}

	public Object getAsObject(String key) {
		byte[] data = read(key);
		if (data == null) {
			return null;
		}
		try {
			ObjectInputStream ois = new ObjectInputStream(new ByteArrayInputStream(data));
			try {
				return ois.readObject();
			} finally {
				ois.close();
			}
		} catch (Exception e) {
			return null;
		}
	}

	public synchronized void remove(String key) {
		file(key).delete();
	}

	/**
	 * Deletes every value.
	 */
	public synchronized void clear() {
		File[] files = dir.listFiles();
		if (files != null) {
			for (File f : files) {
				f.delete();
			}
		}
	}

	private File file(String key) {
		return new File(dir, String.valueOf(key.hashCode()));
	}

	private synchronized void write(String key, byte[] data, int saveTime) {
		long deadline = saveTime > 0 ? System.currentTimeMillis() + saveTime * 1000L : 0;
		try {
			dir.mkdirs();
			DataOutputStream out = new DataOutputStream(new FileOutputStream(file(key)));
			try {
				out.writeLong(deadline);
				out.write(data);
			} finally {
				out.close();
			}
		} catch (IOException e) {
		}
	}

	/**
	 * The stored bytes, or null when there is no value or it has expired (it is then deleted).
	 */
	private synchronized byte[] read(String key) {
		File f = file(key);
		if (!f.exists()) {
			return null;
		}
		try {
			DataInputStream in = new DataInputStream(new FileInputStream(f));
			try {
				long deadline = in.readLong();
				if (deadline > 0 && System.currentTimeMillis() > deadline) {
					f.delete();
					return null;
				}
				byte[] data = new byte[(int) f.length() - 8];
				in.readFully(data);
				return data;
			} finally {
				in.close();
			}
		} catch (IOException e) {
			return null;
		}
	}
}
