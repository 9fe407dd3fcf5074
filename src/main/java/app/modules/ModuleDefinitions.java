package app.modules;

import kotlin.Unit;
import kotlin.jvm.internal.Reflection;
import kotlin.reflect.KClass;

import app.firmware2.MainActivityViewModel;

public final class ModuleDefinitions {
    public static final lc.a_2 firmwareModule;

    static {
        lc.a_2 moduleBuilder = new lc.a_2(false);
        FirmwareViewModelDefinition firmwareViewModelDefinition = FirmwareViewModelDefinition.INSTANCE;
        KClass viewModelClass = Reflection.getOrCreateKotlinClass(MainActivityViewModel.class);
        nc.b_2 qualifier = oc.a_2.c;
        // The trailing 2 is passed through as the definition kind; the qualifier comes from a
        // shared constant instead of being created here.
        ic.a_2 factoryDefinition = new ic.a_2<>(qualifier, viewModelClass, firmwareViewModelDefinition, 2);
        // The definition must be added before the builder is published, since the field is read as
        // a finished module.
        moduleBuilder.a(new jc.a_2<>(factoryDefinition));
        Unit unit = Unit.INSTANCE;
        firmwareModule = moduleBuilder;
    }
}
