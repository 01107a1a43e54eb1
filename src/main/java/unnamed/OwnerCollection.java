package unnamed;

/** The collection that owns an array; ArrayUtils only compares it by identity. */
public interface OwnerCollection {
}
