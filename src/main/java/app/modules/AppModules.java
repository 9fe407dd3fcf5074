/*
 * Lists the Koin modules for startup: the firmware module from ModuleDefinitions, followed by
 * AppModulesHolder.appModule.
 */
package app.modules;

import java.util.List;

import kotlin.collections.CollectionsKt;

import org.koin.core.module.Module;

import app.core.AppModulesHolder;

public final class AppModules {
    public static final List<Module> modules = CollectionsKt.listOf(new Module[]{ModuleDefinitions.firmwareModule, AppModulesHolder.appModule});
}
