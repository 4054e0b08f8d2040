/*
 * Checks GeoCoordinateTransforUtil on zone coordinates to longitude and latitude and back, on a
 * zone polygon given as WKT, on WKT parsing from many threads at once, and on zone numbers mapped
 * to spatial reference codes.
 */
package com.tallera.zrzy.gis;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.vividsolutions.jts.geom.Coordinate;
import com.vividsolutions.jts.geom.Geometry;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

import org.junit.jupiter.api.Test;

class GeoCoordinateTransforUtilTest {

    @Test
    void zonePointToCgcs2000AndBack() {
        // An easting of 39500000 carries zone 39 and the 500000 m false easting. The point
        // therefore sits on the zone's central meridian, 39 × 3 = 117 degrees, and the longitude
        // is exactly 117.
        String[] lonLat = GeoCoordinateTransforUtil.buildGeomPoint("39500000", "3000000", "39");
        assertEquals(117.0, Double.parseDouble(lonLat[0]));
        assertEquals(27.1116, Double.parseDouble(lonLat[1]), 1e-4);
        String[] xy = GeoCoordinateTransforUtil.buildGeomPointReverse(lonLat[0], lonLat[1], "39");
        assertEquals(39500000, Double.parseDouble(xy[0]), 0.01);
        assertEquals(3000000, Double.parseDouble(xy[1]), 0.01);
    }

    @Test
    void zonePolygonToCgcs2000() {
        // The ring repeats its first point, so four coordinates come back. Moving 1000 m east at
        // about 27 degrees north adds roughly 0.0101 degrees of longitude.
        String wkt = GeoCoordinateTransforUtil.buildGeom("POLYGON ((39500000 3000000, 39501000 3000000, 39501000 3001000, 39500000 3000000))", "39");
        Coordinate[] coordinates = GeoCoordinateTransforUtil.buildGeom(wkt).getCoordinates();
        assertEquals(4, coordinates.length);
        assertEquals(117.0, coordinates[0].x, 1e-7);
        assertEquals(117.0101, coordinates[1].x, 1e-4);
        assertEquals(27.1206, coordinates[2].y, 1e-4);
    }

    @Test
    void wktParsedFromSeveralThreads() throws Exception {
        ExecutorService pool = Executors.newFixedThreadPool(4);
        List<Future<Geometry>> parsed = new ArrayList<>();
        // 2000 points are parsed on four threads, and the results are checked in submission order,
        // so each future must hold its own point.
        for (int i = 0; i < 2000; i++) {
            String wkt = "POINT (" + i + " " + i + ")";
            parsed.add(pool.submit(() -> GeoCoordinateTransforUtil.buildGeom(wkt)));
        }
        pool.shutdown();
        for (int i = 0; i < parsed.size(); i++) {
            assertEquals("POINT (" + i + " " + i + ")", String.valueOf(parsed.get(i).get()));
        }
    }

    @Test
    void wkidByZone() {
        assertEquals(4527, GeoCoordinateTransforUtil.GetWkidByDh("2000", "", "39"));
        assertEquals(4498, GeoCoordinateTransforUtil.GetWkidByDh("2000", "", "20"));
        assertEquals(2415, GeoCoordinateTransforUtil.GetWkidByDh("54", "", "39"));
        assertEquals(21420, GeoCoordinateTransforUtil.GetWkidByDh("54", "", "20"));
        assertEquals(-1, GeoCoordinateTransforUtil.GetWkidByDh("2000", "", "12"));
    }
}
