/*
 * Builds and parses the names that mark each stage of a log file: .logging while it is being
 * written, .txt once recovered, .zipping during compression and .zip when done. One FilenameFilter
 * per suffix lets a directory listing pick out a single stage. The parse methods read back the
 * number in front of the first underscore. They succeed only when that part of the name is all
 * digits.
 */
package com.zaltatro.fanxing.core.common.logger.file;

import android.text.TextUtils;

import java.io.File;
import java.io.FilenameFilter;

/**
 * Log file names utils 
 *
 */
public class LogFileNames {

	/**
	 * 构建写入文件的名称，  
	 * 格式: 原文件名去掉 .logging（8 个字符）_当前时间.txt
	 */
	public static final String buildTxtName(File file) {
		// Strips the 8-character ".logging" and appends the current millis, e.g. "123.logging"
		// becomes "123_<now>.txt". A name shorter than 8 characters makes substring throw.
		return file.getName().substring(0, file.getName().length() - 8) + "_" + System.currentTimeMillis() + ".txt";
	}

	/**
	 * 构建压缩中名称
	 * 格式：时间戳与当前时间之和 .zipping
	 */
	public static final String buildZippingName(long time) {
		// time and currentTimeMillis are added as longs before the string is joined, so time 5 at
		// millis 1000 gives "1005.zipping", a name with no underscore.
		return time + System.currentTimeMillis() + ".zipping";
	}
	
	/**
	 * 构建压缩完成的名称
	 * 格式：时间戳_当前时间.zip
	 */
	public static final String buildZipName(long time) {
		// Here the two values are joined by "_": time 5 at millis 1000 gives "5_1000.zip", which
		// parseZipTimestamp reads back as 5.
		return time  + "_" + System.currentTimeMillis() + ".zip";
	}
	
	/**
	 * 解析出文件名中 "_" 之前的时间戳，依赖于 {@link #buildTxtName(File)} ,此方法仅对执行了上一个构建文件名称的方法的文件名有效
	 * @return 解析失败时返回 null
	 */
	public static final Long parseLoggerTimestamp(File file) {
		try {
			// With no "_" in the name, indexOf returns -1 and substring throws. A non-numeric
			// prefix makes Long.valueOf throw. Both end in the catch, so the method returns null.
			return Long.valueOf(file.getName().substring(0, file.getName().indexOf("_")));
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}
	
	/**
	 * 解析出文件名中 "_" 之前的时间戳，依赖于 {@link #buildZipName(long)}, 此方法仅对执行了上一个构建文件名称的方法的文件名有效 
	 * @return 解析失败时返回 null
	 */
	public static final Long parseZipTimestamp(File file) {
		try {
			// Same parsing as parseLoggerTimestamp, so it accepts any name that starts with digits
			// followed by an underscore, whichever builder produced it.
			return Long.valueOf(file.getName().substring(0, file.getName().indexOf("_")));
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}
	
	/**
	 * log文件过滤,正在写入的log文件
	 */
	public static final FilenameFilter loggingFilter() {
		return new FilenameFilter() {
			
			@Override
			public boolean accept(File dir, String filename) {
				if (TextUtils.isEmpty(filename)) {
					return false;
				}
				return filename.endsWith(".logging");
			}

		};
	}
	
	/**
	 * log文件过滤, 非压缩中或压缩完成的文件
	 */
	public static final FilenameFilter txtFilter() {
		return new FilenameFilter() {
			
			@Override
			public boolean accept(File dir, String filename) {
				if (TextUtils.isEmpty(filename)) {
					return false;
				}
				return filename.endsWith(".txt");
			}
		};
	}
	

	/**
	 * log文件过滤, 压缩中的文件过滤
	 */
	public static final FilenameFilter zippingFilter() {
		return new FilenameFilter() {
			
			@Override
			public boolean accept(File dir, String filename) {
				if (TextUtils.isEmpty(filename)) {
					return false;
				}
				return filename.endsWith(".zipping");
			}
		};
	}
	
	/**
	 * log文件过滤, 压缩完成的文件过滤
	 */
	public static final FilenameFilter zipFilter() {
		return new FilenameFilter() {
			
			@Override
			public boolean accept(File dir, String filename) {
				if (TextUtils.isEmpty(filename)) {
					return false;
				}
				// A ".zipping" name does not end in ".zip", so this filter and zippingFilter never
				// select the same file.
				return filename.endsWith(".zip");
			}
		};
	}
}
