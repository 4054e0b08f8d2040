/*
 * Converts geometries between CGCS2000 Gauss-Kruger zone projections and EPSG:4490
 * longitude/latitude using GeoTools. Each public method takes WKT text or an x/y pair, parses it
 * with the per-thread WKTReader or builds a point with the shared GeometryFactory, maps the zone
 * number to an EPSG code through GetWkidByDh with the reference fixed to "2000", and transforms
 * with zone2Lonlat or lonlat2Zone. The transformed geometry is rounded in place to 7 decimals by
 * geometryApply and returned as WKT or as coordinate strings. The parse and transform helpers log
 * failures and give null instead of throwing.
 */
package com.tallera.zrzy.gis;

import cn.hutool.core.lang.Console;

import com.vividsolutions.jts.geom.Coordinate;
import com.vividsolutions.jts.geom.CoordinateFilter;
import com.vividsolutions.jts.geom.Geometry;
import com.vividsolutions.jts.geom.GeometryFactory;
import com.vividsolutions.jts.io.ParseException;
import com.vividsolutions.jts.io.WKTReader;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.Arrays;
import java.util.List;

import org.geotools.geometry.jts.JTS;
import org.geotools.referencing.CRS;
import org.opengis.referencing.crs.CoordinateReferenceSystem;
import org.opengis.referencing.operation.MathTransform;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 *
 * 图形坐标转换工具类
 *
 */
public class GeoCoordinateTransforUtil {
	private static final Logger LOG = LoggerFactory.getLogger(GeoCoordinateTransforUtil.class);

    /**
     * Zone numbers accepted for 3-degree zones, "25" to "45"; they are matched as exact strings,
     * so "039" or " 39" is not found.
     */
    private static String[] strArray3 = new String[]{"25","26","27","28","29","30","31","32","33","34","35","36","37","38","39","40","41","42","43","44","45"};

    private static List<String> _listDh3 = Arrays.asList(strArray3);

    /**
     * Zone numbers accepted for 6-degree zones, "13" to "23"; this range does not overlap the
     * 3-degree one, so a code belongs to at most one list.
     */
    private static String[] strArray6 = new String[]{"13","14","15","16","17","18","19","20","21","22","23"};

    private static List<String> _listDh6 = Arrays.asList(strArray6);

    /**
     * WKTReader keeps its tokenizer in a field, so each thread gets its own reader.
     */
    private static final ThreadLocal<WKTReader> reader = ThreadLocal.withInitial(WKTReader::new);

    private static final GeometryFactory factory = new GeometryFactory();

    /**
     * wkt格式转geometry对象
     * @param geomStr
     * @return  原始坐标系的 Geometry
     */
    public static  Geometry  buildGeom(String geomStr){
        Geometry geom = null;
        try {
            geom = reader.get().read(geomStr);

        } catch (ParseException e) {
            LOG.error(e.getMessage(),e);
        }

       // Stays null when the WKT does not parse; a parsed geometry keeps its source coordinates,
       // since no transform is applied.
       return geom;
    }

    /**
     * wkt格式 从对应带号的投影坐标系转换到 EPSG:4490
     * WKT格式转换
     * @param geomStr
     * @param code  源坐标系带号
     * @return  EPSG:4490 格式的wkt
     */
    public static String buildGeom(String geomStr,String code){
        Geometry geom = null;
        try {
            geom = reader.get().read(geomStr);

        } catch (ParseException e) {
            Console.error(e);
        }

        // An unlisted zone gives -1, so zone2Lonlat tries to decode "EPSG:-1", fails, and returns
        // null.
        int epsg = GetWkidByDh("2000","",code);
        Geometry regeo = zone2Lonlat(geom, epsg);

        // Rounding is applied to the transformed geometry, not to the parsed input.
        geometryApply(regeo);

        return regeo.toText();
    }
    /**
     * 名称: buildGeomReverse
     * 描述：wkt格式 投影到对应坐标系（2000转3度或6度带);
     */
    public static String buildGeomReverse(String geomStr,String code){
        Geometry geom = null;
        try {
            geom = reader.get().read(geomStr);

        } catch (ParseException e) {
            Console.error(e);
        }

        int epsg = GetWkidByDh("2000","",code);
        Geometry regeo = lonlat2Zone(geom,epsg);

        geometryApply(regeo);

        return regeo.toText();
    }

    /**
     * 对应投影 3度或6度带 转 2000 转换单点
     * @param x
     * @param y
     * @param code
     */
    public static String[] buildGeomPoint(String x,String y ,String code){
        // Throws NumberFormatException when x or y is not a number; no exception is caught
        // here.
        Coordinate c = new Coordinate(Double.parseDouble(x), Double.parseDouble(y));

        Geometry geom = factory.createPoint(c);
        int epsg = GetWkidByDh("2000","",code);
        Geometry regeo = zone2Lonlat(geom, epsg);

        geometryApply(regeo);

        String feature = regeo.toText();

        // WKT of a point reads "POINT (x y)"; the text between the parentheses is split on the
        // space, e.g. "POINT (117.1234567 39.7654321)" gives ["117.1234567", "39.7654321"].
        if (feature.startsWith("POINT")) {
            String xyStr = feature.substring(feature.indexOf("(") + 1, feature.indexOf(")"));
            return xyStr.split(" ");
        }
        // Fallback result is a two-element array holding nulls.
        return new String[2];
    }

