/*
 * Looks up a resource id by name and type in the app's own package; Resources.getIdentifier
 * returns 0 when no such resource exists.
 */
package com.melmerix.tank.util;

import android.content.Context;

public class ResourceUtils
{
  public static int getResourceId(Context context, String name, String type)
  {
    String packageName = context.getApplicationInfo().packageName;
    return context.getResources().getIdentifier(name, type, packageName);
  }
}
