/*
 * Recursive file helpers: creating a directory path, summing the bytes under a path, formatting
 * bytes as MB, and emptying a directory while keeping it.
 */
package com.zenbelor.guaiguai.utils;

import java.io.File;
import java.math.BigDecimal;
import java.math.RoundingMode;

/**
 * 文件和目录工具
 */
public class FileUtils {

	/** 创建目录（含上级目录），空路径不做处理 */
	public static void createDir(String path) {
		if (path == null || path.length() == 0) {
			return;
		}
		File dir = new File(path);
		if (!dir.exists()) {
			dir.mkdirs();
		}
	}

	/** 目录（或文件）的总字节数 */
	public static long calDirSize(File file) {
		// A null or missing path counts as 0 bytes.
		if (file == null || !file.exists()) {
			return 0;
		}
		if (file.isFile()) {
			return file.length();
		}
		long size = 0;
		File[] children = file.listFiles();
		// listFiles returns null when a directory cannot be listed; that directory then adds
		// nothing.
		if (children != null) {
			for (File child : children) {
				size += calDirSize(child);
			}
		}
		return size;
	}

	/** 字节数换算为MB，保留decimals位小数，如 "1.25MB" */
	public static String byteToUnit(long bytes, int decimals) {
		// Example: 1310720 bytes with decimals 2 gives 1310720 / 1048576 = 1.25, so "1.25MB";
		// rounding is half-up.
		BigDecimal mb = new BigDecimal(bytes).divide(new BigDecimal(1024 * 1024), decimals, RoundingMode.HALF_UP);
		return mb.toPlainString() + "MB";
	}

	/** 删除目录下的所有内容，目录本身保留 */
	public static void clearDir(String path) {
		if (path == null || path.length() == 0) {
			return;
		}
		File[] children = new File(path).listFiles();
		if (children != null) {
			for (File child : children) {
				if (child.isDirectory()) {
					// A subdirectory is emptied first because File.delete fails on a non-empty
					// directory.
					clearDir(child.getPath());
				}
				// Failed deletes are ignored; whatever could not be removed stays.
				child.delete();
			}
		}
	}
}
