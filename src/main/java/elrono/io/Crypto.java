package elrono.io;

import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.security.spec.InvalidKeySpecException;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.CipherInputStream;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.PBEKeySpec;
import javax.crypto.spec.SecretKeySpec;

import elrono.util.Base64Codec;

/**
 * AES/CBC helpers with PKCS5 padding. Decryption needs the same key and IV that were used to
 * encrypt. The key must be 16, 24 or 32 bytes long, and deriveKey yields 16.
 */
public class Crypto
{

  /**
   * Derives a key using PBKDF2 with the given password, salt, and iteration
   * count. Returns the derived key.
   *
   * @param pwd the password.
   * @param salt the salt.
   * @param iterations the number of iterations.
   * @return the derived key.
   * @throws NoSuchAlgorithmException
   * @throws InvalidKeySpecException
   */
  public static byte[] deriveKey(
          String pwd, byte[] salt, int iterations)
          throws NoSuchAlgorithmException, InvalidKeySpecException
  {
    char[] pwChars = pwd.toCharArray();
    // 128 is the key length in bits, giving a 16-byte key. The same pwd, salt and iterations
    // always produce the same key. Iterations must be positive.
    PBEKeySpec s = new PBEKeySpec(pwChars, salt, iterations, 128);
    SecretKeyFactory skf = SecretKeyFactory.getInstance("PBKDF2WithHmacSHA1");
    return skf.generateSecret(s).getEncoded();
  }

  /**
   * Encrypts the given plaintext string with the given key, iv using AES/CBC
   * and returns the Base64 representation of the encrypted data.
   *
   * @param clear the plaintext.
   * @param key the encryption key.
   * @param iv the IV.
   * @return the Base64 representation.
   * @throws UnsupportedEncodingException
   * @throws InvalidAlgorithmParameterException
   * @throws InvalidKeyException
   * @throws NoSuchAlgorithmException
   * @throws BadPaddingException
   * @throws IllegalBlockSizeException
   * @throws NoSuchPaddingException
   */
  public static String encrypt(
          String clear, byte[] key, byte[] iv)
          throws UnsupportedEncodingException, InvalidAlgorithmParameterException,
          InvalidKeyException, NoSuchAlgorithmException, BadPaddingException,
          IllegalBlockSizeException, NoSuchPaddingException
  {
    // null maps to null and "" maps to "" without using the cipher. decrypt applies the same rule,
    // so both values round-trip.
    if (clear == null)
    {
      return null;
    }
    if (clear.length() == 0)
    {
      return "";
    }

    byte[] bClear;
    // Encoded as UTF-8 here and decoded as UTF-8 in decrypt, so any string round-trips.
    bClear = clear.getBytes("utf-8");
    SecretKeySpec sKeySpec = new SecretKeySpec(key, "AES");
    IvParameterSpec iSpec = new IvParameterSpec(iv);
    // A new Cipher is created on each call, so no cipher state is shared between threads.
    Cipher c = Cipher.getInstance("AES/CBC/PKCS5Padding");
    c.init(Cipher.ENCRYPT_MODE, sKeySpec, iSpec);
    // Padding always adds 1 to 16 bytes: 5 plaintext bytes become 16, and exactly 16 become 32.
    // Base64 then adds about a third.
    byte[] enc = c.doFinal(bClear);
    return Base64Codec.encode(enc);
  }

  /**
   * Decrypts the given Base64 string with the given key, iv using AES/CBC and
   * returns the corresponding plaintext as a string.
   *
   * @param encrypted
   * @param key
   * @param iv
   * @return Decrypted plaintext.
   * @throws UnsupportedEncodingException
   * @throws InvalidAlgorithmParameterException
   * @throws InvalidKeyException
   * @throws NoSuchAlgorithmException
   * @throws BadPaddingException
   * @throws IllegalBlockSizeException
   * @throws NoSuchPaddingException
   */
  public static String decrypt(
          String encrypted, byte[] key, byte[] iv)
          throws UnsupportedEncodingException, InvalidAlgorithmParameterException,
          InvalidKeyException, NoSuchAlgorithmException, BadPaddingException,
          IllegalBlockSizeException, NoSuchPaddingException
  {
    if (encrypted == null)
    {
      return null;
    }
    if (encrypted.length() == 0)
    {
      return "";
    }

    byte[] enc = Base64Codec.decode(encrypted);
    SecretKeySpec sKeySpec = new SecretKeySpec(key, "AES");
    IvParameterSpec iSpec = new IvParameterSpec(iv);
    Cipher c = Cipher.getInstance("AES/CBC/PKCS5Padding");
    c.init(Cipher.DECRYPT_MODE, sKeySpec, iSpec);
    // A wrong key or corrupted data usually throws BadPaddingException. A wrong IV alone only
    // garbles the first 16-byte block.
    byte[] clear = c.doFinal(enc);
    return new String(clear, "utf-8");
  }

  /**
   * Wraps the given InputStream with a CipherInputStream based on the mode,
   * key, and IV (i.e. Cipher.ENCRYPT_MODE, Cipher.DECRYPT_MODE) and returns the
   * CipherInputStream.
   *
   * @param ins the InputStream.
   * @param mode the Cipher mode.
   * @param key the key.
   * @param iv the iv.
   * @return the wrapping CipherInputStream.
   * @throws InvalidAlgorithmParameterException
   * @throws InvalidKeyException
   * @throws NoSuchAlgorithmException
   * @throws NoSuchPaddingException
   */
  public static InputStream wrapInputStream(
          InputStream ins, int mode, byte[] key, byte[] iv)
          throws InvalidAlgorithmParameterException, InvalidKeyException,
          NoSuchAlgorithmException, NoSuchPaddingException
  {
    SecretKeySpec sKeySpec = new SecretKeySpec(key, "AES");
    IvParameterSpec iSpec = new IvParameterSpec(iv);
    Cipher c = Cipher.getInstance("AES/CBC/PKCS5Padding");
    // mode goes straight to Cipher.init. Data is transformed lazily as the stream is read, and
    // padding is handled when the underlying stream ends.
    c.init(mode, sKeySpec, iSpec);
    CipherInputStream cis = new CipherInputStream(ins, c);
    return cis;
  }

  /**
   * Generates a new salt.
   *
   * @return A new 16-byte salt.
   * @throws NoSuchAlgorithmException
   */
  public static byte[] newSalt() throws NoSuchAlgorithmException
  {
    SecureRandom sr = SecureRandom.getInstance("SHA1PRNG");
    // Each call returns fresh random bytes. The salt has to be stored, because the same key can
    // only be derived again with it.
    byte[] ret = new byte[16];
    sr.nextBytes(ret);
    return ret;
  }

  /**
   * Generates a new 128-bit IV.
   *
   * @return A new 16-byte IV.
   * @throws NoSuchAlgorithmException
   */
  public static byte[] newIv() throws NoSuchAlgorithmException
  {
    SecureRandom sr = SecureRandom.getInstance("SHA1PRNG");
    // 16 bytes matches the AES block size that CBC needs for its IV. Any other length makes init
    // throw InvalidAlgorithmParameterException.
    byte[] ret = new byte[16];
    sr.nextBytes(ret);
    return ret;
  }
}
