/*
 * Factory, run on first use of BaseActivity's lazy holder, that resolves an ActivityHolder from
 * the Koin scope of the given component. The ParametersFactory is passed in unevaluated, so the
 * parameter list is only built if Koin asks for it.
 */
package org.braretro;

import android.content.ComponentCallbacks;

import org.koin.android.ext.android.AndroidKoinScopeExtKt;
import org.koin.core.scope.Scope;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;
import kotlin.jvm.internal.Reflection;

import kotlin.reflect.KClass;

import app.ui.watch.ActivityHolder;

public final class ViewModelLookup extends Lambda implements Function0 {
    public final ComponentCallbacks owner;
    public final Function0 parameters;

    public ViewModelLookup(ComponentCallbacks componentCallbacks, ParametersFactory function0) {
        super(0);
        this.owner = componentCallbacks;
        this.parameters = function0;
    }

    @Override
    public final Object invoke() {
        // Looks up the Koin scope tied to the owner component rather than a global one.
        Scope resolver = AndroidKoinScopeExtKt.getKoinScope(this.owner);
        KClass orCreateKotlinClass = Reflection.getOrCreateKotlinClass(ActivityHolder.class);

        // The null second argument resolves without a qualifier; parameters are built only when
        // resolution runs.
        return resolver.get(orCreateKotlinClass, null, this.parameters);
    }
}
