/*
 * Builds a Retrofit client for a base address. Its OkHttp client adds an Accept-Language header
 * and waits at most 30 seconds to connect, read or write. Gson handles JSON bodies and RxJava 3
 * provides the call types. Each call creates a new OkHttp client.
 */
package firmware.api;

import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;

import retrofit2.CallAdapter;
import retrofit2.Converter;
import retrofit2.Retrofit;
import retrofit2.adapter.rxjava3.RxJava3CallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;

public final class ApiClientFactory {
    /**
     * Seconds allowed for connecting, reading and writing.
     */
    public static final long TIMEOUT_SECONDS = 30L;

    public static Retrofit create(String baseAddress) {
        ArrayList<CallAdapter.Factory> callAdapterFactories;
        ArrayList<Converter.Factory> converterFactories;
        OkHttpClient.Builder retrofitBuilder;
        OkHttpClient retrofit;
        HttpUrl baseUrl;

        converterFactories = new ArrayList<>();
        callAdapterFactories = new ArrayList<>();

        // Throws IllegalArgumentException when the address is not a valid http or https URL.
        baseUrl = HttpUrl.get(baseAddress);

        List<String> pathSegments = baseUrl.pathSegments();
        // An address ending in '/' has an empty last path segment; for example, a path of /api/
        // gives segments "api" and "" and passes, while /api gives only "api" and is rejected.
        if (!"".equals(pathSegments.get(pathSegments.size() - 1))) {
            throw new IllegalArgumentException("baseUrl must end in /: " + baseUrl);
        }

        retrofitBuilder = new OkHttpClient.Builder();
        // Added as an application interceptor, so it sees each request once before it is sent.
        retrofitBuilder.addInterceptor(new LanguageHeaderInterceptor());

        TimeUnit unit = TimeUnit.SECONDS;

        retrofitBuilder.connectTimeout(TIMEOUT_SECONDS, unit);
        retrofitBuilder.readTimeout(TIMEOUT_SECONDS, unit);
        retrofitBuilder.writeTimeout(TIMEOUT_SECONDS, unit);

        retrofit = retrofitBuilder.build();
        Gson serializer = new Gson();

        converterFactories.add(GsonConverterFactory.create(serializer));
        callAdapterFactories.add(RxJava3CallAdapterFactory.create());

        // The builder puts the platform's default call adapters after the ones added here, and
        // the built-in converter before the JSON converter, then the optional platform converter.
        Retrofit.Builder builder = new Retrofit.Builder().client(retrofit).baseUrl(baseUrl);
        for (CallAdapter.Factory factory : callAdapterFactories) {
            builder.addCallAdapterFactory(factory);
        }
        for (Converter.Factory factory : converterFactories) {
            builder.addConverterFactory(factory);
        }

        return builder.build();
    }
}
