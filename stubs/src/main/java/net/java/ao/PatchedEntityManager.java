package net.java.ao;

import net.java.ao.cache.RelationsCache;

/**
 * Host stand-in: the ActiveObjects entity manager. Lives in net.java.ao (split package, plain classpath only) to override the package-private
 * getRelationsCache(). 0.8.2's RAMRelationsCache is not invalidated when a child's FK goes from
 * NULL to a parent, so @OneToMany getters go stale; this never caches relation results.
 */
public class PatchedEntityManager extends EntityManager {
    private static final RelationsCache NONE = new RelationsCache() {
        public void flush() {}
        public void put(RawEntity<?> from, RawEntity<?>[] through, Class<? extends RawEntity<?>> throughType, RawEntity<?>[] to, Class<? extends RawEntity<?>> toType, String[] fields) {}
        public <T extends RawEntity<?>> T[] get(RawEntity<?> from, Class<T> toType, Class<? extends RawEntity<?>> throughType, String[] fields) { return null; }
        public void remove(Class<? extends RawEntity<?>>... types) {}
        public void remove(RawEntity<?> entity, String[] fields) {}
    };
    public PatchedEntityManager(DatabaseProvider provider) { super(provider); }
    @Override RelationsCache getRelationsCache() { return NONE; }
}
