/*
 * Runs a static initializer that builds a synthetic stack frame named after CoroutineFrameSource
 * and resolves two class names. Each name lookup falls back to a fixed string when it throws. All
 * results are held in local variables of the initializer.
 */
package unnamed;

import kotlin.Result;

public abstract class CoroutineNames {

    public static final int DEFAULT_LEVEL = 0;

    static {

        final Exception e = new Exception();
        final String artificialFrameClassName = "_COROUTINE." + CoroutineFrameSource.class.getSimpleName();
        // Element 0 of a freshly created exception's trace is the initializer itself, so the
        // synthetic frame copies this class's file name and line number.
        final StackTraceElement canonicalFrame = (e.getStackTrace())[0];
        final StackTraceElement artificialFrame = new StackTraceElement(artificialFrameClassName,
                "_",
                canonicalFrame.getFileName(),
                canonicalFrame.getLineNumber());
        Object result = null;
        String baseContinuationImplClass;
        // A thrown Throwable is boxed as Result.Failure, so the instanceof check below picks the
        // fixed fallback name instead of casting a failure to String.
        try {
            result = ContinuationImplBase.class.getCanonicalName();
        } catch (Throwable failure) {
            result = new Result.Failure(failure);
        }
        if (result instanceof Result.Failure) {
            baseContinuationImplClass = "kotlin.coroutines.jvm.internal.BaseContinuationImpl";
        } else {
            baseContinuationImplClass = (String) result;
        }
        Object recoveryResult = null;
        String stackTraceRecoveryClass;
        try {
            recoveryResult = CoroutineNames.class.getCanonicalName();
        } catch (Throwable failure) {
            recoveryResult = new Result.Failure(failure);
        }
        if (recoveryResult instanceof Result.Failure) {
            stackTraceRecoveryClass = "kotlinx.coroutines.internal.StackTraceRecoveryKt";
        } else {
            stackTraceRecoveryClass = (String) recoveryResult;
        }

    }


}
