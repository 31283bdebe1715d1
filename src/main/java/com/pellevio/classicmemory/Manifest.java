/*
 * Defines the app's cloud-message permission name as a constant.
 */
package com.pellevio.classicmemory;

public final class Manifest {
    public static final class permission {
        public static final java.lang.String C2D_MESSAGE="com.pellevio.classicmemory.permission.C2D_MESSAGE";
    }
}
