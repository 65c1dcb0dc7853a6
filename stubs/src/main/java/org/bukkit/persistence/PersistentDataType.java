// Stand-in for the Bukkit API (no registry serves it): only the members SurfEvents calls.
package org.bukkit.persistence;

public interface PersistentDataType<P, C> {
    Class<P> getPrimitiveType();
    P toPrimitive(C complex);
    C fromPrimitive(P primitive);

    PersistentDataType<String, String> STRING = new PrimitivePersistentDataType<>(String.class);

    class PrimitivePersistentDataType<P> implements PersistentDataType<P, P> {
        private final Class<P> type;
        PrimitivePersistentDataType(Class<P> type) { this.type = type; }
        public Class<P> getPrimitiveType() { return type; }
        public P toPrimitive(P complex) { return complex; }
        public P fromPrimitive(P primitive) { return primitive; }
    }
}
