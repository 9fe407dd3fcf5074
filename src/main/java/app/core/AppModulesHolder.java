/*
 * Builds the Koin module once, in a static block: two singletons and one factory in the root
 * scope, each created through a Definition whose kind picks the constructor. Definitions resolve
 * their own dependencies from the scope at creation time: the firmware API factory gets the
 * preferences singleton, and the preferences need a Context from the scope. An ActivityHolder is
 * created new on every request from the parameters passed in.
 */
package app.core;

import android.app.Activity;
import android.content.Context;

import app.ui.watch.ActivityHolder;

import firmware.api.FirmwareApiFactory;

import kotlin.collections.CollectionsKt;
import kotlin.jvm.functions.Function2;
import kotlin.jvm.internal.Lambda;
import kotlin.jvm.internal.Reflection;

import org.koin.core.definition.BeanDefinition;
import org.koin.core.definition.Kind;
import org.koin.core.instance.FactoryInstanceFactory;
import org.koin.core.instance.SingleInstanceFactory;
import org.koin.core.module.Module;
import org.koin.core.parameter.ParametersHolder;
import org.koin.core.registry.ScopeRegistry;
import org.koin.core.scope.Scope;

import settings.AppPreferences;

/**
 * The module of what the code resolves beside the view model: the server preferences, the
 * firmware API built from them, and the ActivityHolder built from its parameters.
 */
public final class AppModulesHolder {
    public static final Module appModule;

    static {
        Module module = new Module(false);
        // Singleton kind: AppPreferences is built on first request, and the same instance is
        // returned afterwards. The empty list means it is found only by its own type.
        module.indexPrimaryType(new SingleInstanceFactory<>(new BeanDefinition<>(ScopeRegistry.Companion.getRootScopeQualifier(),
                Reflection.getOrCreateKotlinClass(AppPreferences.class), null, new Definition(0), Kind.Singleton, CollectionsKt.emptyList())));
        module.indexPrimaryType(new SingleInstanceFactory<>(new BeanDefinition<>(ScopeRegistry.Companion.getRootScopeQualifier(),
                Reflection.getOrCreateKotlinClass(FirmwareApiFactory.class), null, new Definition(1), Kind.Singleton, CollectionsKt.emptyList())));
        // Factory kind: a new ActivityHolder on each request, so the caller must pass the activity
        // and the request code as parameters.
        module.indexPrimaryType(new FactoryInstanceFactory<>(new BeanDefinition<>(ScopeRegistry.Companion.getRootScopeQualifier(),
                Reflection.getOrCreateKotlinClass(ActivityHolder.class), null, new Definition(2), Kind.Factory, CollectionsKt.emptyList())));
        appModule = module;
    }

    private AppModulesHolder() {
    }

    /** Definition bodies: 0 preferences, 1 firmware API, 2 activity holder (activity, request code). */
    static final class Definition extends Lambda implements Function2 {
        final int kind;

        Definition(int kind) {
            // Arity 2 matches invoke's two arguments, the scope and the parameters.
            super(2);
            this.kind = kind;
        }

        @Override
        public Object invoke(Object obj, Object obj2) {
            Scope scope = (Scope) obj;
            switch (this.kind) {
                case 0:
                    // Fails if no Context is available in the scope.
                    return new AppPreferences((Context) scope.get(Reflection.getOrCreateKotlinClass(Context.class), null, null));
                case 1:
                    return new FirmwareApiFactory((AppPreferences) scope.get(Reflection.getOrCreateKotlinClass(AppPreferences.class), null, null));
                // Every kind other than 0 and 1 lands here. Parameter 0 must be the Activity and
                // parameter 1 the Integer, or elementAt fails.
                default:
                    ParametersHolder parameters = (ParametersHolder) obj2;
                    return new ActivityHolder((Activity) parameters.elementAt(0, Reflection.getOrCreateKotlinClass(Activity.class)),
                            (Integer) parameters.elementAt(1, Reflection.getOrCreateKotlinClass(Integer.class)));
            }
        }
    }
}
