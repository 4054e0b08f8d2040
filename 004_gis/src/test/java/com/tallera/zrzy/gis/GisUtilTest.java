/*
 * Before each test, writes two GeoJSON squares to a shapefile in a fresh temporary folder. Each
 * test then reads them back one way: to a GeoJSON file, from a zip holding the shapefile inside a
 * folder, or from a folder search that also reports the projection name.
 */
package com.tallera.zrzy.gis;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Two EPSG:3857 squares, ids p1 and p2, around 117E 27N, written as a WGS84 shapefile.
 */
class GisUtilTest {
    /**
     * %<s repeats the previous argument, so the three %s values give the lower y, the upper y and
     * the lower y again. With 3123471.75 and 3124721.17, the ring closes on its first point, and x
     * 13024380.42 is 117 degrees east in EPSG:3857.
     */
    static final String SQUARE = "{\"type\":\"Feature\",\"id\":\"p%d\",\"properties\":{},\"geometry\":{\"type\":\"Polygon\",\"coordinates\":"
            + "[[[13024380.42,%s],[13025493.62,%<s],[13025493.62,%s],[13024380.42,%<s],[13024380.42,%s]]]}}";

    @TempDir
    File dir;
    File shp;

    @BeforeEach
    void writeShapefile() {
        String json = "{\"type\":\"FeatureCollection\",\"features\":[" + String.format(SQUARE, 1, "3123471.75", "3124721.17", "3123471.75")
                + "," + String.format(SQUARE, 2, "3124721.17", "3125970.77", "3124721.17") + "]}";
        // Nothing here creates the layer folder before geojson2Shape writes into it.
        shp = new File(dir, "layer/parcels.shp");
        GisUtil.geojson2Shape(new ByteArrayInputStream(json.getBytes(StandardCharsets.UTF_8)), shp.getPath());
    }

    @Test
    void geojsonToShapeAndBack() throws Exception {
        File json = new File(dir, "parcels.json");
        GisUtil.shape2Geojson(shp.getPath(), json.getPath());
        JSONArray features = JSON.parseObject(Files.readString(json.toPath())).getJSONArray("features");
        assertEquals(2, features.size());
        for (int i = 0; i < 2; i++) {
            JSONObject feature = features.getJSONObject(i);
            assertEquals("p" + (i + 1), feature.getJSONObject("properties").getString("id"));
            // Three array levels are needed to reach the first point, so the geometry is nested
            // like a MultiPolygon, one level deeper than a Polygon.
            JSONArray corner = feature.getJSONObject("geometry").getJSONArray("coordinates").getJSONArray(0).getJSONArray(0).getJSONArray(0);
            assertEquals(117.0, corner.getDoubleValue(0), 1e-4);
            // The second square starts at the first one's top, 3124721.17, which is expected back
            // as 27.01 degrees north.
            assertEquals(27.0 + i * 0.01, corner.getDoubleValue(1), 1e-4);
        }
    }

    @Test
    void zippedShapefileInFolder() throws Exception {
        File zip = new File(dir, "upload.zip");
        try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zip))) {
            for (File file : shp.getParentFile().listFiles()) {
                out.putNextEntry(new ZipEntry("layer/" + file.getName()));
                out.write(Files.readAllBytes(file.toPath()));
            }
        }
        List<Object> features = GisUtil.shape2Geojson(zip, new File(dir, "unzip").getPath(), "shp");
        assertEquals(2, features.size());
        // The feature id here is built from the shapefile name and the feature's position, not
        // from p2.
        assertEquals("parcels.2", ((JSONObject) features.get(1)).getString("id"));
    }

    @Test
    void folderShapefilesCarryPrjName() throws Exception {
        // dir holds only the layer folder, so both features come from a shapefile one level below
        // the folder searched.
        List<Map<String, Object>> features = GisUtil.shape2Geojson2(dir.getPath(), "shp");
        assertEquals(2, features.size());
        assertEquals("WGS 84", features.get(0).get("prj"));
    }
}
