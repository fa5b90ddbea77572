package com.melmerix.tank.util;

public class StringUtils
{
  public static String nullToEmpty(String paramString)
  {
    if (paramString == null) {
      paramString = "";
    }
    return paramString;
  }
}
