/*
 * Holds the package's C2D_MESSAGE permission name as a constant.
 */
package sydavo.adtechanz;

public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE="sydavo.adtechanz.gcm.permission.C2D_MESSAGE";
    }
}
