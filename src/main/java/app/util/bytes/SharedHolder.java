/*
 * Creates one `Toolkit` when the class loads and shares it through a static final field.
 */
package app.util.bytes;

import common.Toolkit;

public final class SharedHolder {

	public static final Toolkit shared = new Toolkit();

}
