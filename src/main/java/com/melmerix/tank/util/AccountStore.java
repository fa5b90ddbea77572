package com.melmerix.tank.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;
import com.melmerix.tank.app.TankApplication;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;

import org.json.JSONException;
import org.json.JSONObject;

public class AccountStore
{
  private static final SharedPreferences accountPrefs = TankApplication.getInstance().getSharedPreferences("default_account", Context.MODE_PRIVATE);
  
  public static String getUserInfo()
  {
    try
    {
      return CryptoUtils.decryptDefault(accountPrefs.getString("user_info", ""));
    }
    catch (Exception localException)
    {
      ThrowableExtension.printStackTrace(localException);
    }
    return "";
  }
  
  /**
   * Stores the user info encrypted; if that fails the given text is stored as it is.
   */
  public static boolean saveUserInfo(String paramString)
  {
    try
    {
      JSONObject localJSONObject = new JSONObject(paramString);
      String str1 = localJSONObject.getString("user_name");
      String str2 = localJSONObject.getString("user_pic");
      localJSONObject.put("user_name", URLDecoder.decode(str1, "UTF-8"));
      localJSONObject.put("user_pic", ImageUrlUtil.buildImageKey(str2, localJSONObject.getString("user_id")));
      paramString = CryptoUtils.encryptDefault(localJSONObject.toString());
    }
    catch (JSONException localJSONException)
    {
      ThrowableExtension.printStackTrace(localJSONException);
    }
    catch (UnsupportedEncodingException localUnsupportedEncodingException)
    {
      ThrowableExtension.printStackTrace(localUnsupportedEncodingException);
    }
    catch (Exception localException)
    {
      ThrowableExtension.printStackTrace(localException);
    }
    return accountPrefs.edit().putString("user_info", paramString).commit();
  }
  
  public static String getTankInfo()
  {
    try
    {
      return CryptoUtils.decryptDefault(accountPrefs.getString("tank_info", ""));
    }
    catch (Exception localException)
    {
      ThrowableExtension.printStackTrace(localException);
    }
    return "";
  }
  
  public static boolean saveTankInfo(String paramString)
  {
    String str;
    try
    {
      str = CryptoUtils.encryptDefault(TankStats.mergeTankLists(paramString));
    }
    catch (Exception localException)
    {
      ThrowableExtension.printStackTrace(localException);
      str = "";
    }
    return accountPrefs.edit().putString("tank_info", str).commit();
  }
  
  public static boolean saveEncrypted(String paramString1, String paramString2)
  {
    String str;
    try
    {
      str = CryptoUtils.encryptDefault(paramString2);
    }
    catch (Exception localException)
    {
      ThrowableExtension.printStackTrace(localException);
      str = "";
    }
    return accountPrefs.edit().putString(paramString1, str).commit();
  }
  
  public static String getEncrypted(String paramString)
  {
    try
    {
      return CryptoUtils.decryptDefault(accountPrefs.getString(paramString, ""));
    }
    catch (Exception localException)
    {
      ThrowableExtension.printStackTrace(localException);
    }
    return "";
  }
  
  public static boolean savePlain(String paramString1, String paramString2)
  {
    return accountPrefs.edit().putString(paramString1, paramString2).commit();
  }
  
  public static String getPlain(String paramString)
  {
    return accountPrefs.getString(paramString, "");
  }
  
  public static boolean saveBoolean(String paramString, boolean paramBoolean)
  {
    return accountPrefs.edit().putBoolean(paramString, paramBoolean).commit();
  }
  
  public static boolean getBoolean(String paramString, boolean paramBoolean)
  {
    return accountPrefs.getBoolean(paramString, paramBoolean);
  }
  
  public static boolean clearAccount()
  {
    saveEncrypted("wx_register", "");
    saveEncrypted("qq_register", "");
    return saveEncrypted("user_info", "");
  }
}
