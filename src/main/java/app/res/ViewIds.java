/*
 * Holds one integer view identifier constant for other code to reference.
 */
package app.res;

public final class ViewIds {

  public static final int viewId = 2130968711;
}
