/*
 * Returns the given text, or an empty string for null.
 */
package com.melmerix.tank.util;

public class StringUtils
{
  public static String nullToEmpty(String text)
  {
    if (text == null) {
      text = "";
    }
    return text;
  }
}
