/*
 * Declares the C2D_MESSAGE permission name as a string constant under a nested permission class.
 */
package quarozo.google.httpssites.taxicamer;

public final class Manifest {
  public static final class permission {
    public static final String C2D_MESSAGE="quarozo.google.httpssites.taxicamer.permission.C2D_MESSAGE";
  }
}
