/*
 * Loads theme and sticker data through a Decoder that turns a relative path into an InputStream,
 * either from the app's internal files directory or from the bundled assets. readFileContents
 * reads a whole stream into a String, which readJSONObject and readJSONArray then parse, while
 * readDrawable decodes a stream straight into a Drawable. The class also maps the screen density
 * to a bucket name and deletes a directory tree.
 */
package com.dramerio.redrawkeyboard.utils;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;

import com.dramerio.redrawkeyboard.app.main.store.themes.online.ThemesAdapterOnline;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ThemeUtils {

	public interface Decoder {
		public InputStream getInputStream(Context context, String path) throws IOException;
	}

	public static class FileDecoder implements Decoder {
		public static String getPath(String packName, String themeName) {
			// Builds a relative path such as "themes/p/t" for pack "p" and theme "t";
			// getInputStream resolves it under the internal files directory.
			return "themes" + File.separatorChar + packName + File.separatorChar + themeName;
		}

		@Override
		public InputStream getInputStream(Context context, String path) throws FileNotFoundException {
			return new FileInputStream(context.getFilesDir().toString() + "/" + path);
		}
	}

	/**
	 * Reuses FileDecoder's lookup under the files directory, but builds paths under "stickers" and
	 * logs the full path before opening it.
	 */
	public static class StickerDecoder extends FileDecoder{
		public static String getPath(String packName, String themeName) {
			return "stickers" + File.separatorChar + packName + File.separatorChar + themeName;
		}

		@Override
		public InputStream getInputStream(Context context, String path) throws FileNotFoundException {
			Log.d("TAG","sticker path "+ context.getFilesDir().toString() + "/" + path);
			return new FileInputStream(context.getFilesDir().toString() + "/" + path);

		}
	}

	public static class AssetsDecoder implements Decoder {
		public static String getPath(String packName, String themeName) {
			return "themes" + File.separatorChar + packName + File.separatorChar + themeName;
		}

		@Override
		public InputStream getInputStream(Context context, String path) throws IOException {
			// The same "themes/..." path as FileDecoder, but resolved against the APK assets
			// instead of the files directory.
			return context.getAssets().open(path);
		}
	}

	public static JSONObject readJSONObject(Context context, ThemeUtils.Decoder decoder, String path) throws JSONException {
		// A null path gives null rather than an exception, so callers must check for null.
		if (path == null) {
			return null;
		}

		String fileContents = readFileContents(context, decoder, path);
		// readFileContents returns null on an I/O error or a short read, so a missing or
		// unreadable file surfaces here as a JSONException.
		if (fileContents == null || fileContents.equals("")) {
			throw new JSONException("File is corrupt or doesn't exist, will not load pack: " + fileContents);
		}

		return new JSONObject(fileContents);
	}

	public static JSONArray readJSONArray(Context context, ThemeUtils.Decoder decoder, String path) throws JSONException {
		if (path == null) {
			return null;
		}

		String fileContents = readFileContents(context, decoder, path);
		if (fileContents == null || fileContents.equals("")) {
			throw new JSONException("File is corrupt or doesn't exist: " + fileContents);
		}

		return new JSONArray(fileContents);
	}

	public static String readFileContents(Context context, ThemeUtils.Decoder decoder, String path) {
		InputStream inputStream = null;
		try {
			inputStream = decoder.getInputStream(context, path);
			// The buffer is sized from available(); if the single read returns fewer bytes than
			// that, the contents count as unreadable and null is returned.
			int size = inputStream.available();
			byte[] buffer = new byte[size];
			int read = inputStream.read(buffer);

			if (read != size) {
				return null;
			} else {
				// Bytes are decoded with the platform default charset.
				return new String(buffer);
			}
		} catch (IOException e) {
			// I/O errors are not rethrown; the method falls through to return null.
			e.printStackTrace();
		} finally {
			if (inputStream != null) {
				try {
					inputStream.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		return null;
	}

	public static Drawable readDrawable(Context context, ThemeUtils.Decoder decoder, String path)
			throws IOException {
		InputStream inputStream = null;
		try {
			inputStream = decoder.getInputStream(context, path);
			TypedValue value = new TypedValue();
			// DENSITY_NONE makes the Drawable take the image at its pixel size, with no scaling
			// for screen density.
			value.density = TypedValue.DENSITY_NONE;
			return Drawable.createFromResourceStream(context.getResources(), value, inputStream, null);
		} finally {
			if (inputStream != null) {
				inputStream.close();
			}
		}
	}

	public static String getDensityString(Context context) {
		String densityBucket;
		switch (context.getResources().getDisplayMetrics().densityDpi) {
			case DisplayMetrics.DENSITY_LOW:
				densityBucket = "ldpi";
				break;
			case DisplayMetrics.DENSITY_MEDIUM:
				densityBucket = "mdpi";
				break;
			case DisplayMetrics.DENSITY_HIGH:
				densityBucket = "hdpi";
				break;
			case DisplayMetrics.DENSITY_XHIGH:
				densityBucket = "xhdpi";
				break;
			case DisplayMetrics.DENSITY_XXXHIGH:
				densityBucket = "xxxhdpi";
				break;
			// Any dpi not matched exactly above, such as 420 or 480, falls into "xxhdpi".
			default:
				densityBucket = "xxhdpi";
				break;
		}
		return densityBucket;

	}

	/**
	 * Deletes children before their directory, because File.delete fails on a non-empty directory.
	 * A missing path is a no-op, and failed deletes are ignored.
	 */
	public static void recursiveDelete(File path) {
		if (!path.exists()) return;

		if (path.isDirectory()) {
			File[] files = path.listFiles();
			if (files != null) {
				for (File child: files) {
					if (child.isDirectory()) {
						recursiveDelete(child);
					} else {
						if (child.exists()) {
							child.delete();
						}
					}
				}
			}

			path.delete();
		} else {
			if (path.exists()) {
				path.delete();
			}
		}
	}

	/**
	 * Returns the same list unchanged; the loop only reads isLocked on each item until it reaches
	 * the first unlocked one.
	 */
	public static List<ThemesAdapterOnline.OnlineStoreItem> setLockedThemes(List<ThemesAdapterOnline.OnlineStoreItem> list) {
		for (ThemesAdapterOnline.OnlineStoreItem x: list) {
			if (!x.getThemeInfo().isLocked) {
				break;
			}
		}
		return list;
	}
}
