/*
 * Supplies the app's private preferences file as a Function0, the provider type that Lazy takes.
 */
package unnamed;

import android.content.Context;

import com.syrono.accessible_pdf_app.MainActivity;

import kotlin.jvm.functions.Function0;

/**
 * Kind 11 opens the app's private preferences, the file SharedPreferencesPlugin opens too.
 */
public final class PrefsProvider implements Function0<Object> {

    public final int kind;
    public final MainActivity activity;

    public PrefsProvider(int kind, MainActivity activity) {
        this.kind = kind;
        this.activity = activity;
    }

    @Override
    public final Object invoke() {
        // Each call asks the activity again. For package a.b it opens a.b_preferences in private
        // mode.
        return this.activity.getSharedPreferences(this.activity.getPackageName() + "_preferences", Context.MODE_PRIVATE);
    }

}
