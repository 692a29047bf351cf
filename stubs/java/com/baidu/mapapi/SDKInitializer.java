package com.baidu.mapapi;

/**
 * Stand-in for the Baidu map SDK (not available from any registry): holds the coordinate system
 * the app works in.
 */
public class SDKInitializer {

    private static CoordType coordType = CoordType.BD09LL;

    public static void setCoordType(CoordType type) {
        coordType = type;
    }
}
