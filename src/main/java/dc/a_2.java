package dc;

import android.os.Bundle;

import androidx.lifecycle.g0_2;

import k9.d_2;

import q9.b_2;

import w3.c_2;

/**
 * Holds the values passed in the constructor, one per field.
 */
public final class a_2<T> {
    public final b_2<T> a;
    public final nc.a_2 b;
    public final j9.a_2<Bundle> c;
    public final j9.a_2<mc.a_2> d;
    public final g0_2 e;
    public final c_2 f;

    public a_2(d_2 classReference, nc.a_2 qualifier, j9.a_2 parameters, g0_2 store, c_2 owner) {
        a = (b_2<T>) classReference;
        b = qualifier;
        // c is always null here; the constructor takes no value for it.
        c = null;
        this.d = parameters;
        this.e = store;
        this.f = owner;
    }
}
