/*
 * Provides a Continuation whose behaviour depends on state. State 0, used by COMPLETED, rejects
 * getContext and resumeWith with IllegalStateException and prints a completion message. Any other
 * state, such as 1 for DEFAULT, ignores resumes and reports EmptyCoroutineContext.
 */
package unnamed;

import kotlin.coroutines.Continuation;
import kotlin.coroutines.CoroutineContext;
import kotlin.coroutines.EmptyCoroutineContext;

public final class EmptyContinuation implements Continuation {
    /**
     * Selects the branch taken by every override and is fixed at construction.
     */
    public final int state;
    public static final EmptyContinuation COMPLETED = new EmptyContinuation(0);
    public static final EmptyContinuation DEFAULT = new EmptyContinuation(1);

    public EmptyContinuation(int state) {
        this.state = state;
    }

    private final void onResult(Object v) {
    }

    @Override
    public final CoroutineContext getContext() {
        switch (this.state) {
            case 0: throw new IllegalStateException("This continuation is already complete");
            default: return EmptyCoroutineContext.INSTANCE;
        }
    }

    @Override
    public final void resumeWith(Object result) {
        switch (this.state) {
            case 0: throw new IllegalStateException("This continuation is already complete");
            default: return;
        }
    }

    @Override
    public String toString() {
        switch (this.state) {
            case 0: return "This continuation is already complete";
            default: return super.toString();
        }
    }
}
