/*
 * Shows a full-screen dialog where the player picks a profile picture from a horizontal strip of
 * bundled heads, plus one remote head when the login type is not "1" and a picture URL can be read
 * from the stored account record. The constructor builds the views, fills the strip and shows the
 * dialog. populateHeads sets headUrl and the starting currentIndex, which the arrow buttons, item
 * taps and updateArrows then move and redraw. On confirm, loginMode 1 passes the chosen picture
 * name or URL to a new RegisterDialog, while loginMode 2 sends it as a user_config update whose
 * reply is handled by responseListener.
 */
package com.melmerix.tank.dialog;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.android.volley.toolbox.ImageLoader;
import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;
import com.melmerix.tank.R;
import com.melmerix.tank.app.TankApplication;
import com.melmerix.tank.callback.ResponseCallback;
import com.melmerix.tank.data.GameResources;
import com.melmerix.tank.net.ApiClient;
import com.melmerix.tank.net.ErrorMessages;
import com.melmerix.tank.net.NetworkManager;
import com.melmerix.tank.util.AccountStore;
import com.melmerix.tank.util.BitmapUtil;
import com.melmerix.tank.util.JsonArrayUtil;
import com.melmerix.tank.util.Logger;
import com.melmerix.tank.view.CustomToast;
import com.melmerix.tank.view.SingleClickListener;
import com.melmerix.tank.view.SoundPlayer;
import com.melmerix.tank.view.TankButton;

import java.util.Arrays;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 选择头像
 */
public class SelectHeadDialog extends BaseDialog {

  private ImageButton prevButton;
  private ImageButton nextButton;
  private Context context;
  private SoundPlayer soundPlayer;
  private CustomToast messageTip;
  /**
   * Fixed-size list view over GameResources.picNames, used only to find the position of
   * initialHead.
   */
  private List<String> headList;
  private String initialHead;
  private LinearLayout headContainer;
  private HorizontalScrollView headScroll;
  private boolean wifiAvailable;
  private ImageLoader imageLoader;
  /**
   * Remote picture URL read from the stored account record; while it stays null or empty, no
   * remote item is added.
   */
  private String headUrl;
  private LoadingToastDialog loadingDialog;
  /**
   * Position of the highlighted child in headContainer, shared by the arrow listener, the item
   * taps, updateArrows and confirmSelection; at confirm, 4 picks headUrl instead of a picNames
   * entry.
   */
  private int currentIndex;
  private String selectedHead;
  private String loginType;
  /**
   * Called only from responseListener, after the upload that starts in loginMode 2.
   */
  protected HeadSelectCallback callback;
  // 1:注册新用户 2：修改头像
  private int loginMode;
  /**
   * Hidden in initViews and not touched again in this class.
   */
  private ImageView hiddenView;

  public interface HeadSelectCallback {
    void onSuccess();

    void onError();
  }

  /**
   * Order matters: loginType is read before initViews because populateHeads branches on it, and
   * the content view must be set before initViews looks up views by id.
   */
  public SelectHeadDialog(Context context, SoundPlayer soundPlayer, String head, boolean wifiAvailable, int loginMode, HeadSelectCallback callback) {
    super(context);
    this.context = context;
    this.soundPlayer = soundPlayer;
    this.initialHead = head;
    this.wifiAvailable = wifiAvailable;
    this.callback = callback;
    this.loginMode = loginMode;
    loginType = TankApplication.getInstance().getLoginType();
    Logger.logInfo("loginType--->" + loginType);
    setupContentView();
    initViews();
    show();
  }

  private void setupContentView() {
    setContentView(R.layout.dialog_select_head);
    getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
  }

