/*
 * Fetches its Random from implStorage on each call, casting the stored object to Random.
 */
package random;

import java.util.Random;

public final class ThreadRandom extends RandomBase
{
 public final ThreadRandomStorage implStorage = new ThreadRandomStorage();

 @Override
 public final Random getRandom()
 {
  Object r = implStorage.get();
  return (Random) r;
 }
}
