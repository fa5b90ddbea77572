/*
 * Switches an app context to a chosen language. wrap builds the new locale from a code such as
 * "en" or "zh_CN" and sets it as the process default and in the configuration. On API 25 and up it
 * wraps a context created from that configuration; below that it updates the original context's
 * resources in place and wraps that context. The get and set helpers choose between the API 24
 * locale list and the older single locale field. setLanguage applies a locale directly to the
 * context's resources.
 */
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
  public LocaleContextWrapper(Context context)
  {
    super(context);
  }
  
  /**
   * Wraps the context so that it uses the given language ("en" or "zh_CN" style).
   * An empty language or the one already in use leaves the context unchanged.
   */
  public static ContextWrapper wrap(Context context, String language)
  {
    Configuration config = context.getResources().getConfiguration();
    Locale current = Build.VERSION.SDK_INT >= Build.VERSION_CODES.N ? getLocaleFromList(config) : getLocale(config);
    // Only the language part is compared. "zh_CN" never equals a current "zh", so the locale is
    // rebuilt even when it is already in use, and a null language throws NullPointerException.
    if ((!language.equals("")) && (!current.getLanguage().equals(language)))
    {
      Locale newLocale;
      if (language.contains("_"))
      {
        // A code such as "en_" splits into a single part, so parts[1] throws
        // ArrayIndexOutOfBoundsException.
        String[] parts = language.split("_");
        newLocale = new Locale(parts[0], parts[1]);
      }
      else
      {
        newLocale = new Locale(language);
      }
      Logger.logInfo(newLocale.toString());
      // Locale.setDefault changes the default for the whole process, not just for this context.
      Locale.setDefault(newLocale);
      if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
        setLocaleInList(config, newLocale);
      } else {
        setLocale(config, newLocale);
      }
      if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N_MR1) {
        context = context.createConfigurationContext(config);
      } else {
        context.getResources().updateConfiguration(config, context.getResources().getDisplayMetrics());
      }
    }
    return new LocaleContextWrapper(context);
  }
  
  public static Locale getLocale(Configuration config)
  {
    return config.locale;
  }
  
  @TargetApi(Build.VERSION_CODES.N)
  public static Locale getLocaleFromList(Configuration config)
  {
    return config.getLocales().get(0);
  }
  
  public static void setLocale(Configuration config, Locale locale)
  {
    config.locale = locale;
  }
  
  @TargetApi(Build.VERSION_CODES.N)
  public static void setLocaleInList(Configuration config, Locale locale)
  {
    config.setLocale(locale);
  }
  
  public static boolean setLanguage(Context context, String language)
  {
    String[] parts = language.split("_");
    // Unlike wrap, a code that splits into a single part, such as "en_", becomes new Locale of the
    // whole string.
    Locale locale = parts.length > 1 ? new Locale(parts[0], parts[1]) : new Locale(language);
    Logger.logInfo("language = " + language);
    Configuration config = context.getResources().getConfiguration();
    config.setLocale(locale);
    DisplayMetrics metrics = context.getResources().getDisplayMetrics();
    context.getResources().updateConfiguration(config, metrics);
    return true;
  }
}
