/*
 * In its static initializer, builds the Koin module holding a single factory definition for
 * MainActivityViewModel. The definition is produced by FirmwareViewModelDefinition and tied to the
 * root scope qualifier.
 */
package app.modules;

import kotlin.Unit;
import kotlin.jvm.internal.Reflection;
import kotlin.reflect.KClass;

import org.koin.core.definition.BeanDefinition;
import org.koin.core.definition.Kind;
import org.koin.core.instance.FactoryInstanceFactory;
import org.koin.core.module.Module;
import org.koin.core.qualifier.StringQualifier;
import org.koin.core.registry.ScopeRegistry;

import kotlin.collections.CollectionsKt;

import app.firmware2.MainActivityViewModel;

public final class ModuleDefinitions {
    public static final Module firmwareModule;

    static {
        Module moduleBuilder = new Module(false);
        FirmwareViewModelDefinition firmwareViewModelDefinition = FirmwareViewModelDefinition.INSTANCE;
        KClass viewModelClass = Reflection.getOrCreateKotlinClass(MainActivityViewModel.class);
        // The root scope's qualifier becomes the definition's scope qualifier; the name qualifier
        // passed after the class is null.
        StringQualifier qualifier = ScopeRegistry.Companion.getRootScopeQualifier();
        // The view model is a factory definition; the qualifier comes from a shared constant
        // instead of being created here.
        BeanDefinition factoryDefinition = new BeanDefinition<>(qualifier, viewModelClass, null, firmwareViewModelDefinition, Kind.Factory, CollectionsKt.emptyList());
        // indexPrimaryType registers the factory under MainActivityViewModel. With an empty
        // secondary-type list, no other type resolves to it.
        moduleBuilder.indexPrimaryType(new FactoryInstanceFactory<>(factoryDefinition));
        Unit unit = Unit.INSTANCE;
        // The static field is assigned after registration, so any reader sees the module with its
        // definition already indexed.
        firmwareModule = moduleBuilder;
    }
}
