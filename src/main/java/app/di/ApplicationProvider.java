package app.di;

import android.app.Application;
import android.content.Context;

import functions.BinaryFunction;

import runtime.LambdaBase;

public final class ApplicationProvider extends LambdaBase implements BinaryFunction {

    public final Context context;

    public ApplicationProvider(Context context) {
        super(2);
        this.context = context;
    }

    @Override // functions.BinaryFunction
    public final Object invoke(Object single, Object it) {
        // Throws ClassCastException if the context given to the constructor is not an Application.
        return (Application) this.context;
    }
}
