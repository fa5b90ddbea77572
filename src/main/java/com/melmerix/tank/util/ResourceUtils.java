package com.melmerix.tank.util;

import android.content.Context;

public class ResourceUtils
{
  public static int getResourceId(Context paramContext, String paramString1, String paramString2)
  {
    String packageName = paramContext.getApplicationInfo().packageName;
    return paramContext.getResources().getIdentifier(paramString1, paramString2, packageName);
  }
}
