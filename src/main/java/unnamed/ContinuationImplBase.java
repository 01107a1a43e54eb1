package unnamed;

/** Only its name is used. */
public final class ContinuationImplBase {
}
