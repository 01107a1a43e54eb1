package unnamed;

/** Only its name is used, for an artificial stack frame. */
public final class CoroutineFrameSource {
}
