package firmware.api;

import app.util.bytes.LocaleDefaults;

import ca.f_2;

import java.util.Locale;

import x9.a0_2;
import x9.r_2;
import x9.w_2;

public final class LanguageHeaderInterceptor implements r_2 {
    @Override
    public final a0_2 a(f_2 chain) {
        a0_2 response;

        w_2 request = chain.e;
        // A caller-supplied Accept-Language header is kept; only missing ones are filled from the
        // default locale's language code.
        if (request.c.a("Accept-Language") == null) {
            w_2.a_2 newRequest = new w_2.a_2(request);

            Locale locale = LocaleDefaults.defaultLocale;
            String language = locale.getLanguage();

            newRequest.c.a("Accept-Language", language);

            w_2 original = request;
            // Carries the method and body of the original request over to the rebuilt one.
            newRequest.c(original.b, original.d);
            request = newRequest.a();
        }

        request.toString();

        response = chain.b(request);
        response.toString();

        return response;
    }
}
