/*
 * Abstract source of Views looked up by int index, with a readiness check.
 */
package unnamed;

import android.view.View;

public abstract class ViewSource {

    public abstract View getView(int index);

    public abstract boolean isReady();

}
