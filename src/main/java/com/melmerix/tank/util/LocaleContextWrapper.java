package com.melmerix.tank.util;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.res.Configuration;
import android.os.Build;
import android.util.DisplayMetrics;

import java.util.Locale;

public class LocaleContextWrapper
  extends ContextWrapper
{
  public LocaleContextWrapper(Context paramContext)
  {
    super(paramContext);
  }
  
  /**
   * Wraps the context so that it uses the given language ("en" or "zh_CN" style).
   * An empty language or the one already in use leaves the context unchanged.
   */
  public static ContextWrapper wrap(Context paramContext, String paramString)
  {
    Configuration localConfiguration = paramContext.getResources().getConfiguration();
    Locale localLocale = Build.VERSION.SDK_INT >= Build.VERSION_CODES.N ? getLocaleFromList(localConfiguration) : getLocale(localConfiguration);
    if ((!paramString.equals("")) && (!localLocale.getLanguage().equals(paramString)))
    {
      Locale newLocale;
      if (paramString.contains("_"))
      {
        String[] arrayOfString = paramString.split("_");
        newLocale = new Locale(arrayOfString[0], arrayOfString[1]);
      }
      else
      {
        newLocale = new Locale(paramString);
      }
      Logger.logInfo(newLocale.toString());
      Locale.setDefault(newLocale);
      if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
        setLocaleInList(localConfiguration, newLocale);
      } else {
        setLocale(localConfiguration, newLocale);
      }
      if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N_MR1) {
        paramContext = paramContext.createConfigurationContext(localConfiguration);
      } else {
        paramContext.getResources().updateConfiguration(localConfiguration, paramContext.getResources().getDisplayMetrics());
      }
    }
    return new LocaleContextWrapper(paramContext);
  }
  
  public static Locale getLocale(Configuration paramConfiguration)
  {
    return paramConfiguration.locale;
  }
  
  @TargetApi(Build.VERSION_CODES.N)
  public static Locale getLocaleFromList(Configuration paramConfiguration)
  {
    return paramConfiguration.getLocales().get(0);
  }
  
  public static void setLocale(Configuration paramConfiguration, Locale paramLocale)
  {
    paramConfiguration.locale = paramLocale;
  }
  
  @TargetApi(Build.VERSION_CODES.N)
  public static void setLocaleInList(Configuration paramConfiguration, Locale paramLocale)
  {
    paramConfiguration.setLocale(paramLocale);
  }
  
  public static boolean setLanguage(Context paramContext, String paramString)
  {
    String[] arrayOfString = paramString.split("_");
    Locale localLocale = arrayOfString.length > 1 ? new Locale(arrayOfString[0], arrayOfString[1]) : new Locale(paramString);
    Logger.logInfo("language = " + paramString);
    Configuration localConfiguration = paramContext.getResources().getConfiguration();
    localConfiguration.setLocale(localLocale);
    DisplayMetrics localDisplayMetrics = paramContext.getResources().getDisplayMetrics();
    paramContext.getResources().updateConfiguration(localConfiguration, localDisplayMetrics);
    return true;
  }
}
