package com.melmerix.tank.util;

import android.content.Context;

import com.melmerix.tank.app.TankApplication;
import com.melmerix.tank.data.GameResources;
import com.tendcloud.tenddata.TDGAAccount;
import com.tendcloud.tenddata.TDGAItem;
import com.tendcloud.tenddata.TDGAMission;
import com.tendcloud.tenddata.TDGAVirtualCurrency;
import com.tendcloud.tenddata.TalkingDataGA;
import com.umeng.analytics.MobclickAgent;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

public class AnalyticsTracker
{
  private static void trackUmeng(Context paramContext, String paramString)
  {
    MobclickAgent.onEvent(paramContext, paramString);
  }
  
  private static void trackUmengWithValue(Context paramContext, String paramString1, String paramString2)
  {
    MobclickAgent.onEvent(paramContext, paramString1, paramString2);
  }
  
  private static void beginUmengEvent(Context paramContext, String paramString)
  {
    MobclickAgent.onEventBegin(paramContext, paramString);
  }
  
  private static void endUmengEvent(Context paramContext, String paramString)
  {
    MobclickAgent.onEventEnd(paramContext, paramString);
  }
  
  private static void trackTalkingData(Context paramContext, String paramString)
  {
    Map localMap = new HashMap();
    localMap.put("type", "default_type");
    TalkingDataGA.onEvent(paramString, localMap);
  }
  
  private static void trackTalkingDataWithType(Context paramContext, String paramString1, String paramString2)
  {
    Map localMap = new HashMap();
    localMap.put("type", paramString2);
    TalkingDataGA.onEvent(paramString1, localMap);
  }
  
  private static void beginMission(Context paramContext, String paramString)
  {
    TDGAMission.onBegin(paramString);
  }
  
  private static void completeMission(Context paramContext, String paramString)
  {
    TDGAMission.onCompleted(paramString);
  }
  
  private static void trackAf(Context paramContext, String paramString)
  {
    EventReporter.logEvent(paramContext, paramString);
  }
  
  private static void trackAfWithValue(Context paramContext, String paramString1, String paramString2)
  {
    EventReporter.logEventWithLabel(paramContext, paramString1, paramString2);
  }
  
  private static void beginAf(Context paramContext, String paramString)
  {
    EventReporter.markEventStart(paramContext, paramString);
  }
  
  private static void endAf(Context paramContext, String paramString)
  {
    EventReporter.logEventQuick(paramContext, paramString);
  }
  
  public static void trackEvent(Context paramContext, String paramString)
  {
    trackUmeng(paramContext, paramString);
    trackTalkingData(paramContext, paramString);
    trackAf(paramContext, paramString);
  }
  
  public static void trackEventWithValue(Context paramContext, String paramString1, String paramString2)
  {
    trackUmengWithValue(paramContext, paramString1, paramString2);
    trackTalkingDataWithType(paramContext, paramString1, paramString2);
    trackAfWithValue(paramContext, paramString1, paramString2);
  }
  
  public static void trackEventBegin(Context paramContext, String paramString)
  {
    beginUmengEvent(paramContext, paramString);
    beginMission(paramContext, paramString);
    beginAf(paramContext, paramString);
  }
  
  public static void trackEventEnd(Context paramContext, String paramString)
  {
    endUmengEvent(paramContext, paramString);
    completeMission(paramContext, paramString);
    endAf(paramContext, paramString);
  }
  
  /**
   * Reports a change of the given currency; a negative amount means it was spent.
   */
  public static void trackMoney(Context paramContext, int paramInt, String paramString1, String paramString2)
  {
    if (paramInt == 0) {
      return;
    }
    String str = "money_" + paramString1 + "_make";
    if (paramInt < 0) {
      str = "money_" + paramString1 + "_use";
    }
    if (paramString1.equals("coin"))
    {
      if (paramString2.equals(""))
      {
        // amount paid for the known coin packages
        int i = 0;
        if (paramInt == 60) {
          i = 6;
        } else if (paramInt == 310) {
          i = 30;
        } else if (paramInt == 1250) {
          i = 118;
        }
        String localTime = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(System.currentTimeMillis()));
        TDGAVirtualCurrency.onChargeRequest(TankApplication.getInstance().getPlayer().uuid + "-" + localTime, paramString1, i, "", paramInt, "unknown");
      }
      if (paramInt > 0) {
        TDGAVirtualCurrency.onReward(paramInt, paramString1);
      }
      if (paramInt < 0) {
        TDGAItem.onPurchase(paramString1, 1, -paramInt);
      }
    }
    if (paramInt < 0) {
      paramInt = -paramInt;
    }
    trackUmengWithValue(paramContext, str, String.valueOf(paramInt));
    trackTalkingDataWithType(paramContext, str, String.valueOf(paramInt));
  }
  
  public static void trackAccount(Context paramContext)
  {
    TankApplication localTankApplication = TankApplication.getInstance();
    if (localTankApplication.getPlayer().uuid.equals("")) {
      return;
    }
    TDGAAccount localTDGAAccount = TDGAAccount.setAccount(localTankApplication.getPlayer().uuid);
    localTDGAAccount.setAccountName(localTankApplication.getPlayer().name);
    if (localTankApplication.getLoginType().equals("1")) {
      localTDGAAccount.setAccountType(TDGAAccount.AccountType.REGISTERED);
    } else if (localTankApplication.getLoginType().equals("2")) {
      localTDGAAccount.setAccountType(TDGAAccount.AccountType.TYPE1);
    } else if (localTankApplication.getLoginType().equals("3")) {
      localTDGAAccount.setAccountType(TDGAAccount.AccountType.QQ);
    } else {
      localTDGAAccount.setAccountType(TDGAAccount.AccountType.ANONYMOUS);
    }
    String str2 = localTankApplication.getUserHonour();
    String str1 = "0";
    if (!str2.equals("0")) {
      str1 = (String)GameResources.getLevelInfo(str2).get("level_list");
    }
    localTDGAAccount.setLevel(Integer.valueOf(str1));
    trackEventWithValue(paramContext, "user_leval", str1);
    trackLevels(paramContext, localTankApplication);
  }
  
  private static void trackLevels(Context paramContext, TankApplication paramTankApplication)
  {
    int[] arrayOfInt = {};
    if ((paramTankApplication.getUserGold() != null) && (!paramTankApplication.getUserGold().equals("")) && (paramTankApplication.getUserCoin() != null) && (!paramTankApplication.getUserCoin().equals("")))
    {
      trackEventWithValue(paramContext, "gold_leval", levelRange(Integer.valueOf(paramTankApplication.getUserGold()).intValue(), arrayOfInt));
      trackEventWithValue(paramContext, "coin_leval", levelRange(Integer.valueOf(paramTankApplication.getUserCoin()).intValue(), new int[] {}));
      return;
    }
  }
  
  /**
   * Returns the "low-high" range of the given bounds that contains the value,
   * the last bound if the end of the list is reached, or "unknow" for an empty list.
   */
  private static String levelRange(int paramInt, int[] paramArrayOfInt)
  {
    int i = 0;
    while (i < paramArrayOfInt.length)
    {
      if (i == paramArrayOfInt.length - 1) {
        return paramArrayOfInt[i] + "";
      }
      if ((paramInt >= paramArrayOfInt[i]) && (paramInt <= paramArrayOfInt[(i + 1)])) {
        return paramArrayOfInt[i] + "-" + paramArrayOfInt[(i + 1)];
      }
      i += 1;
    }
    return "unknow";
  }
}