    /**
     * 名称: buildGeomPointReverse
     * 描述：将点投影到指定3度或6度中去(2000转3或6)
     */
    public static String[] buildGeomPointReverse(String x,String y ,String code){
        Coordinate c = new Coordinate(Double.parseDouble(x), Double.parseDouble(y));

        Geometry geom = factory.createPoint(c);
        int epsg = GetWkidByDh("2000","",code);
        // Reverse direction: x and y are read as EPSG:4490 longitude and latitude and projected
        // into the zone's CRS, then parsed from the POINT text the same way.
        Geometry regeo = lonlat2Zone(geom, epsg);

        geometryApply(regeo);

        String feature = regeo.toText();

        if (feature.startsWith("POINT")) {
            String xyStr = feature.substring(feature.indexOf("(") + 1, feature.indexOf(")"));
            return xyStr.split(" ");
        }
        return new String[2];
    }

    /**
     * + 名称: GetWkidByDh
     * + 描述: 根据带号获取投影坐标系 wkid，未知带号返回 -1
     * + _CurSpatialReference （2000 或者 54）
     */
    public static int GetWkidByDh(String _CurSpatialReference, String _CurFD, String _CurDH)
    {
        // Integer.parseInt cannot fail here, because only strings found in the fixed lists reach
        // it.
        if (_listDh3.contains(_CurDH)) {
            // Example: zone "39" with "2000" gives 39 + 4488 = 4527 (CGCS2000); any other reference
            // gives 39 + 2376 = 2415 (Beijing 1954).
            if ("2000".equals(_CurSpatialReference))return Integer.parseInt(_CurDH) + 4488;else
            return Integer.parseInt(_CurDH) + 2376;
        } else if (_listDh6.contains(_CurDH)) {
            // Example: zone "20" with "2000" gives 20 + 4478 = 4498; otherwise 20 + 21400 = 21420.
            // _CurFD is never read.
            if ("2000".equals(_CurSpatialReference))return Integer.parseInt(_CurDH) + 4478;else
            return Integer.parseInt(_CurDH) + 21400;
        } else
            return -1;
    }

    /**
     * 坐标系转换
     * @param geom       原始图型
     * @param code       源坐标系代码
     * @return          EPSG:4490 的 Geometry
     */
    private static Geometry zone2Lonlat(Geometry geom, int code) {
        try {
            String epsg = "EPSG:" + code;
            // The true flag forces longitude-first (x then y) axis order, so WKT x/y map to
            // easting/northing and longitude/latitude without swapping.
            CoordinateReferenceSystem crsSource = CRS.decode(epsg, true);
            CoordinateReferenceSystem crsTarget = CRS.decode("EPSG:4490", true);
            // Lenient mode lets the transform be built even when no exact datum-shift method is
            // found, instead of throwing.
            MathTransform transform = CRS.findMathTransform(crsSource, crsTarget, true);
            // JTS.transform returns a new geometry; the argument is left unchanged.
            return JTS.transform(geom, transform);
        } catch (Exception e) {
            Console.error(e);
        }
        return null;
    }

    /**
     * Inverse of zone2Lonlat: EPSG:4490 longitude/latitude into the zone's projected CRS.
     */
    private static Geometry lonlat2Zone(Geometry geom, int code) {
        try {
            String epsg = "EPSG:" + code;
            // Same axis-order and lenient settings as zone2Lonlat, with source and target swapped.
            CoordinateReferenceSystem crsSource = CRS.decode("EPSG:4490", true);
            CoordinateReferenceSystem crsTarget = CRS.decode(epsg, true);
            MathTransform transform = CRS.findMathTransform(crsSource, crsTarget, true);
            return JTS.transform(geom, transform);
        } catch (Exception e) {
            Console.error(e);
        }
        return null;
    }

    /**
     * 坐标保留7位小数
     * @param regeo
     */
    private static void geometryApply(Geometry regeo) {
        regeo.apply(new CoordinateFilter() {
            @Override
            public void filter(Coordinate coord) {
                // Each ordinate is rounded half-up to 7 places from its exact binary value, e.g.
                // 117.12345678 becomes 117.1234568 (about a centimetre at degree scale); a NaN or
                // infinite ordinate makes the BigDecimal constructor throw NumberFormatException.
                coord.x = new BigDecimal(coord.x).setScale(7, RoundingMode.HALF_UP).doubleValue();
                coord.y = new BigDecimal(coord.y).setScale(7, RoundingMode.HALF_UP).doubleValue();

            }
        });
    }

}
