package com.mapbox.mapboxsdk.annotations;

/**
 * Stand-in for the Mapbox SDK's Icon: a marker's picture, which nothing draws here.
 */
public class Icon {
}
