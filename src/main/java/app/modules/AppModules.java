package app.modules;

import java.util.List;

import app.core.AppModulesHolder;

public final class AppModules {
    /**
     * Both modules are listed together so the view model's definition and whatever it resolves are
     * registered side by side.
     */
    public static final List<lc.a_2> modules = ad.f_2.h0(new lc.a_2[]{ModuleDefinitions.firmwareModule, AppModulesHolder.appModule});
}
