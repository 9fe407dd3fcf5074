package firmware.api;

import ed.c0_2;
import ed.i_2;
import ed.t_2;
import ed.x_2;

import fd.g_2;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Executor;
import java.util.concurrent.TimeUnit;

import x9.q_2;
import x9.u_2;

public final class ApiClientFactory {
    public static c0_2 create(String baseAddress) {
        x_2 platform = x_2.c;
        ArrayList callAdapterFactories;
        ArrayList converterFactories;
        ArrayList callAdapters;
        ArrayList converters;
        u_2.a_2 retrofitBuilder;
        u_2 retrofit;
        q_2.a_2 urlBuilder;
        q_2 baseUrl;

        converterFactories = new ArrayList();
        callAdapterFactories = new ArrayList();

        urlBuilder = new q_2.a_2();
        urlBuilder.d(null, baseAddress);
        baseUrl = urlBuilder.a();

        List<String> pathSegments = baseUrl.f;
        // A base address without a trailing slash leaves a non-empty last path segment and is
        // rejected.
        if (!"".equals(pathSegments.get(pathSegments.size() - 1))) {
            throw new IllegalArgumentException("baseUrl must end in /: " + baseUrl);
        }

        retrofitBuilder = new u_2.a_2();
        retrofitBuilder.c.add(new LanguageHeaderInterceptor());

        TimeUnit unit = TimeUnit.SECONDS;

        // Connect, read and write timeouts all use the same value in seconds.
        retrofitBuilder.r = y9.b_2.b(unit);
        retrofitBuilder.s = y9.b_2.b(unit);
        retrofitBuilder.t = y9.b_2.b(unit);

        retrofit = new u_2(retrofitBuilder);
        v7.h_2 serializer = new v7.h_2();

        converterFactories.add(new gd.a_2(serializer));
        callAdapterFactories.add(new g_2());

        Executor callbackExecutor = platform.a();
        callAdapters = new ArrayList(callAdapterFactories);

        i_2 callExecutor = new i_2(callbackExecutor);

        boolean usesDefaultMethods = platform.a;
        // With default-method support the platform's extra adapter goes before the executor-based
        // one; order decides which factory matches first.
        List<ed.c_2.a_2> defaultCallAdapters = usesDefaultMethods ? Arrays.asList(new ed.c_2.a_2[]{ed.e.a, callExecutor}) : Collections.singletonList(callExecutor);
        callAdapters.addAll(defaultCallAdapters);

        // The built-in converter comes first, then the JSON converter, then the optional platform
        // converter.
        converters = new ArrayList(converterFactories.size() + 1 + (usesDefaultMethods ? 1 : 0));
        converters.add(new ed.a_2());

        converters.addAll(converterFactories);

        converters.addAll(usesDefaultMethods ? Collections.singletonList(t_2.a) : Collections.emptyList());

        return new c0_2(retrofit, baseUrl, Collections.unmodifiableList(converters), Collections.unmodifiableList(callAdapters));
    }
}
