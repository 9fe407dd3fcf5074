/*
 * Groups a view-model class reference, a Koin qualifier, suppliers for a Bundle and for Koin
 * parameters, a ViewModelStore and a SavedStateRegistryOwner as final fields.
 */
package dc;

import android.os.Bundle;

import androidx.lifecycle.ViewModelStore;
import androidx.savedstate.SavedStateRegistryOwner;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.ClassReference;
import kotlin.reflect.KClass;

import org.koin.core.parameter.ParametersHolder;
import org.koin.core.qualifier.Qualifier;

public final class a_2<T> {
    public final KClass<T> a;
    public final Qualifier b;
    public final Function0<Bundle> c;
    public final Function0<ParametersHolder> d;
    public final ViewModelStore e;
    public final SavedStateRegistryOwner f;

    public a_2(ClassReference classReference, Qualifier qualifier, Function0 parameters, ViewModelStore store, SavedStateRegistryOwner owner) {
        // Unchecked cast: the class reference is taken to stand for T.
        a = (KClass<T>) classReference;
        b = qualifier;
        // c is always null because the only constructor takes no Bundle supplier.
        c = null;
        this.d = parameters;
        this.e = store;
        this.f = owner;
    }
}
