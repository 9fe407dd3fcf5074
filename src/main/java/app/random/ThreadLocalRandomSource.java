package app.random;

import java.util.Random;
import java.util.concurrent.ThreadLocalRandom;

import checks.Checks;
import platform.RandomSource;

/**
 * Supplies the calling thread's own ThreadLocalRandom, so the returned instance must not be shared
 * with other threads.
 */
public final class ThreadLocalRandomSource extends RandomSource {
	@Override
	public final Random getRandom() {
		final ThreadLocalRandom random = ThreadLocalRandom.current();
		Checks.checkValue(random, "current()");

		return random;
	}
}
