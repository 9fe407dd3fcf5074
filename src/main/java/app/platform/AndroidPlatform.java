package app.platform;

import android.annotation.SuppressLint;
import android.net.http.X509TrustManagerExtensions;
import android.os.Build;
import android.security.NetworkSecurityPolicy;

import java.util.ArrayList;
import java.util.List;

import javax.net.ssl.SSLSocket;
import javax.net.ssl.X509TrustManager;

/**
 * Access to Android APIs.
 */
public final class AndroidPlatform extends fa.h_2 {
    /**
     * True only when the check on the base platform passes and the device runs API level 29 or
     * later.
     */
    public static final boolean isSupported;
    public final ArrayList<ga.k_2> socketAdapters;

    static {
        isSupported = fa.h_2.a_2.c() && Build.VERSION.SDK_INT >= 29;
    }

    public AndroidPlatform() {
        // The first adapter exists only on API level 29 and later, so the array can hold a null in
        // its first slot.
        ga.k_2[] socketAdaptersList = new ga.k_2[]{
                (fa.h_2.a_2.c() && Build.VERSION.SDK_INT >= 29)
                        ? new ga.a_2() : null,
                new ga.j_2(ga.f_2.f),
                new ga.j_2(ga.i_2.a),
                new ga.j_2(ga.g_2.a)
        };

        // drops the null entry before filtering
        ArrayList<ga.k_2> adapters = y8.k_2.d1(socketAdaptersList);

        // Only adapters reporting themselves usable through c() are kept, so socketAdapters may be
        // empty.
        ArrayList<ga.k_2> filtered = new ArrayList<>();
        for (Object element : adapters) {
            ga.k_2 adapter = (ga.k_2) element;
            if (adapter.c()) {
                filtered.add(adapter);
            }
        }

        socketAdapters = filtered;
    }


    @Override
    public final a1.g_2 b(X509TrustManager manager) {
        a1.g_2 cleaner;

        X509TrustManagerExtensions extensions;
        try {
            extensions = new X509TrustManagerExtensions(manager);
        } catch (IllegalArgumentException e) {
            extensions = null;
        }

        cleaner = extensions != null
                ? new ga.b_2(manager, extensions)
                : null;

        if (cleaner == null) {
            cleaner = new ia.a_2(c(manager));
        }

        return cleaner;
    }

    @Override
    public void d(SSLSocket sslSocket, String hostname, List<? extends x9.v_2> protocols) {
        // The first adapter that accepts the socket wins, so the order set in the constructor is
        // the priority order. With no match the call does nothing.
        ga.k_2 matchingAdapter = null;
        for (ga.k_2 adapter : socketAdapters) {
            if (adapter.a(sslSocket)) {
                matchingAdapter = adapter;
                break;
            }
        }

        if (matchingAdapter != null) {
            matchingAdapter.d(sslSocket, hostname, protocols);
        }
    }

    @Override
    @SuppressLint("NewApi")
    public boolean h(String hostname) {
        NetworkSecurityPolicy policy = NetworkSecurityPolicy.getInstance();
        return policy.isCleartextTrafficPermitted(hostname);
    }

    @Override
    public String f(SSLSocket sslSocket) {
        // Uses the same first-match rule as d(). It returns null when no adapter accepts the
        // socket.
        ga.k_2 matchingAdapter = null;

        for (ga.k_2 adapter : socketAdapters) {
            if (adapter.a(sslSocket)) {
                matchingAdapter = adapter;
                break;
            }
        }

        return matchingAdapter != null ? matchingAdapter.b(sslSocket) : null;
    }
}
