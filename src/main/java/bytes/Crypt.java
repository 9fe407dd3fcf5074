/*
 * Static AES helpers over a key built from eight ints. encrypt pads the input up to whole blocks
 * before running the cipher, while decrypt runs it on the input as given. Both create a new Cipher
 * on every call through transform, with no padding, so decrypted output keeps any zero fill.
 */
package bytes;

import java.security.GeneralSecurityException;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import org.utils.CryptTransformingException;

/**
 * The block cipher of the secure frames: AES with a 256-bit key on 16-byte blocks; encrypt fills
 * a shorter last block with zeros (the 12-byte invite code of a demand)
 */
public final class Crypt
{
    /** A 256-bit key given as eight ints, each stored little-endian */
    public static final class Encoding
    {
        public final byte[] key;

        public Encoding(final int k0, final int k1, final int k2, final int k3,
                        final int k4, final int k5, final int k6, final int k7)
        {
            final int[] words = {k0, k1, k2, k3, k4, k5, k6, k7};

            this.key = new byte[32];

            for(int i = 0; i < words.length; i++)
                for(int b = 0; b < 4; b++)
                    this.key[i * 4 + b] = (byte) (words[i] >> (b * 8));
        }
    }

    public static byte[] encrypt(final Encoding encoding, final byte[] block)
    {
        try
        {
            // (length + 15) / 16 * 16 rounds up: 12 bytes become 16, 16 stay 16 and 0 stay 0, and
            // copyOf appends the zeros.
            return transform(Cipher.ENCRYPT_MODE, encoding, Arrays.copyOf(block, (block.length + 15) / 16 * 16));
        }
        catch(final GeneralSecurityException e)
        {
            throw new IllegalArgumentException(e);
        }
    }

    public static byte[] decrypt(final Encoding encoding, final byte[] block) throws CryptTransformingException
    {
        try
        {
            return transform(Cipher.DECRYPT_MODE, encoding, block);
        }
        catch(final GeneralSecurityException e)
        {
            // Only the input length is carried into the exception; without padding, an input whose
            // length is not a multiple of 16 fails here.
            throw new CryptTransformingException(block.length);
        }
    }

    static byte[] transform(final int mode, final Encoding encoding, final byte[] block) throws GeneralSecurityException
    {
        final Cipher cipher = Cipher.getInstance("AES/ECB/NoPadding");

        cipher.init(mode, new SecretKeySpec(encoding.key, "AES"));

        return cipher.doFinal(block);
    }
}
