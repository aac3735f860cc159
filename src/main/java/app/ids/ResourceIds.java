/*
 * Holds three consecutive int constants for other code to reference.
 */
package app.ids;

public final class ResourceIds {
  public static final int firstId = 2131099818;

  public static final int secondId = 2131099819;

  public static final int thirdId = 2131099820;
}
