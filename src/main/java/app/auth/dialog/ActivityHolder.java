/*
 * Keeps a reference to one Activity, fixed when the holder is built.
 */
package app.auth.dialog;

import android.app.Activity;

public class ActivityHolder {
  private final Activity activity;

  public ActivityHolder(Activity activity) {
    this.activity = activity;
  }
}
