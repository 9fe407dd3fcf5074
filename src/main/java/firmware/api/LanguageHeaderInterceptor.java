/*
 * Adds an Accept-Language header with the language of LocaleDefaults.defaultLocale to each
 * outgoing request that lacks one, then passes the request on.
 */
package firmware.api;

import app.util.bytes.LocaleDefaults;

import java.io.IOException;
import java.util.Locale;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

public final class LanguageHeaderInterceptor implements Interceptor {
    @Override
    public final Response intercept(Interceptor.Chain chain) throws IOException {
        Response response;

        Request request = chain.request();
        // A header the caller already set is kept, and the request is sent unchanged.
        if (request.header("Accept-Language") == null) {
            Request.Builder newRequest = request.newBuilder();

            Locale locale = LocaleDefaults.defaultLocale;
            // Only the language code is sent, without the country; for example, a locale for
            // German in Austria sends "de".
            String language = locale.getLanguage();

            newRequest.addHeader("Accept-Language", language);

            Request original = request;
            newRequest.method(original.method(), original.body());
            request = newRequest.build();
        }

        request.toString();

        response = chain.proceed(request);
        response.toString();

        return response;
    }
}
