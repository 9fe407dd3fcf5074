package app.di;

import android.app.Application;
import android.content.Context;

import collections.ArrayUtils;

import core.VoidResult;

import definition.FactoryDefinition;

import functions.UnaryFunction;

import instance.SingleFactory;

import java.util.ArrayList;
import java.util.Collection;

import keys.DefinitionKeys;

import module.ModuleBuilder;

import org.dorbezo.acmc.ConfigApp;

import reflect.TypeRef;

import registry.Qualifiers;

import runtime.ClassRefs;
import runtime.LambdaBase;

/**
 * Registers the application as a single factory bound to both Context and Application.
 */
public final class AppModule extends LambdaBase implements UnaryFunction {

    public final Context application;

    public AppModule(ConfigApp configApp) {
        super(1);
        this.application = configApp;
    }

    @Override // functions.UnaryFunction
    public final Object invoke(Object o) {
        ModuleBuilder module = (ModuleBuilder) o;
        Context context = this.application;
        ApplicationProvider applicationProvider = new ApplicationProvider(context);
        FactoryDefinition definition = new FactoryDefinition<>(Qualifiers.root, ClassRefs.of(Application.class), applicationProvider, 1);
        SingleFactory factory = new SingleFactory<>(definition);
        module.registerPrimary(factory);
        // In eager modules the factory is also queued for creation at start.
        if (module.eager) {
            module.eagerFactories.add(factory);
        }
        TypeRef[] values = {ClassRefs.of(Context.class), ClassRefs.of(Application.class)};
        // append the bound types to the definition's secondary types
        Collection secondaryTypes = definition.secondaryTypes;
        // Capacity covers the existing types plus the two new ones.
        ArrayList types = new ArrayList<>(secondaryTypes.size() + 2);
        types.addAll(secondaryTypes);
        types.addAll(ArrayUtils.asList(values));
        definition.secondaryTypes = types;
        // Each bound type gets an index entry pointing to the same factory, so lookups by Context
        // or Application return one instance.
        for (TypeRef type : values) {
            module.saveMapping(DefinitionKeys.indexKey(type, definition.qualifier, definition.scopeQualifier), factory, true);
        }
        return VoidResult.INSTANCE;
    }
}
