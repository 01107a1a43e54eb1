/*
 * Runs one of three actions on a TaskHolder, chosen by kind: 0 starts it, 1 stops it, and any
 * other value finishes its callback and clears pending.
 */
package unnamed;

public final class RunnableTask implements Runnable {

    public final TaskHolder owner;
    public final int kind;

    public RunnableTask(TaskHolder owner, int kind) {
        this.kind = kind;
        this.owner = owner;
    }

    @Override
    public final void run() {
        switch (this.kind) {
            case 0:
                owner.start();
                return;
            case 1:
                owner.stop();
                return;
            default:
                // finishes the callback and notifies the listener unless something is pending
                TaskCallback callback = owner.callback;
                if (callback != null) {
                    callback.finish();
                }
                if (owner.pending == null) {
                    owner.listener.onFinished();
                }
                // Cleared after the check either way, so a following run of this kind notifies
                // unless pending is set again.
                owner.pending = null;
                return;
        }
    }

}
