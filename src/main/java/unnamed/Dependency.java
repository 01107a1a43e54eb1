package unnamed;

public final class Dependency {

    public final Class<?> interfaceClass;
    /** 2 for a set dependency. */
    public final int type;
    /** 0 for a direct injection. */
    public final int injection;

    public Dependency(Class<?> interfaceClass, int type, int injection) {
        this.interfaceClass = interfaceClass;
        this.type = type;
        this.injection = injection;
    }
}
