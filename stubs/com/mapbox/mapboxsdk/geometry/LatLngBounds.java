package com.mapbox.mapboxsdk.geometry;

/**
 * Stand-in for the Mapbox SDK's LatLngBounds: the box around the points given to its Builder.
 */
public class LatLngBounds {

    public final double north;
    public final double south;
    public final double east;
    public final double west;

    LatLngBounds(double north, double south, double east, double west) {
        this.north = north;
        this.south = south;
        this.east = east;
        this.west = west;
    }

    public static class Builder {

        private double north = -90, south = 90, east = -180, west = 180;

        public Builder include(LatLng point) {
            north = Math.max(north, point.getLatitude());
            south = Math.min(south, point.getLatitude());
            east = Math.max(east, point.getLongitude());
            west = Math.min(west, point.getLongitude());
            return this;
        }

        /**
         * There is no check on the number of points here, unlike Mapbox, which throws for fewer
         * than two; with none, north stays -90 and south 90.
         */
        public LatLngBounds build() {
            return new LatLngBounds(north, south, east, west);
        }
    }
}
