/*
 * Measures and empties the app's internal cache directory and, when available, the external one;
 * sizes are summed recursively over files and formatted in units of 1024.
 */
package com.bm.dingdongteacher.utils;

import android.content.Context;

import java.io.File;
import java.math.BigDecimal;
import java.math.RoundingMode;

/**
 * 缓存大小统计与清除（内部缓存目录 + 外部缓存目录）
 */
public class DataCleanManager {

	/**
	 * 缓存总大小，如 "0K"、"12.5K"、"1.2M"；没有缓存时正好是 "0K"
	 */
	public static String getTotalCacheSize(Context context) throws Exception {
		long cacheSize = getFolderSize(context.getCacheDir());
		File externalCacheDir = context.getExternalCacheDir();
		// getExternalCacheDir returns null when external storage is unavailable, and then only the
		// internal cache counts.
		if (externalCacheDir != null) {
			cacheSize += getFolderSize(externalCacheDir);
		}
		return getFormatSize(cacheSize);
	}

	/**
	 * 清除内部和外部缓存目录中的内容
	 */
	public static void clearAllCache(Context context) {
		deleteContents(context.getCacheDir());
		File externalCacheDir = context.getExternalCacheDir();
		if (externalCacheDir != null) {
			deleteContents(externalCacheDir);
		}
	}

	private static void deleteContents(File dir) {
		if (dir == null || !dir.isDirectory()) {
			return;
		}
		File[] children = dir.listFiles();
		if (children == null) {
			return;
		}
		for (File child : children) {
			if (child.isDirectory()) {
				// Children are emptied first because File.delete fails on a non-empty directory.
				deleteContents(child);
			}
			child.delete();
		}
	}

	private static long getFolderSize(File file) {
		if (file == null || !file.exists()) {
			return 0;
		}
		// A plain file adds its length; a directory adds up its children recursively.
		if (!file.isDirectory()) {
			return file.length();
		}
		long size = 0;
		File[] children = file.listFiles();
		if (children != null) {
			for (File child : children) {
				size += getFolderSize(child);
			}
		}
		return size;
	}

	/**
	 * 按K、M、G、T显示，保留一位小数；不为0的大小至少显示为0.1K
	 */
	private static String getFormatSize(long size) {
		if (size <= 0) {
			return "0K";
		}
		// Division by 1024 always terminates, so divide without a scale does not throw; e.g.
		// 1,572,864 bytes gives 1536K, then 1.5M.
		BigDecimal value = new BigDecimal(size).divide(new BigDecimal(1024));
		String[] units = {"K", "M", "G", "T"};
		int unit = 0;
		while (value.compareTo(new BigDecimal(1024)) >= 0 && unit < units.length - 1) {
			value = value.divide(new BigDecimal(1024));
			unit++;
		}
		// Rounding up to one decimal makes 100 bytes (0.0977K) show as "0.1K"; 2048 bytes gives
		// 2.0, which strips to "2K", and toPlainString turns 10 into "10" rather than "1E+1".
		return value.setScale(1, RoundingMode.UP).stripTrailingZeros().toPlainString() + units[unit];
	}
}
