/*
 * Loads one typeface from the app's assets on the first init call and keeps it in a static field,
 * which getTypeface returns; it is null until then.
 */
package com.melmerix.tank.util;

import android.content.Context;
import android.graphics.Typeface;

public class FontManager
{
  public static Typeface typeface;
  private static FontManager instance;
  
  private FontManager() {}
  
  private FontManager(Context context) {
    typeface = Typeface.createFromAsset(context.getAssets(), "fonts/DejaVuSansCondensed.ttf");
  }
  
  public static synchronized void init(Context context)
  {
    if (instance == null) {
      instance = new FontManager(context);
    }
  }
  
  /**
   * Clears only the instance; the typeface stays set, and the next init loads the font again.
   */
  public static void release()
  {
    instance = null;
  }
  
  public static Typeface getTypeface()
  {
    return typeface;
  }
}
