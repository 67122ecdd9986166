package com.google.android.gms.internal.gcm;

import java.lang.ref.ReferenceQueue;
import java.lang.ref.WeakReference;

/**
 * Weak map key for zzh: equal by the identity of the held Throwable. The hash is taken at
 * construction, so a key whose Throwable was collected can still be found and removed.
 */
final class zzi extends WeakReference<Throwable> {
    private final int zzdh;

    public zzi(Throwable throwable, ReferenceQueue<Throwable> queue) {
        super(throwable, queue);
        this.zzdh = System.identityHashCode(throwable);
    }

    @Override
    public final int hashCode() {
        return this.zzdh;
    }

    @Override
    public final boolean equals(Object obj) {
        if (obj == null || obj.getClass() != getClass()) {
            return false;
        }
        if (this == obj) {
            return true;
        }
        zzi other = (zzi) obj;
        // A cleared key equals only another cleared key with the same hash, since get() is null on
        // both sides; a live key needs the very same Throwable.
        return this.zzdh == other.zzdh && get() == other.get();
    }
}
