package com.zendenia.geolocatetracking;

/**
 *
 * Manifest is added to give the permission level
 */

public final class Manifest {

    public static final class permission {
        public static final String C2D_MESSAGE=
                "com.zendenia.geolocatetracking.permission.C2D_MESSAGE";
    }
}
