/*
 * Stand-in for the Flutter engine's activity binding implementation: the activity a plugin is
 * attached to.
 */
package unnamed;

import android.app.Activity;

public final class ActivityBindingImpl implements ActivityPluginBinding {
    public final Activity activity;

    public ActivityBindingImpl(Activity activity) {
        this.activity = activity;
    }
}
