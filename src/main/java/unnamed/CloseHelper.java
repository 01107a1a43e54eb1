package unnamed;

import java.io.Closeable;

import kotlin.io.CloseableKt;

public abstract class CloseHelper {

    /**
     * Closes closeable; a failure of close is added to cause as suppressed.
     */
    public static void closeWithSuppressed(Closeable closeable, Throwable cause) {
        CloseableKt.closeFinally(closeable, cause);
    }

}
