/*
 * Handles the response of a firmware list request. A present body, even an empty list, goes to the
 * ListSelectionHandler passed in; a missing body sends null to the shared IgnoreStringHandler.
 */
package app.firmware2;

import app.ui.IgnoreStringHandler;
import app.ui.ListSelectionHandler;

import java.util.List;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;

import org.model.firmware.FirmwareInfo;

import retrofit2.Response;

public final class FirmwareListCallback extends Lambda implements Function1 {
    public final Function1<String, Unit> onError;
    public final Function1<List<FirmwareInfo>, Unit> onSuccess;

    public FirmwareListCallback(ListSelectionHandler listSelectionHandler) {
        super(1);
        // The handler is stored through an unchecked cast, so it must accept a List of
        // FirmwareInfo.
        this.onSuccess = (Function1<List<FirmwareInfo>, Unit>) (Function1) listSelectionHandler;
        this.onError = IgnoreStringHandler.INSTANCE;
    }

    @Override
    public final Object invoke(Object obj) {
        Response response = (Response) obj;
        Intrinsics.checkNotNullParameter(response, "response");
        List list = (List) response.body();
        if (list != null) {
            this.onSuccess.invoke(list);
        } else {
            this.onError.invoke(null);
        }
        return Unit.INSTANCE;
    }
}
