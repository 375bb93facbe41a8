/*
 * Stand-in for the AstroLib astronomy library (com.mhuss.AstroLib), which no package registry
 * serves: the members this program calls.
 */
package com.mhuss.AstroLib;

/**
 * An observing site: latitude, longitude and time zone offset in hours.
 */
public class ObsInfo {

    private final Latitude latitude;
    private final Longitude longitude;
    private final int timeZone;

    public ObsInfo(Latitude latitude, Longitude longitude) {
        this(latitude, longitude, 0);
    }

    public ObsInfo(Latitude latitude, Longitude longitude, int timeZone) {
        this.latitude = latitude;
        this.longitude = longitude;
        this.timeZone = timeZone;
    }

    Latitude latitude() {
        return latitude;
    }

    Longitude longitude() {
        return longitude;
    }

    int timeZone() {
        return timeZone;
    }
}
