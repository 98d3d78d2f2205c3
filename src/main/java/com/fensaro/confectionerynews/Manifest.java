/*
 * Holds this package's own permission name strings as constants, grouped under the nested
 * Manifest.permission class.
 */
package com.fensaro.confectionerynews;

/** Permission helpers */
public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE = "com.fensaro.confectionerynews.permission.C2D_MESSAGE";
        public static final String A4S_SEND = "com.fensaro.confectionerynews.permission.A4S_SEND";
    }
}
