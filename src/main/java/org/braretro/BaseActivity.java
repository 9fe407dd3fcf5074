/*
 * Base activity that owns a main-thread coroutine scope and a lazily resolved ActivityHolder, and
 * hands activity results back to a suspended caller. onDestroy cancels the scope. onActivityResult
 * acts only on the holder's request code, resuming its callback with UriState when a Uri came back
 * and with NoneState otherwise.
 */
package org.braretro;

import android.content.Intent;
import android.net.Uri;

import androidx.appcompat.app.AppCompatActivity;

import kotlin.Lazy;
import kotlin.LazyKt;
import kotlin.LazyThreadSafetyMode;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.CoroutineContext;

import kotlinx.coroutines.CoroutineScope;
import kotlinx.coroutines.CoroutineScopeKt;
import kotlinx.coroutines.internal.ContextScope;

import app.ui.watch.ActivityHolder;
import app.ui.watch.NoneState;
import app.ui.watch.UriState;

public class BaseActivity extends AppCompatActivity implements CoroutineScope {

    /**
     * Cancelled in onDestroy, so coroutines started through this activity end with it.
     */
    public final ContextScope scope;
    public final Lazy<ActivityHolder> holder;

    public BaseActivity() {
        this.scope = (ContextScope) CoroutineScopeKt.MainScope();

        // Resolved through Koin on the first getValue and only once, even across threads;
        // ParametersFactory supplies this activity as a parameter.
        this.holder = LazyKt.lazy(LazyThreadSafetyMode.SYNCHRONIZED, new ViewModelLookup(this, new ParametersFactory(this)));
    }

    @Override
    public final CoroutineContext getCoroutineContext() {
        return this.scope.getCoroutineContext();
    }

    @Override
    protected void onDestroy() {
        CoroutineScopeKt.cancel(this.scope, null);
        super.onDestroy();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // The first access here resolves the holder if nothing has touched it before.
        ActivityHolder holderValue = this.holder.getValue();
        // Results for any other request code are ignored and no callback is resumed.
        if (holderValue.requestCode == requestCode) {
            if (resultCode == RESULT_OK) {
                Uri uri = data != null ? data.getData() : null;
                if (uri != null) {
                    Continuation callbackNon = holderValue.callback;
                    if (callbackNon != null) {
                        callbackNon.resumeWith(new UriState(uri));

                        // Returning keeps the success path from also resuming with NoneState,
                        // since a continuation may be resumed only once.
                        return;
                    }
                }
            }

            // nothing was picked or the request failed
            Continuation callbackNon = holderValue.callback;
            if (callbackNon != null)
                callbackNon.resumeWith(NoneState.INSTANCE);
        }
    }
}
