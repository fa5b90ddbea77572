/*
 * Sends each app event to three analytics sinks at once: Umeng's MobclickAgent, TalkingData and
 * the app's own EventReporter. Each public track method fans one call out to a private wrapper per
 * sink. trackEventBegin must be paired with trackEventEnd under the same event name, so that the
 * timed event, the TalkingData mission and the start mark are all closed. trackMoney reports only
 * to Umeng and TalkingData, adding TalkingData's currency calls for coins. trackAccount registers
 * the player with TalkingData and then reports level and value bands.
 */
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
  private static void trackUmeng(Context context, String event)
  {
    MobclickAgent.onEvent(context, event);
  }
  
  private static void trackUmengWithValue(Context context, String event, String value)
  {
    MobclickAgent.onEvent(context, event, value);
  }
  
  private static void beginUmengEvent(Context context, String event)
  {
    MobclickAgent.onEventBegin(context, event);
  }
  
  private static void endUmengEvent(Context context, String event)
  {
    MobclickAgent.onEventEnd(context, event);
  }
  
  /**
   * TalkingData events always carry a "type" parameter; without a value it is the fixed
   * "default_type".
   */
  private static void trackTalkingData(Context context, String event)
  {
    Map params = new HashMap();
    params.put("type", "default_type");
    TalkingDataGA.onEvent(event, params);
  }
  
  private static void trackTalkingDataWithType(Context context, String event, String type)
  {
    Map params = new HashMap();
    params.put("type", type);
    TalkingDataGA.onEvent(event, params);
  }
  
  private static void beginMission(Context context, String mission)
  {
    TDGAMission.onBegin(mission);
  }
  
  private static void completeMission(Context context, String mission)
  {
    TDGAMission.onCompleted(mission);
  }
  
  private static void trackOwnEvent(Context context, String event)
  {
    EventReporter.logEvent(context, event);
  }
  
  private static void trackOwnEventWithValue(Context context, String event, String value)
  {
    EventReporter.logEventWithLabel(context, event, value);
  }
  
  private static void beginOwnEvent(Context context, String event)
  {
    EventReporter.markEventStart(context, event);
  }
  
  private static void endOwnEvent(Context context, String event)
  {
    EventReporter.logEventQuick(context, event);
  }
  
  public static void trackEvent(Context context, String event)
  {
    trackUmeng(context, event);
    trackTalkingData(context, event);
    trackOwnEvent(context, event);
  }
  
  public static void trackEventWithValue(Context context, String event, String value)
  {
    trackUmengWithValue(context, event, value);
    trackTalkingDataWithType(context, event, value);
    trackOwnEventWithValue(context, event, value);
  }
  
  /**
   * Opens a Umeng duration event, a TalkingData mission and an EventReporter start mark, all under
   * the same name.
   */
  public static void trackEventBegin(Context context, String event)
  {
    beginUmengEvent(context, event);
    beginMission(context, event);
    beginOwnEvent(context, event);
  }
  
  public static void trackEventEnd(Context context, String event)
  {
    endUmengEvent(context, event);
    completeMission(context, event);
    endOwnEvent(context, event);
  }
  
  /**
   * Reports a change of the given currency; a negative amount means it was spent.
   */
  public static void trackMoney(Context context, int amount, String currency, String reason)
  {
    // A zero amount reports nothing at all.
    if (amount == 0) {
      return;
    }
    // The event name encodes currency and direction: +100 gold gives "money_gold_make", and -50
    // gold gives "money_gold_use".
    String event = "money_" + currency + "_make";
    if (amount < 0) {
      event = "money_" + currency + "_use";
    }
    if (currency.equals("coin"))
    {
      // With an empty reason, a coin change is also sent as a charge request whose id is the
      // player's uuid joined to the local time, to the second.
      if (reason.equals(""))
      {
        // amount paid for the known coin packages
        int price = 0;
        // Any other amount keeps a price of 0, e.g. 100 coins are reported as a charge of 0.
        if (amount == 60) {
          price = 6;
        } else if (amount == 310) {
          price = 30;
        } else if (amount == 1250) {
          price = 118;
        }
        String localTime = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(System.currentTimeMillis()));
        TDGAVirtualCurrency.onChargeRequest(TankApplication.getInstance().getPlayer().uuid + "-" + localTime, currency, price, "", amount, "unknown");
      }
      // Gains are reported as rewards, and spending as a purchase of one unit priced at the spent
      // amount, e.g. -30 becomes onPurchase("coin", 1, 30).
      if (amount > 0) {
        TDGAVirtualCurrency.onReward(amount, currency);
      }
      if (amount < 0) {
        TDGAItem.onPurchase(currency, 1, -amount);
      }
    }
    // Umeng and TalkingData receive only the size of the change, since the direction is already in
    // the event name.
    if (amount < 0) {
      amount = -amount;
    }
    trackUmengWithValue(context, event, String.valueOf(amount));
    trackTalkingDataWithType(context, event, String.valueOf(amount));
  }
  
  public static void trackAccount(Context context)
  {
    TankApplication app = TankApplication.getInstance();
    // Players with an empty uuid are not reported.
    if (app.getPlayer().uuid.equals("")) {
      return;
    }
    TDGAAccount account = TDGAAccount.setAccount(app.getPlayer().uuid);
    account.setAccountName(app.getPlayer().name);
    // Login types "1", "2" and "3" map to three account types; any other value, including "", is
    // reported as anonymous.
    if (app.getLoginType().equals("1")) {
      account.setAccountType(TDGAAccount.AccountType.REGISTERED);
    } else if (app.getLoginType().equals("2")) {
      account.setAccountType(TDGAAccount.AccountType.TYPE1);
    } else if (app.getLoginType().equals("3")) {
      account.setAccountType(TDGAAccount.AccountType.QQ);
    } else {
      account.setAccountType(TDGAAccount.AccountType.ANONYMOUS);
    }
    String honour = app.getUserHonour();
    String level = "0";
    // Honour "0" means level 0 without a lookup. Otherwise the level_list entry from
    // GameResources.getLevelInfo is used, and it must be a numeric string, or Integer.valueOf
    // throws NumberFormatException.
    if (!honour.equals("0")) {
      level = (String)GameResources.getLevelInfo(honour).get("level_list");
    }
    account.setLevel(Integer.valueOf(level));
    trackEventWithValue(context, "user_leval", level);
    trackLevels(context, app);
  }
  
  private static void trackLevels(Context context, TankApplication app)
  {
    int[] goldBounds = {};
    // Both gold and coin must be non-empty before either band is reported, and Integer.valueOf
    // requires them to be decimal numbers.
    if ((app.getUserGold() != null) && (!app.getUserGold().equals("")) && (app.getUserCoin() != null) && (!app.getUserCoin().equals("")))
    {
      trackEventWithValue(context, "gold_leval", levelRange(Integer.valueOf(app.getUserGold()).intValue(), goldBounds));
      trackEventWithValue(context, "coin_leval", levelRange(Integer.valueOf(app.getUserCoin()).intValue(), new int[] {}));
      return;
    }
  }
  
  /**
   * Returns the "low-high" range of the given bounds that contains the value,
   * the last bound if the end of the list is reached, or "unknow" for an empty list.
   */
  private static String levelRange(int value, int[] bounds)
  {
    // Bounds are checked in order and both ends are inclusive. With {0, 100, 500}, 50 and 100 both
    // give "0-100", while 700 or -5 reach the last index and give "500". Because the last-index
    // check comes first, a single bound is returned whatever the value.
    int i = 0;
    while (i < bounds.length)
    {
      if (i == bounds.length - 1) {
        return bounds[i] + "";
      }
      if ((value >= bounds[i]) && (value <= bounds[(i + 1)])) {
        return bounds[i] + "-" + bounds[(i + 1)];
      }
      i += 1;
    }
    return "unknow";
  }
}
