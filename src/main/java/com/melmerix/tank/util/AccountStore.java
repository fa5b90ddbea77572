/*
 * Keeps the account's data in one private SharedPreferences file. User info and tank info are
 * written through CryptoUtils.encryptDefault and read back through decryptDefault, and other keys
 * can be stored encrypted, as plain strings or as booleans. Every write uses commit, so it
 * finishes before the method returns and its boolean says whether it succeeded. The encrypted
 * readers return an empty string both when the key is missing and when decryption throws, so
 * callers cannot tell the two apart.
 */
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
  /**
   * Built when the class is first loaded, so TankApplication.getInstance() must already return the
   * application by then.
   */
  private static final SharedPreferences accountPrefs = TankApplication.getInstance().getSharedPreferences("default_account", Context.MODE_PRIVATE);
  
  public static String getUserInfo()
  {
    try
    {
      // A missing key reads as "", which decryptDefault returns unchanged as "" without touching
      // the cipher.
      return CryptoUtils.decryptDefault(accountPrefs.getString("user_info", ""));
    }
    catch (Exception e)
    {
      ThrowableExtension.printStackTrace(e);
    }
    return "";
  }
  
  /**
   * Stores the user info encrypted; if that fails the given text is stored as it is.
   */
  public static boolean saveUserInfo(String userInfo)
  {
    try
    {
      // All three of user_name, user_pic and user_id must be present, or getString throws
      // JSONException before anything is encrypted.
      JSONObject json = new JSONObject(userInfo);
      String userName = json.getString("user_name");
      String userPic = json.getString("user_pic");
      // The name is stored URL decoded, e.g. "tank%20fan" becomes "tank fan", and user_pic is
      // replaced by the key ImageUrlUtil builds from it and the user id.
      json.put("user_name", URLDecoder.decode(userName, "UTF-8"));
      json.put("user_pic", ImageUrlUtil.buildImageKey(userPic, json.getString("user_id")));
      userInfo = CryptoUtils.encryptDefault(json.toString());
    }
    catch (JSONException e)
    {
      ThrowableExtension.printStackTrace(e);
    }
    catch (UnsupportedEncodingException e)
    {
      ThrowableExtension.printStackTrace(e);
    }
    catch (Exception e)
    {
      ThrowableExtension.printStackTrace(e);
    }
    // userInfo now holds either the cipher text or, after any exception above, the caller's
    // original text.
    return accountPrefs.edit().putString("user_info", userInfo).commit();
  }
  
  public static String getTankInfo()
  {
    try
    {
      return CryptoUtils.decryptDefault(accountPrefs.getString("tank_info", ""));
    }
    catch (Exception e)
    {
      ThrowableExtension.printStackTrace(e);
    }
    return "";
  }
  
  public static boolean saveTankInfo(String serverTanks)
  {
    String encrypted;
    try
    {
      // The incoming list is first passed through TankStats.mergeTankLists, and only that result
      // is encrypted and stored.
      encrypted = CryptoUtils.encryptDefault(TankStats.mergeTankLists(serverTanks));
    }
    catch (Exception e)
    {
      ThrowableExtension.printStackTrace(e);
      // The empty string overwrites any earlier tank info, and getTankInfo reads it back as "".
      encrypted = "";
    }
    return accountPrefs.edit().putString("tank_info", encrypted).commit();
  }
  
  public static boolean saveEncrypted(String key, String value)
  {
    String encrypted;
    try
    {
      encrypted = CryptoUtils.encryptDefault(value);
    }
    catch (Exception e)
    {
      ThrowableExtension.printStackTrace(e);
      encrypted = "";
    }
    return accountPrefs.edit().putString(key, encrypted).commit();
  }
  
  public static String getEncrypted(String key)
  {
    try
    {
      return CryptoUtils.decryptDefault(accountPrefs.getString(key, ""));
    }
    catch (Exception e)
    {
      ThrowableExtension.printStackTrace(e);
    }
    return "";
  }
  
  public static boolean savePlain(String key, String value)
  {
    return accountPrefs.edit().putString(key, value).commit();
  }
  
  public static String getPlain(String key)
  {
    // Missing keys read as "".
    return accountPrefs.getString(key, "");
  }
  
  public static boolean saveBoolean(String key, boolean value)
  {
    return accountPrefs.edit().putBoolean(key, value).commit();
  }
  
  public static boolean getBoolean(String key, boolean defaultValue)
  {
    return accountPrefs.getBoolean(key, defaultValue);
  }
  
  public static boolean clearAccount()
  {
    saveEncrypted("wx_register", "");
    saveEncrypted("qq_register", "");
    // Only the user_info write's result is returned; the results for the two register keys are
    // ignored. encryptDefault turns "" into "", so each key ends up holding an empty string rather
    // than being removed.
    return saveEncrypted("user_info", "");
  }
}
