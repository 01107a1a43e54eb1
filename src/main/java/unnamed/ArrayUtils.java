package unnamed;

public abstract class ArrayUtils {


    /**
     * fromIndex 2 with length 3 prints array[2] to array[4]. The owner prints as
     * "(this Collection)" so a self-containing collection does not recurse.
     */
    public static final String arrayToString(Object[] array, int fromIndex, int length, OwnerCollection owner) {
        StringBuilder sb = new StringBuilder(3 * length + 2);
        sb.append("[");
        for (int i = 0; i < length; i++) {
            if (i > 0) {
                sb.append(", ");
            }
            Object e = array[fromIndex + i];
            if (e == owner) {
                sb.append("(this Collection)");
            } else {
                sb.append(e);
            }
        }
        sb.append("]");
        return sb.toString();
    }

    /**
     * Clears from fromIndex inclusive to toIndex exclusive.
     */
    public static final void fillWithNull(Object[] array, int fromIndex, int toIndex) {
        for (int j = fromIndex; j < toIndex; j++) {
            array[j] = null;
        }
    }


}