  private void initViews() {
    // Arrays.asList returns a fixed-size view backed by the picNames array, not a separate list.
    headList = Arrays.asList(GameResources.picNames);
    messageTip = new CustomToast(context);
    loadingDialog = new LoadingToastDialog(context);
    imageLoader = NetworkManager.getInstance(context).getImageLoader();
    headContainer = (LinearLayout) findViewById(R.id.select_head_container);
    prevButton = (ImageButton) findViewById(R.id.select_headimag_pre);
    ImageView closeButton = (ImageView) findViewById(R.id.select_head_cancel_btn);
    nextButton = (ImageButton) findViewById(R.id.select_headimag_next);
    TankButton confirmButton = (TankButton) findViewById(R.id.select_head_confirm);
    headScroll = (HorizontalScrollView) findViewById(R.id.scrollView);
    hiddenView = (ImageView) findViewById(R.id.select_view);
    hiddenView.setVisibility(View.GONE);
    // Both arrows share one listener that switches on the view id; close and confirm share
    // cancelConfirmListener in the same way.
    prevButton.setOnClickListener(headClickListener);
    nextButton.setOnClickListener(headClickListener);
    closeButton.setOnClickListener(cancelConfirmListener);
    confirmButton.setOnClickListener(cancelConfirmListener);
    // Runs last because populateHeads sets the visibility of prevButton and nextButton, which must
    // already be assigned.
    populateHeads(headContainer);
  }

  /** 加载三方账号头像 */
  private void loadAccountHead() {
    // Handles login types outside "1".."5": the value is parsed as an integer and reduced by 10,
    // so "12" becomes "2" and reads wx_register, and "15" becomes "5" and reads tt_register; any
    // other result leaves headUrl unchanged.
    int temp = Integer.parseInt(loginType);
    String type = String.valueOf(temp - 10);
    // Maps the reduced type to a case of the second switch; -1 means no record is read.
    byte b = -1;
    try {
      switch (type) {
        case "2":
          b = 0;
          break;
        case "3":
          b = 1;
          break;
        case "4":
          b = 2;
          break;
        case "5":
          b = 3;
          break;
        default:
          break;
      }
      switch (b) {
        case 0:
          // wx_register and qq_register are read through getEncrypted, fb_register and tt_register
          // through getPlain; each is parsed as JSON and one field supplies the URL.
          String wechat = AccountStore.getEncrypted("wx_register");
          JSONObject wechatObj = new JSONObject(wechat);
          headUrl = wechatObj.getString("headimgurl");
          break;
        case 1:
          String qq = AccountStore.getEncrypted("qq_register");
          JSONObject qqObj = new JSONObject(qq);
          headUrl = qqObj.getString("figureurl_qq_2");
          break;
        case 2:
          String facebook = AccountStore.getPlain("fb_register");
          JSONObject facebookObj = new JSONObject(facebook);
          headUrl = facebookObj.getString("picture");
          break;
        case 3:
          String twitter = AccountStore.getPlain("tt_register");
          Logger.logInfo("user-->" + twitter);
          JSONObject twitterObj = new JSONObject(twitter);
          headUrl = twitterObj.getString("picture");
          break;
        default:
          break;
      }
    } catch (JSONException e) {
      // Bad JSON or a missing field leaves headUrl at its previous value, so no remote item is
      // shown.
      ThrowableExtension.printStackTrace(e);
    }
  }

