/*
 * Supplies the calling thread's ThreadLocalRandom as the Random. The Kotlin null check throws if
 * current() ever returned null.
 */
package app.random;

import java.util.Random;
import java.util.concurrent.ThreadLocalRandom;

import kotlin.jvm.internal.Intrinsics;
import random.RandomBase;

public final class ThreadLocalRandomSource extends RandomBase {
	@Override
	public final Random getRandom() {
		final ThreadLocalRandom random = ThreadLocalRandom.current();
		Intrinsics.checkNotNullExpressionValue(random, "current()");

		return random;
	}
}
