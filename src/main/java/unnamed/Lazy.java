package unnamed;

import kotlin.LazyKt;
import kotlin.jvm.functions.Function0;

/**
 * The provider runs on the first getValue; later calls return the same value.
 */
public final class Lazy {

    private final kotlin.Lazy<?> value;

    public Lazy(Function0<?> provider) {
        this.value = LazyKt.lazy(provider);
    }

    public final Object getValue() {
        return this.value.getValue();
    }

}
