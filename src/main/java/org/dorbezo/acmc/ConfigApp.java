/*
 * Starts Koin once when the Android application is created, then registers an AID for NfcService
 * on devices with an NFC adapter. The setup lambda installs an ErrorLogger and loads the module
 * built by AppModule. It then copies assets/koin.properties into Koin's property registry when
 * that file exists, and finally loads AppModules.modules. Properties errors are logged and startup
 * goes on, while any other throwable from onCreate is rethrown unchanged through sneakyThrow.
 */
package org.dorbezo.acmc;

import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.res.AssetManager;
import android.nfc.NfcAdapter;
import android.nfc.cardemulation.CardEmulation;

import kotlin.collections.ArraysKt;
import kotlin.collections.CollectionsKt;
import kotlin.io.CloseableKt;

import app.di.AppModule;

import kotlin.jvm.functions.Function1;

import java.io.InputStream;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import org.koin.core.Koin;
import org.koin.core.KoinApplication;
import org.koin.core.context.DefaultContextExtKt;

import kotlin.Pair;
import kotlin.Unit;

import org.koin.core.logger.Level;
import org.koin.core.logger.Logger;

import app.logging.ErrorLogger;

import org.koin.core.module.Module;

import app.modules.AppModules;

import org.koin.core.error.KoinAppAlreadyStartedException;
import org.altalio.NfcService;

import org.koin.core.registry.PropertyRegistryExtKt;

import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;
import kotlin.jvm.internal.Reflection;

/**
 * ConfigApp class extends Application and is used to initialize critical components of the app
 * like Koin for dependency injection and sets up NFC card emulation service.
 */
public final class ConfigApp extends Application {

