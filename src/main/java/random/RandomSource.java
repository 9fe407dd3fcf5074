/*
 * Abstract source of int values. ZERO is a DefaultRandomSource whose nextInt2 delegates each call
 * to SECURE, the platform default random.
 */
package random;

import kotlin.internal.PlatformImplementationsKt;

import java.io.Serializable;

public abstract class RandomSource
{
 public static final DefaultRandomSource ZERO = new DefaultRandomSource(0);
 public static final RandomSource SECURE = PlatformImplementationsKt.IMPLEMENTATIONS.defaultPlatformRandom();

 @SuppressWarnings("serial")
 public static final class DefaultRandomSource extends RandomSource implements Serializable
 {
  /**
   * The int argument is ignored and sets no seed, since every value comes from SECURE.
   */
  public DefaultRandomSource(int dummy)
  {
  }

  @Override
  public final int nextInt2()
  {
   return SECURE.nextInt2();
  }
 }

 public abstract int nextInt2();
}
