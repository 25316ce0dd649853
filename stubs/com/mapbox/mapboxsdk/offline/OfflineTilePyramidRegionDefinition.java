package com.mapbox.mapboxsdk.offline;

import com.mapbox.mapboxsdk.geometry.LatLngBounds;

/**
 * Stand-in for the Mapbox SDK's OfflineTilePyramidRegionDefinition: a box and a range of zoom
 * levels, which give the number of map tiles to download (the style and pixel ratio do not change it).
 */
public class OfflineTilePyramidRegionDefinition {

    private final LatLngBounds bounds;
    private final double minZoom;
    private final double maxZoom;

    public OfflineTilePyramidRegionDefinition(String styleURL, LatLngBounds bounds, double minZoom, double maxZoom, float pixelRatio) {
        this.bounds = bounds;
        this.minZoom = minZoom;
        this.maxZoom = maxZoom;
    }

    /** Tiles covering the bounds, summed over the whole zoom levels from minZoom to maxZoom. */
    long tileCount() {
        long count = 0;
        for (int z = (int) Math.ceil(minZoom); z <= (int) Math.floor(maxZoom); z++) {
            int n = 1 << z;
            long columns = tileX(bounds.east, n) - tileX(bounds.west, n) + 1;
            long rows = tileY(bounds.south, n) - tileY(bounds.north, n) + 1;
            count += columns * rows;
        }
        return count;
    }

    private static int tileX(double longitude, int n) {
        return clamp((int) Math.floor((longitude + 180) / 360 * n), n);
    }

    private static int tileY(double latitude, int n) {
        double rad = Math.toRadians(latitude);
        return clamp((int) Math.floor((1 - Math.log(Math.tan(rad) + 1 / Math.cos(rad)) / Math.PI) / 2 * n), n);
    }

    private static int clamp(int tile, int n) {
        return Math.max(0, Math.min(n - 1, tile));
    }
}
