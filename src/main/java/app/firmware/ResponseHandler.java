/*
 * Routes a Retrofit response to one of two callbacks. A non-null body goes to the
 * FirmwareListLoadedHandler, and a null body sends an empty string to the ErrorMessageHandler, so
 * each response triggers exactly one of them.
 */
package app.firmware;

import java.util.List;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Lambda;

import org.model.firmware.FirmwareInfo;

import retrofit2.Response;

public final class ResponseHandler extends Lambda<Unit> implements Function1<Response<List<FirmwareInfo>>, Unit> {

    public final Function1<String, Unit> onError;

    public final Function1<List<FirmwareInfo>, Unit> onLoaded;

    public ResponseHandler(FirmwareUpdateFragment firmwareUpdateFragment, FirmwareListLoadedHandler firmwareListLoadedHandler, ErrorMessageHandler errorMessageHandler) {
        super(1);
        this.onError = errorMessageHandler;
        this.onLoaded = (Function1<List<FirmwareInfo>, Unit>) (Function1) firmwareListLoadedHandler;
    }

    @Override
    public final Unit invoke(Response<List<FirmwareInfo>> obj) {
        Response apiResponse = (Response) obj;
        // Retrofit's Response.body() is null for unsuccessful responses, so those take the error
        // path. A successful response carrying an empty list still goes to onLoaded.
        List<FirmwareInfo> list = (List) apiResponse.body();
        if (list != null) {
            this.onLoaded.invoke(list);
        } else {
            list = null;
        }
        // no body: report an empty error message
        if (list == null) {
            this.onError.invoke("");
        }
        return Unit.INSTANCE;
    }
}
