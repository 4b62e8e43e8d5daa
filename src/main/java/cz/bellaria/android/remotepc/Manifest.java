/*
 * Declares the app's custom C2D_MESSAGE permission name as a constant.
 */
package cz.bellaria.android.remotepc;

public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE="cz.bellaria.android.permission.C2D_MESSAGE";
    }
}
