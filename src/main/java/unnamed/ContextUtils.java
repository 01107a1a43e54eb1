/*
 * Wraps createConfigurationContext so callers get a Context built for the given Configuration.
 */
package unnamed;

import android.content.Context;
import android.content.res.Configuration;

public abstract class ContextUtils {

    public static Context createConfigContext(ContextHolder context, Configuration configuration) {
        return context.createConfigurationContext(configuration);
    }

}
