/*
 * Makes a fresh Intent with the given flags and one string extra; createIntent and createWithExtra
 * are aliases of create.
 */
package util;

import android.content.Intent;

/**
 * Builds the result intents of the settings screens: flags and one string extra.
 */
public final class IntentFactory {

    private IntentFactory() {
    }

    public static Intent create(int flags, String key, String value) {
        Intent intent = new Intent();
        // setFlags replaces all flags rather than adding to them.
        intent.setFlags(flags);
        intent.putExtra(key, value);
        return intent;
    }

    public static Intent createIntent(int flags, String key, String value) {
        return create(flags, key, value);
    }

    public static Intent createWithExtra(int flags, String key, String value) {
        return create(flags, key, value);
    }
}
