package unnamed;

public abstract class TaskHolder {

    public TaskCallback callback;
    /** While set, a finishing run does not notify the listener. */
    public Object pending;
    public Listener listener;

    public abstract void start();

    public abstract void stop();

    public interface Listener {
        void onFinished();
    }
}
