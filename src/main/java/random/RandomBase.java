/*
 * Takes nextInt2 from the java.util.Random that subclasses return from getRandom.
 */
package random;

import java.util.Random;

public abstract class RandomBase extends RandomSource
{
 @Override
 public final int nextInt2()
 {
  return getRandom().nextInt();
 }

 public abstract Random getRandom();
}