  /**
   * Resolves the choice from currentIndex: 4 takes headUrl, and any other index is a position in
   * picNames, so index 2 yields picNames[2]. The dialog is dismissed at the end in every mode; an
   * upload started in mode 2 reports later through responseListener.
   */
  private void confirmSelection() {
    if (soundPlayer != null) {
      soundPlayer.play("menuhide.mp3");
    }
    if (currentIndex == 4) {
      selectedHead = headUrl;
    } else {
      selectedHead = GameResources.picNames[currentIndex];
    }
    if (loginMode == 1) {
      // The fourth argument to RegisterDialog is passed as null; mode 1 sends nothing to the
      // server from here.
      new RegisterDialog(context, selectedHead, soundPlayer, null, wifiAvailable);
    } else if (loginMode == 2) {// 修改头像
      // The stored user info supplies login_token and user_id, which are copied into the
      // application before the request. If parsing fails, the error is only printed and the upload
      // still goes ahead.
      String infoStr = AccountStore.getUserInfo();
      try {
        JSONObject jobjLogin = new JSONObject(infoStr);
        String strLoginToken = jobjLogin.getString("login_token");
        String strUserId = jobjLogin.getString("user_id");
        TankApplication.getInstance().setLoginToken(strLoginToken);
        TankApplication.getInstance().setUserId(strUserId);
      } catch (JSONException e) {
        ThrowableExtension.printStackTrace(e);
      }
      // Builds a one-pair object user_pic with the selection, escaped so that uploadConfig can
      // nest it as the string value of user_config.
      String[] contents = {"user_pic", selectedHead};
      if (wifiAvailable) {
        uploadConfig(JsonArrayUtil.toEscapedJsonObject(contents));
      } else {
        // Without Wi-Fi only an error toast is shown, and nothing is sent.
        messageTip.showError(context.getResources().getString(R.string.Common_noWifi));
      }
    }
    dismiss();
  }

  /**
   * Wraps the escaped user_pic JSON as the value of user_config, shows a loading toast and posts
   * the update; the reply arrives in responseListener.
   */
  private void uploadConfig(String jsonString) {
    try {
      Logger.logInfo("\"" + jsonString + "\"");
      String[] contents = {"user_config", jsonString};
      loadingDialog.showLoading(context.getResources().getString(R.string.Shop_inProcessing));
      ApiClient.getDefaultInstance().updateUserInfo(JsonArrayUtil.toJsonObject(contents), this.responseListener);
    } catch (Exception e) {
      ThrowableExtension.printStackTrace(e);
    }
  }

  /**
   * Adds one inflated item per bigPicIds entry, then looks up headUrl for login types "2" to "5"
   * (loadAccountHead handles other types except "1") and appends the remote item after the bundled
   * ones. It then chooses the starting index, borders that child, sets the arrows and gives every
   * child a tap listener.
   */
  private void populateHeads(LinearLayout container) {
    for (int i = 0; i < GameResources.bigPicIds.length; i++) {
      View view = LayoutInflater.from(context)
          .inflate(R.layout.include_big_head, null);
      ImageView headImg = (ImageView) view.findViewById(R.id.include_big_pic);
      headImg.setImageResource(GameResources.bigPicIds[i]);
      container.addView(view);
    }
    // 三方账号头像
    try {
      if (loginType.equals("2")) {
        String wechat = AccountStore.getEncrypted("wx_register");
        JSONObject wechatObj = new JSONObject(wechat);
        headUrl = wechatObj.getString("headimgurl");
      } else if (loginType.equals("3")) {
        String qq = AccountStore.getEncrypted("qq_register");
        JSONObject qqObj = new JSONObject(qq);
        headUrl = qqObj.getString("figureurl_qq_2");
      } else if (loginType.equals("4")) {
        String facebook = AccountStore.getPlain("fb_register");
        JSONObject facebookObj = new JSONObject(facebook);
        headUrl = facebookObj.getString("picture");
      } else if (loginType.equals("5")) {
        String twitter = AccountStore.getPlain("tt_register");
        Logger.logInfo("user-->" + twitter);
        JSONObject twitterObj = new JSONObject(twitter);
        headUrl = twitterObj.getString("picture");
      } else if (!loginType.equals("1")) {
        loadAccountHead();
      }
      // Skipped when a JSONException was thrown above, since the catch jumps past it;
      // addRemoteHead itself skips a null or empty URL.
      if (!loginType.equals("1")) {
        addRemoteHead(container);
      }
    } catch (JSONException e) {
      ThrowableExtension.printStackTrace(e);
    }
    // Starting index is the position of initialHead in picNames when present. Otherwise it is 0
    // for type "1"; for other types it is 4 when a remote URL exists and 0 when it does not.
    if (loginType.equals("1")) {
      if (headList.contains(initialHead)) {
        currentIndex = headList.indexOf(initialHead);
      } else {
        currentIndex = 0;
      }
    } else {
      if (headList.contains(initialHead)) {
        currentIndex = headList.indexOf(initialHead);
      } else {
        currentIndex = (headUrl == null || headUrl.equals("")) ? 0 : 4;
      }
    }
    // The null check covers an index with no child.
    if (container.getChildAt(currentIndex) != null) {
      ImageView headImgBig = (ImageView) container.getChildAt(currentIndex)
          .findViewById(R.id.head_imag_big);
      headImgBig.setImageResource(R.drawable.mypic_big_border_server);
    }
    // Sets the opening arrow state only; from then on updateArrows recomputes both arrows on every
    // move.
    if (currentIndex == 0) {
      prevButton.setVisibility(View.INVISIBLE);
    } else if (currentIndex == container.getChildCount() - 1) {
      nextButton.setVisibility(View.INVISIBLE);
    }
    for (int i = 0; i < container.getChildCount(); i++) {
      View child = container.getChildAt(i);
      // Copied to a final local so that each anonymous listener keeps its own child's index.
      final int position = i;
      child.setOnClickListener(new SingleClickListener() {
        @Override
        protected void onSingleClick(View view) {
          if (soundPlayer != null) {
            soundPlayer.play("ui_click.mp3");
          }
          // Borders the tapped child first, then finds the previously selected child and gives it
          // the plain border if it differs, so tapping the current item leaves it highlighted.
          ImageView headImg = (ImageView) child.findViewById(R.id.head_imag_big);
          headImg.setImageResource(R.drawable.mypic_big_border_server);
          if (container.getChildAt(currentIndex) != null) {
            headImg = (ImageView) container.getChildAt(currentIndex)
                .findViewById(R.id.head_imag_big);
          }
          if (currentIndex != position) {
            headImg.setImageResource(R.drawable.mypic_big_border);
          }
          currentIndex = position;
          updateArrows(container);
        }
      });
    }
  }


