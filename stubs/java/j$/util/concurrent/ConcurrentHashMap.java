/* Stand-in (stubs/) for j$.util.concurrent.ConcurrentHashMap, the name Android's core-library desugaring gives
   java.util.concurrent.ConcurrentHashMap; it is the JDK class under that name (all behaviour inherited). */
package j$.util.concurrent;

public class ConcurrentHashMap<K, V> extends java.util.concurrent.ConcurrentHashMap<K, V> {
    /**
     * Only this constructor is offered here, unlike the JDK class.
     */
    public ConcurrentHashMap(int initialCapacity, float loadFactor, int concurrencyLevel) {
        super(initialCapacity, loadFactor, concurrencyLevel);
    }
}
