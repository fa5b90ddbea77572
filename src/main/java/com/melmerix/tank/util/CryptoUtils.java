/*
 * Turns strings into Base64 cipher text with AES in CBC mode and back again. Each public encrypt
 * method first builds a key string: a random 20-character prefix run through md5, that prefix
 * combined with a caller's key, a caller's key alone, or a fixed reversed literal. It then hashes
 * the key string with SHA-256 into a 32-byte AES key and encrypts the text's default-charset
 * bytes. The result is written as uppercase hex and passed through HexUtil.fromHex before Base64
 * encoding without line wraps. The prefixed forms put the prefix in front of the output so decrypt
 * can rebuild the same key, and every encrypt and decrypt method maps null or empty input to "".
 */
package com.melmerix.tank.util;

import android.util.Base64;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Random;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class CryptoUtils
{
  private static final char[] EMPTY_CHARS = new char[0];
  
  /**
   * Encrypts with a key derived from a random 20 character prefix;
   * the result is the prefix followed by the URL encoded Base64 cipher text.
   */
  public static String encrypt(String paramString)
    throws Exception
  {
    if ((paramString == null) || (paramString.equals(""))) {
      return "";
    }
    String str = randomString(20);
    String cipherHex = encryptAesHex(extractKeyPart(md5(str + "")), paramString);
    // The output is the 20 prefix characters followed by the Base64 text, in which URL encoding
    // turns '+', '/' and '=' into %2B, %2F and %3D.
    return str + urlEncode(new String(Base64.encode(HexUtil.fromHex(cipherHex), 2)));
  }
  
  public static String encryptWithKey(String paramString1, String paramString2)
    throws Exception
  {
    if ((paramString1 == null) || (paramString1.equals(""))) {
      return "";
    }
    String str = randomString(20);
    // The caller's key is appended to the prefix before md5, so rebuilding the AES key needs both.
    paramString2 = extractKeyPart(md5(str + "" + paramString2));
    return str + urlEncode(new String(Base64.encode(HexUtil.fromHex(encryptAesHex(paramString2, paramString1)), 2)));
  }
  
  public static String encryptRaw(String paramString1, String paramString2)
    throws Exception
  {
    if ((paramString1 == null) || (paramString1.equals(""))) {
      return "";
    }
    // There is no prefix and no URL encoding here, and the caller's string is used as the key
    // string itself, so the same text and key always give the same output.
    return new String(Base64.encode(HexUtil.fromHex(encryptAesHex(paramString2, paramString1)), 2));
  }
  
  /**
   * Reverses {@link #encryptWithKey}: the first 20 characters are the random prefix,
   * the rest is the Base64 cipher text.
   */
  public static String decrypt(String paramString1, String paramString2)
    throws Exception
  {
    if ((paramString1 == null) || (paramString1.equals(""))) {
      return "";
    }
    // The input must have at least 20 characters, or substring throws
    // StringIndexOutOfBoundsException.
    String str1 = paramString1.substring(0, 20);
    String str2 = paramString1.substring(20);
    return decryptAesHex(extractKeyPart(md5(str1 + "" + paramString2)), HexUtil.toHex(Base64.decode(str2.getBytes(), 2)));
  }
  
  public static String encryptDefault(String paramString)
    throws Exception
  {
    if ((paramString == null) || (paramString.equals(""))) {
      return "";
    }
    // The key string is fixed, so encryptDefault and decryptDefault need no stored key, and equal
    // inputs always give equal output.
    String str = reverse("knatxtrams");
    paramString = encryptAesHex(str, paramString);
    paramString = new String(Base64.encode(HexUtil.fromHex(paramString), 2));
    return paramString;
  }
  
  public static String decryptDefault(String paramString)
    throws Exception
  {
    if ((paramString == null) || (paramString.equals(""))) {
      return "";
    }
    return decryptAesHex(reverse("knatxtrams"), HexUtil.toHex(Base64.decode(paramString.getBytes(), 2)));
  }
  
  public static String md5(String paramString)
  {
    byte[] arrayOfByte;
    try
    {
      // Hashes the UTF-8 bytes. Both checked exceptions are wrapped in RuntimeException, so
      // callers do not have to declare them.
      arrayOfByte = MessageDigest.getInstance("MD5").digest(paramString.getBytes("UTF-8"));
    }
    catch (NoSuchAlgorithmException localNoSuchAlgorithmException)
    {
      throw new RuntimeException("MD5 should be supported?", localNoSuchAlgorithmException);
    }
    catch (UnsupportedEncodingException localUnsupportedEncodingException)
    {
      throw new RuntimeException("UTF-8 should be supported?", localUnsupportedEncodingException);
    }
    StringBuilder localStringBuilder = new StringBuilder(arrayOfByte.length * 2);
    for (byte b : arrayOfByte)
    {
      // b & 0xFF maps the signed byte to 0..255, and values under 16 get a leading zero, so each
      // byte becomes exactly two lowercase hex digits: -1 gives "ff" and 10 gives "0a". The result
      // is always 32 characters long.
      int j = b & 0xFF;
      if (j < 16) {
        localStringBuilder.append("0");
      }
      localStringBuilder.append(Integer.toHexString(j));
    }
    return localStringBuilder.toString();
  }
  
  private static String extractKeyPart(String paramString)
  {
    // Takes the 15 characters at positions 10 to 24; the input must be at least 25 characters
    // long, which the 32-character md5 output always is.
    return paramString.substring(10, 25);
  }
  
  private static String encryptAesHex(String paramString1, String paramString2)
    throws Exception
  {
    // paramString1 is the key string and paramString2 the plain text, which is encrypted as its
    // platform-default-charset bytes.
    return bytesToHex(aesEncrypt(deriveKey(paramString1), paramString2.getBytes()));
  }
  
  private static String decryptAesHex(String paramString1, String paramString2)
    throws Exception
  {
    // The decrypted bytes are also read with the default charset, matching the way encryptAesHex
    // encoded them.
    return new String(aesDecrypt(deriveKey(paramString1), hexToBytes(paramString2)));
  }
  
  private static byte[] deriveKey(String paramString)
    throws Exception
  {
    // SHA-256 always yields 32 bytes, so the AES key is 256 bits whatever the length of the key
    // string.
    return sha256(paramString);
  }
  
  private static byte[] aesEncrypt(byte[] paramArrayOfByte1, byte[] paramArrayOfByte2)
    throws Exception
  {
    SecretKeySpec localSecretKeySpec = new SecretKeySpec(paramArrayOfByte1, "AES");
    Cipher localCipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
    // Mode 1 is Cipher.ENCRYPT_MODE. The IV is a zero-filled array of the block size, 16 bytes for
    // AES, so it never has to be stored with the cipher text.
    localCipher.init(1, localSecretKeySpec, new IvParameterSpec(new byte[localCipher.getBlockSize()]));
    return localCipher.doFinal(paramArrayOfByte2);
  }
  
  private static byte[] aesDecrypt(byte[] paramArrayOfByte1, byte[] paramArrayOfByte2)
    throws Exception
  {
    SecretKeySpec localSecretKeySpec = new SecretKeySpec(paramArrayOfByte1, "AES");
    Cipher localCipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
    // Mode 2 is Cipher.DECRYPT_MODE, using the same zero IV as aesEncrypt.
    localCipher.init(2, localSecretKeySpec, new IvParameterSpec(new byte[localCipher.getBlockSize()]));
    return localCipher.doFinal(paramArrayOfByte2);
  }
  
  public static byte[] hexToBytes(String paramString)
  {
    // Uses two characters per byte, so an odd trailing character is ignored. Each pair is parsed
    // in base 16 and narrowed to a byte, so "FF" parses to 255 and becomes -1; a non-hex pair
    // throws NumberFormatException.
    byte[] arrayOfByte = new byte[paramString.length() / 2];
    int i = 0;
    while (i < arrayOfByte.length)
    {
      arrayOfByte[i] = Integer.valueOf(paramString.substring(i * 2, i * 2 + 2), 16).byteValue();
      i += 1;
    }
    return arrayOfByte;
  }
  
  public static String bytesToHex(byte[] paramArrayOfByte)
  {
    if (paramArrayOfByte == null) {
      return "";
    }
    StringBuffer localStringBuffer = new StringBuffer(paramArrayOfByte.length * 2);
    int i = 0;
    while (i < paramArrayOfByte.length)
    {
      appendHexByte(localStringBuffer, paramArrayOfByte[i]);
      i += 1;
    }
    return localStringBuffer.toString();
  }
  
  private static void appendHexByte(StringBuffer paramStringBuffer, byte paramByte)
  {
    // The shift keeps the sign of a negative byte, and & 0xF removes it: for byte -1, -1 >> 4 is
    // -1, masked to 15, so the output is "FF". The digits are uppercase, unlike md5's.
    paramStringBuffer.append("0123456789ABCDEF".charAt(paramByte >> 4 & 0xF));
    paramStringBuffer.append("0123456789ABCDEF".charAt(paramByte & 0xF));
  }
  
  private static byte[] digest(String paramString1, String paramString2)
    throws NoSuchAlgorithmException
  {
    MessageDigest localMessageDigest = MessageDigest.getInstance(paramString2);
    // Uses the platform default charset, unlike md5, which asks for UTF-8.
    localMessageDigest.update(paramString1.getBytes());
    return localMessageDigest.digest();
  }
  
  private static byte[] sha256(String paramString)
    throws NoSuchAlgorithmException
  {
    return digest(paramString, "SHA-256");
  }
  
  private static String randomString(int paramInt)
  {
    Random localRandom = new Random();
    StringBuffer localStringBuffer = new StringBuffer();
    int i = 0;
    while (i < paramInt)
    {
      // Each character is drawn independently from the 62 letters and digits using
      // java.util.Random.
      localStringBuffer.append("ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789".charAt(localRandom.nextInt("ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789".length())));
      i += 1;
    }
    return localStringBuffer.toString();
  }
  
  public static String urlEncode(String paramString)
  {
    // Null or empty input is logged and returns "", and so does any exception thrown during
    // encoding.
    if ((paramString == null) || (paramString.equals("")))
    {
      Logger.logInfo("toURLEncoded error:" + paramString);
      return "";
    }
    try
    {
      // URLEncoder also turns spaces into '+'.
      return URLEncoder.encode(new String(paramString.getBytes(), "UTF-8"), "UTF-8");
    }
    catch (Exception localException)
    {
      Logger.logError("toURLEncoded error:" + paramString + localException);
    }
    return "";
  }
  
  public static String reverse(String paramString)
  {
    // Reverses character by character, e.g. "abc" becomes "cba"; a null argument throws
    // NullPointerException.
    char[] arrayOfChar = paramString.toCharArray();
    StringBuffer localStringBuffer = new StringBuffer();
    int i = arrayOfChar.length - 1;
    while (i >= 0)
    {
      localStringBuffer.append(arrayOfChar[i]);
      i -= 1;
    }
    return localStringBuffer.toString();
  }
}
