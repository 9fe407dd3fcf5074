/*
 * Koin definition lambda that builds a MainActivityViewModel from the scope it receives. It
 * resolves a Context and a FirmwareApiFactory, and creates a new MailRequestDatabase from the
 * Context.
 */
package app.modules;

import android.content.Context;

import kotlin.jvm.functions.Function2;
import kotlin.jvm.internal.Lambda;
import kotlin.jvm.internal.Reflection;

import app.firmware2.MainActivityViewModel;
import app.mailrequest.MailRequestDatabase;
import firmware.api.FirmwareApiFactory;

import org.koin.core.scope.Scope;

public final class FirmwareViewModelDefinition extends Lambda implements Function2 {
    public static final FirmwareViewModelDefinition INSTANCE = new FirmwareViewModelDefinition();

    @Override
    public final Object invoke(Object obj, Object obj2) {
        Scope resolver = (Scope) obj;
        // The second argument is not read. Context is resolved twice, once for the view model and
        // once for the database. Because ModuleDefinitions registers this with Kind.Factory, each
        // resolution creates a new view model and a new MailRequestDatabase.
        return new MainActivityViewModel((Context) resolver.get(Reflection.getOrCreateKotlinClass(Context.class), null, null), new MailRequestDatabase((Context) resolver.get(Reflection.getOrCreateKotlinClass(Context.class), null, null)), (FirmwareApiFactory) resolver.get(Reflection.getOrCreateKotlinClass(FirmwareApiFactory.class), null, null));
    }

    public FirmwareViewModelDefinition() {
        super(2);
    }
}