  /** 添加网络显示头像 */
  private void addRemoteHead(LinearLayout container) {
    Logger.logInfo("headimgurl-->" + headUrl);
    if (headUrl != null && !headUrl.equals("")) {
      View view = LayoutInflater.from(context).inflate(R.layout.include_big_head, null);
      ImageView headImg = (ImageView) view.findViewById(R.id.include_big_pic);
      ViewGroup.LayoutParams params = headImg.getLayoutParams();
      int[] size = BitmapUtil.getBitmapSize(context, R.drawable.mypic_big1);
      params.height = size[0];
      params.width = size[1];
      headImg.setLayoutParams(params);
      container.addView(view);
      imageLoader.get(headUrl, ImageLoader.getImageListener(headImg, R.drawable.mypic_big1, R.drawable.mypic_big1), size[0], size[1]);
    }
  }

  /**
   * Moves the selection one step and shifts the highlight border from the old child to the new
   * one. It relies on updateArrows hiding the arrow at each end, since an invisible view gets no
   * clicks.
   */
  View.OnClickListener headClickListener = new View.OnClickListener() {
    @Override
    public void onClick(View v) {
      if (soundPlayer != null) {
        soundPlayer.play("ui_click.mp3");
      }
      switch (v.getId()) {
        case R.id.select_headimag_pre:
          // Decrement first, so the new child is at currentIndex and the old one at currentIndex +
          // 1.
          currentIndex--;
          ImageView pre = (ImageView) headContainer.getChildAt(currentIndex)
              .findViewById(R.id.head_imag_big);
          Logger.logInfo("imageView" + pre.getX());
          pre.setImageResource(R.drawable.mypic_big_border_server);
          pre = (ImageView) headContainer.getChildAt(currentIndex + 1)
              .findViewById(R.id.head_imag_big);
          pre.setImageResource(R.drawable.mypic_big_border);
          updateArrows(headContainer);
          break;
        case R.id.select_headimag_next:
          // Increment first, so the new child is at currentIndex and the old one at currentIndex -
          // 1.
          currentIndex++;
          ImageView next = (ImageView) headContainer.getChildAt(currentIndex)
              .findViewById(R.id.head_imag_big);
          next.setImageResource(R.drawable.mypic_big_border_server);
          next = (ImageView) headContainer.getChildAt(currentIndex - 1)
              .findViewById(R.id.head_imag_big);
          next.setImageResource(R.drawable.mypic_big_border);
          updateArrows(headContainer);
          break;
        default:
          break;
      }
    }
  };

