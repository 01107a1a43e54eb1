/*
 * Wraps a Payload as an Object and prints it as [Result: <Value: ...>].
 */
package unnamed;

public final class ResultWrapper {

    public final Object value;

    public ResultWrapper(Payload value) {
        this.value = value;
    }

    @Override
    public final String toString() {
        String value = "Value: " + this.value;
        return "[Result: <" + value + ">]";
    }
}
