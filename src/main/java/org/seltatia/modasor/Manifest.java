/*
 * Exposes the app's C2D_MESSAGE permission name as a constant string.
 */
package org.seltatia.modasor;

public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE="org.seltatia.modasor.permission.C2D_MESSAGE";
    }
}
