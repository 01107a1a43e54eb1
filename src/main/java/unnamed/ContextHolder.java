/*
 * A context wrapper that hands every call to its base context.
 */
package unnamed;

import android.content.Context;
import android.content.ContextWrapper;

public class ContextHolder extends ContextWrapper {

    public ContextHolder(Context base) {
        super(base);
    }
}
