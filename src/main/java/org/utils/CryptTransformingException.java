/*
 * Checked exception whose toString prefixes its message; the int constructor does not store the
 * code and sets a fixed buffer message.
 */
package org.utils;

public class CryptTransformingException extends Exception {
    public CryptTransformingException() {}

    public CryptTransformingException(int code) {
        super("Buffer is not valid");
    }

    @Override
    public final String toString() {
        return "Crypt transforming exception: " + getMessage();
    }
}
