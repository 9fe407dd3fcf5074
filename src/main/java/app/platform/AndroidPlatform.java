/*
 * Supplies Android-specific TLS behaviour to OkHttp's Platform hooks. The constructor builds a
 * fixed, ordered list of socket adapters and keeps only those usable on the running device.
 * configureTlsExtensions and getSelectedProtocol both hand a socket to the first adapter in that
 * list that matches it. Certificate chain cleaning prefers Android's trust manager extensions, and
 * cleartext checks defer to the system network security policy.
 */
package app.platform;

import android.annotation.SuppressLint;
import android.net.http.X509TrustManagerExtensions;
import android.os.Build;
import android.security.NetworkSecurityPolicy;

import java.util.ArrayList;
import java.util.List;

import javax.net.ssl.SSLSocket;
import javax.net.ssl.X509TrustManager;

import kotlin.collections.ArraysKt;

import okhttp3.Protocol;
import okhttp3.internal.platform.Platform;
import okhttp3.internal.platform.android.Android10SocketAdapter;
import okhttp3.internal.platform.android.AndroidCertificateChainCleaner;
import okhttp3.internal.platform.android.AndroidSocketAdapter;
import okhttp3.internal.platform.android.BouncyCastleSocketAdapter;
import okhttp3.internal.platform.android.ConscryptSocketAdapter;
import okhttp3.internal.platform.android.DeferredSocketAdapter;
import okhttp3.internal.platform.android.SocketAdapter;
import okhttp3.internal.tls.BasicCertificateChainCleaner;
import okhttp3.internal.tls.CertificateChainCleaner;

/**
 * Access to Android APIs.
 */
public final class AndroidPlatform extends Platform {
    /**
     * True only on Android at API level 29 or higher; computed once at class load, and the
     * constructor repeats the same test for its first adapter.
     */
    public static final boolean isSupported;
    public final ArrayList<SocketAdapter> socketAdapters;

    static {
        isSupported = Platform.Companion.isAndroid() && Build.VERSION.SDK_INT >= 29;
    }

    public AndroidPlatform() {
        // Order matters because lookups take the first match: the API 29 adapter, when present,
        // wins over the Play provider, Conscrypt and BouncyCastle adapters. Below API 29 the first
        // slot is null.
        SocketAdapter[] socketAdaptersList = new SocketAdapter[]{
                (Platform.Companion.isAndroid() && Build.VERSION.SDK_INT >= 29)
                        ? new Android10SocketAdapter() : null,
                new DeferredSocketAdapter(AndroidSocketAdapter.Companion.getPlayProviderFactory()),
                new DeferredSocketAdapter(ConscryptSocketAdapter.Companion.getFactory()),
                new DeferredSocketAdapter(BouncyCastleSocketAdapter.Companion.getFactory())
        };

        // drops the null entry before filtering
        List<SocketAdapter> adapters = ArraysKt.filterNotNull(socketAdaptersList);

        // Only adapters reporting themselves usable through isSupported() are kept, so socketAdapters may be
        // empty.
        ArrayList<SocketAdapter> filtered = new ArrayList<>();
        for (Object element : adapters) {
            SocketAdapter adapter = (SocketAdapter) element;
            if (adapter.isSupported()) {
                filtered.add(adapter);
            }
        }

        socketAdapters = filtered;
    }


    @Override
    public final CertificateChainCleaner buildCertificateChainCleaner(X509TrustManager manager) {
        CertificateChainCleaner cleaner;

        X509TrustManagerExtensions extensions;
        try {
            // The Android constructor rejects trust managers it cannot wrap by throwing
            // IllegalArgumentException; that case becomes null so the fallback below applies.
            extensions = new X509TrustManagerExtensions(manager);
        } catch (IllegalArgumentException e) {
            extensions = null;
        }

        cleaner = extensions != null
                ? new AndroidCertificateChainCleaner(manager, extensions)
                : null;

        // Reached only when the extensions could not be built; the basic cleaner works from the
        // trust manager's root index instead.
        if (cleaner == null) {
            cleaner = new BasicCertificateChainCleaner(buildTrustRootIndex(manager));
        }

        return cleaner;
    }

    @Override
    public void configureTlsExtensions(SSLSocket sslSocket, String hostname, List<Protocol> protocols) {
        // Picks the first adapter in list order whose matchesSocket accepts the socket. If none
        // does, the socket is left unconfigured and no error is raised.
        SocketAdapter matchingAdapter = null;
        for (SocketAdapter adapter : socketAdapters) {
            if (adapter.matchesSocket(sslSocket)) {
                matchingAdapter = adapter;
                break;
            }
        }

        if (matchingAdapter != null) {
            matchingAdapter.configureTlsExtensions(sslSocket, hostname, protocols);
        }
    }

    @Override
    @SuppressLint("NewApi")
    public boolean isCleartextTrafficPermitted(String hostname) {
        // Answers per hostname from the process-wide system policy; the lint suppression only
        // silences the API-level check on this call.
        NetworkSecurityPolicy policy = NetworkSecurityPolicy.getInstance();
        return policy.isCleartextTrafficPermitted(hostname);
    }

    @Override
    public String getSelectedProtocol(SSLSocket sslSocket) {
        // Uses the same first-match rule as configureTlsExtensions(). It returns null when no adapter accepts the
        // socket.
        SocketAdapter matchingAdapter = null;

        for (SocketAdapter adapter : socketAdapters) {
            if (adapter.matchesSocket(sslSocket)) {
                matchingAdapter = adapter;
                break;
            }
        }

        return matchingAdapter != null ? matchingAdapter.getSelectedProtocol(sslSocket) : null;
    }
}
