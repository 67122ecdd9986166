/*
 * Maps each throwable to a shared list of throwables, creating an empty two-slot Vector on first
 * request. Keys stored in the map are built with the reference queue, so entries whose references
 * the queue later hands back are purged on the next call.
 */
package com.google.android.gms.internal.gcm;

import j$.util.concurrent.ConcurrentHashMap;

import java.lang.ref.Reference;
import java.lang.ref.ReferenceQueue;
import java.util.List;
import java.util.Vector;

final class zzh {
    private final ConcurrentHashMap<zzi, List<Throwable>> zzdf = new ConcurrentHashMap<>(16, 0.75f, 10);
    private final ReferenceQueue<Throwable> zzdg = new ReferenceQueue<>();

    public final List<Throwable> zzd(Throwable exception, boolean reuse) {
        // drop entries whose throwables have been garbage collected
        Reference<? extends Throwable> key;
        // Purges stale entries before every lookup, so the map does not keep growing.
        while ((key = this.zzdg.poll()) != null) {
            this.zzdf.remove(key);
        }
        // The lookup key is built without the queue, so only stored keys are registered with it.
        zzi lookupKey = new zzi(exception, null);
        List<Throwable> suppressed = this.zzdf.get(lookupKey);
        if (suppressed != null) {
            return suppressed;
        }
        Vector<Throwable> newList = new Vector<>(2);
        // If two threads race here, putIfAbsent keeps the first list, and the losing thread
        // returns that list instead of its own.
        List<Throwable> existing = this.zzdf.putIfAbsent(new zzi(exception, this.zzdg), newList);
        if (existing == null) {
            return newList;
        }
        return existing;
    }
}
