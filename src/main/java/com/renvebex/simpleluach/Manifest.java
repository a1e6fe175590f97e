/*
 * Holds permission name strings as public constants, grouped in a nested permission class.
 */
package com.renvebex.simpleluach;

public final class Manifest {
    public Manifest() {
    }

    public static final class permission {
        public static final String ACCESS_FINE_LOCATION = "android.permission.ACCESS_FINE_LOCATION";
        public static final String C2D_MESSAGE = "com.renvebex.simpleluach.permission.C2D_MESSAGE";
        public static final String MAPS_RECEIVE = "com.renvebex.simpleluach.permission.MAPS_RECEIVE";
    }
}
