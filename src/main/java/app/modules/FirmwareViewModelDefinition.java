package app.modules;

import android.content.Context;

import kotlin.jvm.functions.Function2;
import kotlin.jvm.internal.Lambda;
import kotlin.jvm.internal.Reflection;

import app.firmware2.MainActivityViewModel;
import app.mailrequest.MailRequestDatabase;
import firmware.api.FirmwareApiFactory;

/**
 * Factory body for the view model; the two parameters are the resolver and the call parameters,
 * and only the resolver is used.
 */
public final class FirmwareViewModelDefinition extends Lambda implements Function2 {
    public static final FirmwareViewModelDefinition INSTANCE = new FirmwareViewModelDefinition();

    @Override
    public final Object invoke(Object obj, Object obj2) {
        pc.b_2 resolver = (pc.b_2) obj;
        // Context is resolved twice, once for the view model and once for a fresh mail request
        // database built on every call.
        return new MainActivityViewModel((Context) resolver.a(null, Reflection.getOrCreateKotlinClass(Context.class), null), new MailRequestDatabase((Context) resolver.a(null, Reflection.getOrCreateKotlinClass(Context.class), null)), (FirmwareApiFactory) resolver.a(null, Reflection.getOrCreateKotlinClass(FirmwareApiFactory.class), null));
    }

    public FirmwareViewModelDefinition() {
        super(2);
    }
}
