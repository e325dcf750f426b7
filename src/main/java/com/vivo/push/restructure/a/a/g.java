package com.vivo.push.restructure.a.a;

import android.os.SystemClock;

final class g extends a_2 {
    private long b = 0;

    @Override
    public final synchronized String b() {
        // Reports the elapsed time from construction before handing off to the base class, under
        // the same lock.
        a(this.b);
        return super.b();
    }

    public g(com.vivo.push.restructure.a.a_2 owner, i listener) {
        super("IPCNode", owner, listener);
        // Time elapsed since the owner's recorded start, if it lies in the past
        long elapsedRealtime = SystemClock.elapsedRealtime();
        long d = owner.d();
        // The elapsed time stays 0 when the owner has no positive start time, or when that start
        // time is not earlier than now.
        if (d > 0 && elapsedRealtime > d) {
            this.b = elapsedRealtime - d;
        }
    }

    @Override
    protected final int a(Object obj) {
        // Always returns 0, whatever object is passed in.
        return 0;
    }
}
