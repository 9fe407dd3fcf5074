/*
 * Registers the application context with a Koin module as a singleton bound to both `Application`
 * and `Context`. `invoke` receives the `Module` and builds a `BeanDefinition` whose factory is an
 * `ApplicationProvider` around the stored context. It indexes that definition under its primary
 * type and schedules eager creation if the module asks for it. Finally it adds `Context` and
 * `Application` as secondary types and saves a lookup mapping for each, so injecting either type
 * resolves to the same single instance.
 */
package app.di;

import android.app.Application;
import android.content.Context;

import kotlin.collections.ArraysKt;

import kotlin.Unit;

import org.koin.core.definition.BeanDefinition;
import org.koin.core.definition.BeanDefinitionKt;
import org.koin.core.definition.Kind;

import kotlin.jvm.functions.Function1;

import org.koin.core.instance.SingleInstanceFactory;

import java.util.ArrayList;
import java.util.Collection;

import org.koin.core.module.Module;

import org.dorbezo.acmc.ConfigApp;

import kotlin.collections.CollectionsKt;
import kotlin.jvm.internal.Lambda;
import kotlin.jvm.internal.Reflection;
import kotlin.reflect.KClass;

import org.koin.core.registry.ScopeRegistry;

public final class AppModule extends Lambda implements Function1 {

    /**
     * Set once in the constructor and handed to every `ApplicationProvider` this module creates.
     */
    public final Context application;

    public AppModule(ConfigApp configApp) {
        super(1);
        this.application = configApp;
    }

    @Override // kotlin.jvm.functions.Function1
    public final Object invoke(Object o) {
        Module module = (Module) o;
        Context context = this.application;
        ApplicationProvider applicationProvider = new ApplicationProvider(context);
        // The definition sits in the root scope, has no qualifier, and has `Application` as its
        // primary type with no extra properties.
        BeanDefinition definition = new BeanDefinition<>(ScopeRegistry.Companion.getRootScopeQualifier(), Reflection.getOrCreateKotlinClass(Application.class), null, applicationProvider, Kind.Singleton, CollectionsKt.emptyList());
        SingleInstanceFactory factory = new SingleInstanceFactory<>(definition);
        module.indexPrimaryType(factory);
        // Eager creation is scheduled only when the whole module was declared to create its
        // singletons at start.
        if (module.get_createdAtStart()) {
            module.prepareForCreationAtStart(factory);
        }
        KClass[] values = {Reflection.getOrCreateKotlinClass(Context.class), Reflection.getOrCreateKotlinClass(Application.class)};
        // append the bound types to the definition's secondary types
        Collection secondaryTypes = definition.getSecondaryTypes();
        // The two new types go after any existing secondary types, so none are lost when the list
        // is replaced.
        ArrayList types = new ArrayList<>(secondaryTypes.size() + 2);
        types.addAll(secondaryTypes);
        types.addAll(ArraysKt.asList(values));
        definition.setSecondaryTypes(types);
        // Each bound type gets its own index key built from the definition's qualifier and scope,
        // and all the keys point at the same factory.
        for (KClass type : values) {
            module.saveMapping(BeanDefinitionKt.indexKey(type, definition.getQualifier(), definition.getScopeQualifier()), factory);
        }
        return Unit.INSTANCE;
    }
}