    /**
     * Overridden method that gets called when the application is created.
     * It initializes Koin and NFC card emulation service.
     */
    @Override
    public final void onCreate() {
        // Everything runs inside one try so that any throwable, checked ones included, reaches the
        // caller unchanged through sneakyThrow.
        try {
            super.onCreate();

            // Start Koin with context and modules
            final class KoinSetup extends Lambda implements Function1 {
                /**
                 * Called by startKoin with the KoinApplication being built; it returns Unit
                 * because Function1 needs a result.
                 */
                @Override
                public Object invoke(Object argument) {

                    Level errorLevel = Level.ERROR;
                    KoinApplication $this$startKoin = (KoinApplication) argument;
                    Intrinsics.checkNotNullParameter($this$startKoin, "$this$startKoin");
                    // The ErrorLogger is installed before any module loads, so every later Koin
                    // message, including the property errors below, goes through it.
                    ErrorLogger logger = new ErrorLogger();
                    Koin koin = $this$startKoin.getKoin();
                    koin.setupLogger(logger);
                    // The enclosing application serves as the Android context for AppModule.
                    ConfigApp app = ConfigApp.this;
                    Intrinsics.checkNotNullParameter(app, "androidContext");
                    final Logger koinLogger = koin.getLogger();

                    if (koinLogger.isAt(Level.INFO))
                        koinLogger.info("[init] declare Android Context");

                    final AppModule appModule = new AppModule(app);
                    // A fresh module is filled by AppModule and loaded with overriding allowed and
                    // no eager creation, before the properties step resolves Context from the root
                    // scope.
                    Module module = new Module(false);
                    appModule.invoke(module);
                    List modules = CollectionsKt.listOf(module);
                    koin.loadModules(modules, true, false);
                    Properties properties = new Properties();
                    // Context is looked up with no qualifier and no parameters, so it comes from
                    // the unqualified Context definition the root scope holds.
                    Context context = (Context) koin.getScopeRegistry().getRootScope().get(Reflection.getOrCreateKotlinClass(Context.class), null, null);

                    boolean hasProperties = false;

                    try {
                        AssetManager assets = context.getAssets();
                        String[] files = null;
                        if (assets != null) {
                            files = assets.list("");
                        }
                        // True only when the assets root lists a file named exactly
                        // koin.properties; a null AssetManager or a null listing gives false.
                        hasProperties = files != null && ArraysKt.contains(files, "koin.properties");

                        if (!hasProperties) {
                            if (koin.getLogger().isAt(Level.INFO)) {
                                koin.getLogger().info("[Android-Properties] no assets/koin.properties file to load");
                            }
                        } else {
                            try {
                                InputStream stream = context.getAssets().open("koin.properties");
                                // The stream is closed on both paths: on a load failure it is
                                // closed first and the error is rethrown to the catch below,
                                // otherwise it is closed with no cause.
                                try {
                                    properties.load(stream);
                                } catch (Throwable loadError) {
                                    CloseableKt.closeFinally(stream, loadError);
                                    throw loadError;
                                }
                                CloseableKt.closeFinally(stream, null);

                                // Entries are copied into Koin's property registry only after the
                                // stream is closed.
                                PropertyRegistryExtKt.saveProperties(koin.getPropertyRegistry(), properties);
                                if (koin.getLogger().isAt(Level.INFO)) {
                                    koin.getLogger().info("[Android-Properties] loaded " + properties.size() + " properties from assets/koin.properties");
                                }
                            } catch (Exception ex) {
                                // Failures opening, reading or saving the file are logged at ERROR
                                // and startup continues without those properties.
                                Logger bindingLogger = koin.getLogger();
                                String message = "[Android-Properties] error for binding properties : " + ex;
                                bindingLogger.log(errorLevel, message);
                            }
                        }
                    } catch (Exception ex){
                        // Failures listing the assets end up here, also logged at ERROR without
                        // stopping startup.
                        Logger errorLogger = koin.getLogger();
                        String message = "[Android-Properties] error while loading properties from assets/koin.properties : " + ex;
                        errorLogger.log(errorLevel, message);
                    }

                    // The application modules load last, into the same Koin as the AppModule
                    // module, with overriding allowed.
                    List modules2 = AppModules.modules;
                    Intrinsics.checkNotNullParameter(modules2, "modules");
                    if (koin.getLogger().isAt(Level.INFO)) {
                        long start = System.nanoTime();
                        koin.loadModules(modules2, true, false);
                        Unit loadResult = Unit.INSTANCE;
                        long elapsedNanos = System.nanoTime() - start;
                        // Elapsed nanoseconds divided by one million give milliseconds, e.g.
                        // 2,500,000 ns gives 2.5 ms; the Pair only carries that value through.
                        double duration = ((Number)(new Pair(loadResult, (double)elapsedNanos / (double)1000000.0F)).getSecond()).doubleValue();
                        // The count covers every entry in the instance registry, including the
                        // AppModule definitions loaded earlier.
                        int size = ((Map) koin.getInstanceRegistry().getInstances()).size();
                        koin.getLogger().info("loaded " + size + " definitions - " + duration + " ms");
                    } else {
                        koin.loadModules(modules2, true, false);
                    }



                    return Unit.INSTANCE;


                }

                KoinSetup() {
                    super(1);
                }
            }
            KoinSetup setup = new KoinSetup();
            // The lock and the null check allow only one start. A second start throws
            // KoinAppAlreadyStartedException. startKoin registers the application before setup
            // runs and creates the eager instances after all modules are loaded.
            DefaultContextExtKt.startKoin(setup);

            // Check for NFC adapter support and set up card emulation service
            if (NfcAdapter.getDefaultAdapter(this) == null) {
                // Without an NFC adapter no AID is registered; Koin has already started by this
                // point.
                return;
            }
            ComponentName serviceName = new ComponentName((Context)this, NfcService.class);
            CardEmulation cardEmulation = CardEmulation.getInstance(NfcAdapter.getDefaultAdapter((Context)this));
            List aids = (List)(new LinkedList());
            aids.add("FBBA3E9EF6E04B65B6A81C259E306918");
            // Registers the one-entry AID list dynamically for NfcService under the card emulation
            // category named other.
            cardEmulation.registerAidsForService(serviceName, "other", aids);
        } catch (Throwable thrown) {
            // sneakyThrow never returns; the throw statement only tells the compiler this path
            // ends.
            throw sneakyThrow(thrown);
        }
    }

    // Rethrows any throwable without having to declare checked exceptions.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The cast to T is unchecked and erased, so the original throwable propagates unchanged,
        // checked or not.
        throw (T) thrown;
    }
}
