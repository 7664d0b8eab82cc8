/*
 * Checked exception carrying an optional message; decodeKeys catches it when thrown from
 * Base64Util.decode.
 */
package cn.uc.gamesdk.security;

public class DecodeException extends Exception
{
  private static final long serialVersionUID = 1L;

  public DecodeException()
  {
  }

  public DecodeException(String detailMessage)
  {
    super(detailMessage);
  }
}
