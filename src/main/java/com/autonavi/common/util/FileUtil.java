/*
 * Makes sure the engine's working directory exists under the system temp folder, and returns its
 * path or null.
 */
package com.autonavi.common.util;

import java.io.File;

/**
 * 文件工具
 */
public class FileUtil {

	/**
	 * 创建导航引擎的工作目录（java.io.tmpdir 下的 autonavi/tbt；Android 上即应用的缓存目录）
	 * @return 目录的绝对路径；目录无法创建时返回 null
	 */
	public static String createDir() {
		File dir = new File(System.getProperty("java.io.tmpdir"), "autonavi" + File.separator + "tbt");
		// An existing directory is reused, and mkdirs also creates any missing parents.
		if (!dir.isDirectory() && !dir.mkdirs()) {
			return null;
		}
		return dir.getAbsolutePath();
	}
}
