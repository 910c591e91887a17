/*
 * Holds the permission name LoginActivity requires of broadcast senders.
 */
package com.calririo.connect.mobile;

public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE = "com.calririo.connect.mobile.permission.C2D_MESSAGE";
    }
}
