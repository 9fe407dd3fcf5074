/*
 * Supplies the stored context as the `Application` singleton for the definition built in
 * `AppModule`, and ignores both arguments Koin passes in.
 */
package app.di;

import android.app.Application;
import android.content.Context;

import kotlin.jvm.functions.Function2;

import kotlin.jvm.internal.Lambda;

public final class ApplicationProvider extends Lambda implements Function2 {

    public final Context context;

    public ApplicationProvider(Context context) {
        super(2);
        this.context = context;
    }

    @Override // kotlin.jvm.functions.Function2
    public final Object invoke(Object single, Object it) {
        // The cast throws `ClassCastException` if the context is not an `Application`.
        return (Application) this.context;
    }
}
