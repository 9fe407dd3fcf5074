/*
 * Builds, on each call, the Koin ParametersHolder used when ViewModelLookup resolves the
 * ActivityHolder: the owning activity followed by the integer 0.
 */
package org.braretro;

import kotlin.collections.ArraysKt;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

import org.koin.core.parameter.ParametersHolder;

public final class ParametersFactory extends Lambda implements Function0 {
    public final BaseActivity activity;

    public ParametersFactory(BaseActivity baseActivity) {
        super(0);
        this.activity = baseActivity;
    }

    @Override
    public final Object invoke() {
        // parameters handed to the resolved holder: the activity and 0
        Object[] objectArr = new Object[2];
        // Parameters are positional: the activity sits at index 0 and the integer at index 1.
        objectArr[0] = this.activity;
        objectArr[1] = 0;

        return new ParametersHolder(ArraysKt.toMutableList(objectArr), null);
    }
}
