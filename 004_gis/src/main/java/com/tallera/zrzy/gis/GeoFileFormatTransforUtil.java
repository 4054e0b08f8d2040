/*
 * Holds a helper that finds the character set a shapefile's text fields use.
 */
package com.tallera.zrzy.gis;

import cn.hutool.core.io.FileUtil;
import cn.hutool.core.util.CharsetUtil;

import java.io.File;
import java.nio.charset.Charset;

/**
 * 地理文件格式转换工具基类
 */
public class GeoFileFormatTransforUtil {

	/**
	 * 读取shp文件同名cpg文件中的编码
	 * @param shpPath shp文件路径
	 * @return cpg文件中的编码，没有cpg文件或编码不可识别时为GBK
	 */
	public static Charset readCharSetFromCpg(String shpPath) {
		try {
			// For example, "a/b.shp" gives "a/b.cpg". A path with no dot, a missing file or an
			// unknown charset name all fall to GBK, and trim drops a trailing newline.
			File cpg = new File(shpPath.substring(0, shpPath.lastIndexOf(".")) + ".cpg");
			return Charset.forName(FileUtil.readUtf8String(cpg).trim());
		} catch (Exception e) {
			return CharsetUtil.CHARSET_GBK;
		}
	}
}