  /**
   * Shows each arrow unless the selection sits at that end of the strip. The strip scrolls fully
   * right for indices above 2 and fully left below 2, while index 2 leaves it where it is; moving
   * to index 3 jumps the strip to its right end.
   */
  private void updateArrows(LinearLayout container) {
    if (currentIndex == 0) {
      prevButton.setVisibility(View.INVISIBLE);
    } else {
      prevButton.setVisibility(View.VISIBLE);
    }
    if (currentIndex == container.getChildCount() - 1) {
      nextButton.setVisibility(View.INVISIBLE);
    } else {
      nextButton.setVisibility(View.VISIBLE);
    }
    if (currentIndex > 2) {
      // 右移
      headScroll.fullScroll(View.FOCUS_RIGHT);
    }
    if (currentIndex < 2) {
      // 左移
      headScroll.fullScroll(View.FOCUS_LEFT);
    }
  }

  /**
   * Close plays the hide sound and dismisses without saving; confirm defers to confirmSelection,
   * which plays its own sound.
   */
  SingleClickListener cancelConfirmListener = new SingleClickListener() {
    @Override
    protected void onSingleClick(View v) {
      switch (v.getId()) {
        case R.id.select_head_cancel_btn:
          if (soundPlayer != null) {
            soundPlayer.play("menuhide.mp3");
          }
          dismiss();
          break;
        case R.id.select_head_confirm:
          confirmSelection();
          break;
        default:
          break;
      }
    }
  };
  /**
   * Handles the reply to the user_config update. A literal send_data_error or unparsable JSON
   * closes the loading toast and calls callback.onError. Otherwise a true code saves data as the
   * new user info, reloads it, marks the app logged in and calls callback.onSuccess, while a false
   * code shows a failure message.
   */
  ResponseCallback responseListener = new ResponseCallback() {
    @Override
    public void onSuccess(String response) {
      try {
        Logger.logInfo(response);
        if(response.equals("send_data_error")) {
          loadingDialog.dismiss();
          callback.onError();
        } else {
          JSONObject responseJson = new JSONObject(response);
          // code is read as a boolean; if it or data is missing, the JSONException sends control
          // to the error path below.
          boolean success = responseJson.getBoolean("code");
          String data = responseJson.getString("data");
          if (success) {
            Logger.logInfo(data);
            loadingDialog.showMessageShort(context.getResources()
                    .getString(R.string.MyInfo_modifyUserInforSuccess));
            AccountStore.saveUserInfo(data);
            TankApplication.getInstance().loadUserInfo(1);
            TankApplication.getInstance().setLoggedIn(true);
            callback.onSuccess();
          } else {
            Logger.logInfo(data);
            loadingDialog.showFailure(context.getResources().getString(R.string.MyInfo_modifyUserInfoFailed));
            dismiss();
          }
        }
      } catch (JSONException e) {
        ThrowableExtension.printStackTrace(e);
        loadingDialog.dismiss();
        callback.onError();
      }
    }

    @Override
    public void onError(Object error) {
      Logger.logInfo(error.toString());
      loadingDialog.showFailure(ErrorMessages.getErrorMessage(error, context));
    }
  };
}
