package com.melmerix.tank.util;

import android.content.Context;
import android.graphics.Typeface;

public class FontManager
{
  public static Typeface typeface;
  private static FontManager instance;
  
  private FontManager() {}
  
  private FontManager(Context paramContext) {
    typeface = Typeface.createFromAsset(paramContext.getAssets(), "fonts/DejaVuSansCondensed.ttf");
  }
  
  public static synchronized void init(Context paramContext)
  {
    if (instance == null) {
      instance = new FontManager(paramContext);
    }
  }
  
  public static void release()
  {
    instance = null;
  }
  
  public static Typeface getTypeface()
  {
    return typeface;
  }
}
