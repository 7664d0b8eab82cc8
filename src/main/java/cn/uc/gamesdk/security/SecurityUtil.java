/*
 * Provides request signing, two reversible text encodings and byte encryption and decryption
 * helpers. sign builds sorted key=value pairs with buildSignParams, puts appId, secret and
 * requestId in front, and turns the digest of that string into lowercase hex through md5Hex.
 * xorEncode and xorDecode convert between text and fixed four-digit decimal groups using a
 * repeating XOR key. decodeKeys chains xorDecode, Base64Util and bytesToInt to turn a key table
 * into int words, which encrypt, decrypt and decryptWithTable hand to BytesCipher. The class keeps
 * no mutable state.
 */
package cn.uc.gamesdk.security;

import cn.uc.gamesdk.log.Logger;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SecurityUtil
{
  private static final String LOG_TAG = "SecurityUtil";
  private static final String NONE = "";
  /**
   * Sixteen encoded entries that decodeKeys turns into key words; only decryptWithTable uses this
   * table.
   */
  private static final String KEY_TABLE_B[] = new String[] { "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "" };

  /**
   * Key table used by both encrypt and decrypt.
   */
  private static final String KEY_TABLE_A[] = new String[] { "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "" };

  /**
   * Returns one "key=value" string per entry except the one keyed "sign", so an existing signature
   * never feeds its own hash; a null value becomes "key=null" through string concatenation.
   */
  private static List<String> buildSignParams(Map<String, String> requestParam)
  {
    List params = new ArrayList(requestParam.size());
    for (Map.Entry entry : requestParam.entrySet())
    {
      String value = (String)entry.getValue();
      if (!((String)entry.getKey()).equals("sign"))
        params.add((String)entry.getKey() + "=" + value);
    }
    return params;
  }
  
  public static String md5Hex(String sign)
  {
    try
    {
        MessageDigest sMd5MessageDigest = MessageDigest.getInstance("");
        StringBuilder sStringBuilder = new StringBuilder();
        sMd5MessageDigest.reset();
        sMd5MessageDigest.update(sign.getBytes());
        byte[] digest = sMd5MessageDigest.digest();
        sStringBuilder.setLength(0);

        for (int i = 0; i < digest.length; ++i)
        {
          // Masking makes the byte unsigned, and the zero pad keeps two hex digits per byte, e.g.
          // 0x0A becomes "0a" rather than "a".
          int value = digest[i] & 0xFF;
          if (value < 16)
        	  sStringBuilder.append('0');
          sStringBuilder.append(Integer.toHexString(value));
        }
        return sStringBuilder.toString();
    }
    catch (NoSuchAlgorithmException e)
    {
      // A missing algorithm is only logged; the method then returns an empty string instead of
      // throwing.
      Logger.warn("SecurityUtil", "static", e.toString());
    }
    return "";
  }

  /**
   * The pairs are sorted as whole strings and joined with no separators, e.g. {b=2, a=1, sign=x}
   * adds "a=1b=2" after appId, secret and requestId before hashing.
   */
  public static String sign(String appId, String secret, String requestId, HashMap<String, String> requestParam)
  {
    List<String> params = buildSignParams(requestParam);

    StringBuilder buffer = new StringBuilder();
    buffer.append(appId).append(secret).append(requestId);
    Collections.sort(params);
    for (String param : params)
    {
      buffer.append(param);
    }

    return md5Hex(buffer.toString());
  }

  public static String unshiftDigits(String string)
  {
    // The last character is dropped first, so an empty input throws
    // StringIndexOutOfBoundsException; e.g. "5C2x" becomes "2Z9".
    String nStr = string.substring(0, string.length() - 1);
    byte[] bytes = nStr.getBytes();
    byte[] nbytes = new byte[bytes.length];
    for (int i = 0; i < bytes.length; ++i) {
      byte value = bytes[i];
      if ((value >= 48) && (value <= 57)) {
        // Shifts back by three with wraparound: '0'-'2' gain 7 ('0' to '7') and '3'-'9' lose 3;
        // letters below do the same over 'A'-'Z' ('C' to 'Z', 'D' to 'A'), and all other bytes
        // pass through unchanged.
        value = (byte)(value + (value <= 50 ? 7 : -3));
      }
      else if ((value >= 65) && (value <= 90)) {
        value = (byte)(value + (value <= 67 ? 23 : -3));
      }

      nbytes[i] = value;
    }
    return new String(nbytes);
  }

  // XORs each character with the repeating key and writes it as a zero-padded decimal group
  public static String xorEncode(String msg, String key)
  {
    int[] codes = new int[msg.length()];
    String result = "";
    String temp = "";
    // j wraps to 0 when it reaches the key length; with an empty key each code is just the
    // character value.
    int i = 0; for (int j = 0; i < msg.length(); )
    {
      if (j == key.length()) {
        j = 0;
      }
      codes[i] = key.length() == 0 ? msg.charAt(i) : (msg.charAt(i) ^ key.charAt(j));
      i++; j++;
    }

    for (int k = 0; k < msg.length(); ++k)
    {
      // Each code is padded to four decimal digits, e.g. 'A' (65) XOR 'k' (107) = 42 gives "0042".
      if (codes[k] < 10) {
        temp = "000" + codes[k];
      }
      else if (codes[k] < 100) {
        temp = "00" + codes[k];
      }
      else if (codes[k] < 1000) {
        temp = "0" + codes[k];
      }

      result = result + temp;
    }

    return result;
  }

  public static String xorDecode(String msg, String key) {
    // Reads msg in four-digit groups, so characters past the last full group are ignored and a
    // non-numeric group makes parseInt throw; XOR with the same repeating key undoes xorEncode.
    char[] codes = new char[msg.length() / 4];
    String result = "";
    int i = 0; for (int j = 0; i < msg.length() / 4; )
    {
      if (j == key.length()) {
        j = 0;
      }
      int value = Integer.parseInt(msg.substring(i * 4, i * 4 + 4));
      codes[i] = key.length() == 0 ? (char) value : ((char)(value ^ key.charAt(j)));
      i++; j++;
    }

    for (int k = 0; k < msg.length() / 4; ++k)
    {
      result = result + codes[k];
    }

    return result;
  }

  // Turns each encoded table entry into a 32-bit key word
  private static int[] decodeKeys(String keytable[])
  {
    int ret[] = new int[keytable.length];
    for (int i = 0; i < keytable.length; i++) {
      // The empty key makes xorDecode only turn the entry's four-digit groups back into
      // characters, which are then framed with a fixed prefix and "==" padding for Base64
      // decoding.
      String org = "AAAA" + xorDecode(""+keytable[i],"")+ "==";
      byte[] tmp = null;
      try {
        tmp = Base64Util.decode(org);
      } catch (DecodeException e) {
    	  Logger.warn(SecurityUtil.class.getSimpleName(), "getDecodeKey","",e);
      }
      // A failed decode is logged and gives 0 for that slot, so the result still holds one word
      // per table entry.
      int tmpint = tmp == null ? 0 : bytesToInt(tmp);
      ret[i] = tmpint;
    }
    return ret;
  }

  /**
   * Packs the first four bytes big-endian, e.g. {0x01, 0x02, 0x03, 0x04} gives 0x01020304; fewer
   * than four bytes throws ArrayIndexOutOfBoundsException and extra bytes are ignored.
   */
  private static int bytesToInt(byte b[]) { int mask = 255;
    int res = 0;
    for (int i = 0; i < 4; i++) {
      res <<= 8;
      int temp = b[i] & mask;
      res |= temp;
    }
    return res;
  }

  public static byte[] encrypt(final String string) {
    byte[] paramBytes = string.getBytes();
    final int PLATFORMNAME = 5;
    // Text bytes come from the platform default charset and are encrypted with table A's key
    // words.
    byte[] retBytes = BytesCipher.encrypt(PLATFORMNAME, paramBytes, decodeKeys(KEY_TABLE_A));
    return retBytes;
  }

  public static String decrypt(final byte[] msg) {
    final byte[] paramBytes = msg;
    BytesCipher.decrypt(paramBytes, decodeKeys(KEY_TABLE_A));
    // The text is read from the same array passed to BytesCipher.decrypt, skipping 8 leading and 2
    // trailing bytes; e.g. a 30-byte array yields bytes 8 to 27, and fewer than 10 bytes throws.
    String retString = new String(paramBytes, 8, paramBytes.length - 10);
    return retString;
  }

  public static String decryptWithTable(final byte[] msg)
  {
    final byte[] paramBytes = msg;
    BytesCipher.decrypt(paramBytes, decodeKeys(KEY_TABLE_B));
    // Same framing as decrypt, but keyed with table B.
    String retString = new String(paramBytes, 8, paramBytes.length - 10);
    return retString;
  }
}
