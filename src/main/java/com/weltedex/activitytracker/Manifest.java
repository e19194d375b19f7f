/*
 * Holds one permission name constant, for cloud-to-device messaging, as a string.
 */
package com.weltedex.activitytracker;

public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE="com.weltedex.activitytrackerqa.permission.C2D_MESSAGE";
    }
}
