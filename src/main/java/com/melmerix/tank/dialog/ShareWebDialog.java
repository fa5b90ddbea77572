/*
 * Shows a web page inside a full-screen dialog with back, forward, reload and close controls, a
 * title that follows loading, and optional sharing to WeChat. The constructor stores the page URL
 * and share JSON, then shows the dialog only while the owning activity is not finishing. onCreate
 * builds the views, starts loading the page and prepares the share message. That message is built
 * asynchronously: a Volley image request fetches the icon, and only its success fills
 * shareRequest. webViewClient drives updateLoadState, and sharing goes through a bottom popup
 * whose two items call shareToWeChat.
 */
package com.melmerix.tank.dialog;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Bitmap.Config;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.Interpolator;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.PopupWindow.OnDismissListener;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageRequest;
import com.melmerix.tank.R;
import com.melmerix.tank.app.TankApplication;
import com.melmerix.tank.login.WechatLoginHelper;
import com.melmerix.tank.net.NetworkManager;
import com.melmerix.tank.util.ImageUrlUtil;
import com.melmerix.tank.util.Logger;
import com.melmerix.tank.util.ScreenUtil;
import com.melmerix.tank.view.CustomImageView;
import com.melmerix.tank.view.CustomToast;
import com.melmerix.tank.view.FlipAnimation;
import com.melmerix.tank.view.SingleClickListener;
import com.melmerix.tank.view.TankTextView;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.tencent.mm.opensdk.openapi.IWXAPI;

import org.json.JSONException;
import org.json.JSONObject;

public class ShareWebDialog extends BaseDialog {

	private CustomImageView backButton;
	private CustomImageView forwardButton;
	private TankTextView titleView;
	private ImageView shareButton;
	private FrameLayout toastCircle;
	private ImageView loadingOuter;
	private ImageView loadingMiddle;
	private ImageView loadingInner;
	private View maskView;
	private WebView webView;
	private CustomToast toast;
	private String title = "";
	private String description = "";
	private String shareIcon = "";
	private String shareUrl = "";
	/**
	 * Loaded once in initViews; the share strings above start empty and are overwritten from
	 * shareInfo.
	 */
	private String pageUrl;
	private Context context;
	/**
	 * When null, the share button is hidden, so the share popup cannot be opened.
	 */
	private JSONObject shareInfo;
	/**
	 * Stays null until the thumbnail request succeeds; shareToWeChat treats null as not ready.
	 */
	private SendMessageToWX.Req shareRequest;
	private PopupWindow sharePopup;
    private final IWXAPI wxApi;
    private FlipAnimation loadingAnimation;
    /**
     * Must be true for shareToWeChat to send anything; when false, tapping a share item only shows
     * an error toast.
     */
    private boolean shareEnabled;

    public ShareWebDialog(Context context, String pageUrl,
                          JSONObject shareInfo, boolean shareEnabled) {

        super(context);
        Logger.logInfo("pageurl==" + pageUrl + "==shareinfo==" + shareInfo);
        this.pageUrl = pageUrl;
        this.context = context;
        this.shareInfo = shareInfo;
        this.shareEnabled = shareEnabled;
        //初始化微信API
        this.wxApi = new WechatLoginHelper(context).getWxApi();
        // context must be an Activity because showIfNotFinishing casts it. Skipping show() on a
        // finishing activity also skips onCreate, so no views are built.
        showIfNotFinishing(context);
    }

    private void showIfNotFinishing(Context context) {
        if (!((Activity) context).isFinishing()) {
            show();
        }
    }

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dialog_webview);
		setFullScreen();
        // initViews must run before loadShareInfo, which uses maskView and shareButton.
        initViews();
        loadShareInfo();
	}

    private void loadShareInfo() {
        // The dim mask starts hidden and only appears while the share popup is open.
        maskView.setVisibility(View.GONE);
        if (shareInfo == null) {
            shareButton.setVisibility(View.GONE);
        } else {
            shareButton.setVisibility(View.VISIBLE);
            //获取分享信息
            try {
                // title, desc and share_icon fall back to empty strings when absent, but a missing
                // share_url throws. The exception is only printed, and shareUrl keeps its previous
                // value.
                title = shareInfo.optString("title");
                description = shareInfo.optString("desc");
                shareIcon = shareInfo.optString("share_icon");
                shareUrl = shareInfo.getString("share_url");
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        //获取分享缩略图
        loadShareThumbnail();
    }

    private void loadShareThumbnail() {
        // Volley scales the decoded icon to fit within 300 by 200 pixels in ARGB_8888, then calls
        // the listener on the main thread.
        ImageRequest imageRequest = new ImageRequest(shareIcon,
                new Response.Listener<Bitmap>() {

                    @Override
                    public void onResponse(Bitmap response) {
                        Logger.logInfo("onResponse");
                        WXWebpageObject webpage = new WXWebpageObject();
                        // Link, title and description are read when the image arrives, so they are
                        // whatever loadShareInfo stored before the request was queued.
                        webpage.webpageUrl = shareUrl;
                        WXMediaMessage msg = new WXMediaMessage(webpage);
                        msg.title = title;
                        msg.description = description;
                        msg.thumbData = ImageUrlUtil.bitmapToPng(response, true);
                        shareRequest = new SendMessageToWX.Req();
                        // The transaction tag is "webpage" plus the current time in milliseconds,
                        // so at time 1234 it is "webpage1234".
                        shareRequest.transaction = createTransaction("webpage");
                        shareRequest.message = msg;
                    }
                }, 300, 200, Config.ARGB_8888,

                new Response.ErrorListener() {

                    // A failed image leaves shareRequest null, so later share taps show the error
                    // toast instead of sending.
                    @Override
                    public void onErrorResponse(VolleyError error) {

                    }
                });
        // Queued on the shared NetworkManager queue; it completes independently of the dialog.
        NetworkManager.getInstance(context).addToRequestQueue(
                imageRequest);
    }

    /**
     * 分享到微信:0为好友，1为朋友圈
     */
    private void shareToWeChat(int type) {
        // Needs both the built request and the shareEnabled flag; if either is missing, the
        // no-network toast appears and the popup stays open.
        if (shareRequest != null && shareEnabled) {
            // wxInstalled comes from the application object; when it is false, an error shows and
            // the popup closes without sending.
            if (!TankApplication.getInstance().wxInstalled) {
                toast.showError(context.getResources().getString(R.string.noWX));
                sharePopup.dismiss();
                return;
            }
            // 0 sends to a single chat and any other value to the timeline. The scene is written
            // into the one shared request, so each tap overwrites the previous choice.
            if (type == 0) {
            	shareRequest.scene = SendMessageToWX.Req.WXSceneSession;
            } else {
            	shareRequest.scene = SendMessageToWX.Req.WXSceneTimeline;
            }
            wxApi.sendReq(shareRequest);
            // sharePopup is non-null here because this method is only reached from items inside
            // that popup.
            sharePopup.dismiss();
        } else {
            toast.showError(context.getResources().getString(
                    R.string.Common_noWifi));
        }
    }

    private void setFullScreen() {
        getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
    }

	private void initViews() {
        toast = new CustomToast(context);
        toastCircle = (FrameLayout) findViewById(R.id.toast_circle);
        loadingOuter = (ImageView) findViewById(R.id.loading_circle_out);
        loadingMiddle = (ImageView) findViewById(R.id.loading_circle_middle);
        loadingInner = (ImageView) findViewById(R.id.loading_circle_in);
        maskView = findViewById(R.id.webview_mengban);
        backButton = (CustomImageView) findViewById(R.id.webview_goback);
        forwardButton = (CustomImageView) findViewById(R.id.webview_gonext);
        titleView = (TankTextView) findViewById(R.id.webview_title);
        CustomImageView reloadButton = (CustomImageView) findViewById(R.id.webview_reload);
        CustomImageView closeButton = (CustomImageView) findViewById(R.id.webview_close);
        webView = (WebView) findViewById(R.id.webview_content);
        configureWebSettings();
        shareButton = (ImageView) findViewById(R.id.webview_share);
        webView.loadUrl(pageUrl);
        webView.setWebViewClient(webViewClient);
        reloadButton.setOnClickListener(buttonClickListener);
        closeButton.setOnClickListener(buttonClickListener);
        backButton.setOnClickListener(buttonClickListener);
        forwardButton.setOnClickListener(buttonClickListener);
        shareButton.setOnClickListener(buttonClickListener);
	}

    /**
     * 配置WebView
     */
    private void configureWebSettings() {
		WebSettings settings = webView.getSettings();
		settings.setDefaultTextEncodingName("utf-8"); //设置编码格式
		settings.setSupportZoom(true);
		// 开启应用缓存
		settings.setAppCacheEnabled(true);
		settings.setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK); //优先使用缓存，无缓存时从网络加载
		// 加载javascript脚本
		settings.setJavaScriptEnabled(true);
		// 设置启用内置的缩放设置
		settings.setBuiltInZoomControls(true);
		// Pinch zoom from the built-in controls stays available while their on-screen buttons are
		// hidden.
		settings.setDisplayZoomControls(false);
		// Starts zoomed out so the page width fits the view.
		settings.setLoadWithOverviewMode(true);
		settings.setBlockNetworkImage(false);

        // 使用软件渲染
		webView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
	}

    private void showSharePopup() {
        maskView.setVisibility(View.VISIBLE);
        startFadeAnimation(0f, 1f, maskView);
        // A new view and popup are created on every tap of the share button, replacing the
        // previous popup reference.
        View shareView = LayoutInflater.from(context).inflate(
                R.layout.include_share, null);
        ImageView shareWechatFriendView = (ImageView) shareView
                .findViewById(R.id.share_wx_session);
        ImageView shareWechatFriendCircleView = (ImageView) shareView
                .findViewById(R.id.share_wx_timeline);
        // 显示分享popupwindow
        sharePopup = new PopupWindow(shareView, LayoutParams.MATCH_PARENT,
                -2, false);
        // The popup above is full width and WRAP_CONTENT (-2) tall. Because it is non-focusable,
        // key presses still reach this dialog's onKeyDown.
        sharePopup
                .setAnimationStyle(R.style.mypopwindow_anim_style_vertical);
        sharePopup.setOutsideTouchable(true);
        sharePopup.setBackgroundDrawable(new BitmapDrawable());
        // Anchored to the bottom-left of the window that holds shareButton.
        sharePopup.showAtLocation(shareButton, Gravity.BOTTOM
                | Gravity.LEFT, 0, 0);
        // With setOutsideTouchable on, outside touches arrive as ACTION_OUTSIDE; they close the
        // popup and are consumed.
        sharePopup.setTouchInterceptor(new OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_OUTSIDE) {
                    Logger.logInfo("popupwindow dismiss");
                    sharePopup.dismiss();
                    return true;
                }
                return false;
            }
        });

        // Every way of closing the popup hides the mask again, including the back key and a share
        // tap.
        sharePopup.setOnDismissListener(new PopupWindow.OnDismissListener() {

            @Override
            public void onDismiss() {
                maskView.setVisibility(View.GONE);
            }
        });
        shareWechatFriendView.setOnClickListener(shareItemClickListener);
        shareWechatFriendCircleView
                .setOnClickListener(shareItemClickListener);
    }

	private void startFadeAnimation(float startAlpha, float endAlpha, View view) {
        AlphaAnimation animation = new AlphaAnimation(startAlpha, endAlpha);
        // A 200 ms fade used only when the mask appears; hiding it in onDismiss is immediate.
        animation.setDuration(200);
        view.startAnimation(animation);
    }
	
    /**
     * 产生唯一事务ID
     */
    private String createTransaction(String msgType) {
    	// A null type gives the bare millisecond count.
    	return (msgType == null) ? String.valueOf(System.currentTimeMillis()): msgType + System.currentTimeMillis();
    }
    
    /**
	 * 更新按钮是否可点击的状态
	 */
	private void updateLoadState(int state) {
		// A local variable that shadows the share title field, so page titles never change the
		// shared message.
		String title = null;
		// 如果网页能够返回
		if (webView.canGoBack()) {
			// The icons follow the WebView history at each call and switch to dimmed versions when
			// that direction is unavailable.
			backButton.setImage(R.drawable.webview_goback);
		} else {
			backButton.setImage(R.drawable.webview_goback_blur);
		}
		// 如果网页能够前进
		if (webView.canGoForward()) {
			forwardButton.setImage(R.drawable.webview_gonext);
		} else {
			forwardButton.setImage(R.drawable.webview_gonext_blur);
		}
        // 0 means started, 1 finished and any other value failed. Only 0 shows the rings and
        // starts them; the other values cancel loadingAnimation and hide them.
        if (state == 0) {
            title = context.getResources().getString(R.string.ViewController_loading);
            toastCircle.setVisibility(View.VISIBLE);
            startLoadingAnimations();
        } else if (state == 1) {
            // Uses the page's own title once loading finishes.
            title = webView.getTitle();
            loadingAnimation.cancel();
            toastCircle.setVisibility(View.GONE);
        } else {
            title = context.getResources().getString(R.string.Encode_loadFailed);
            loadingAnimation.cancel();
            toastCircle.setVisibility(View.GONE);
        }
		titleView.setText(title);

	}

    private void startLoadingAnimations() {

        // The outer ring goes from 0 to -360 and the middle one from 0 to 360, in opposite
        // directions. The inner ring covers the same 360 degrees but starts 60 degrees ahead,
        // going from 60 to 420.
        startLoadingRotation(loadingOuter, 0.0f, -360.0f);
        startLoadingRotation(loadingMiddle, 0.0f, 360.0f);
        startLoadingRotation(loadingInner, 60f, 360f + 60);
    }

    /**
     * The pivot is the view's centre, e.g. a 90x90 ring turns about (45, 45). The animation repeats
     * without end, and REVERSE swings back on every 6 s cycle. Each call replaces
     * loadingAnimation, so it ends up holding the inner ring's animation.
     */
    private void startLoadingRotation(View view, float from, float to) {

        final float centerX = ScreenUtil.getViewWidth(view) * 1.0f / 2;
        final float centerY = ScreenUtil.getViewHeight(view) * 1.0f / 2;
        loadingAnimation = new FlipAnimation(context, from, to, centerX, centerY, 1.0f, true);
        loadingAnimation.setDuration(6000);
        loadingAnimation.setRepeatCount(Animation.INFINITE);
        loadingAnimation.setRepeatMode(Animation.REVERSE);
        // Keeps the last applied frame when the animation ends or is cancelled.
        loadingAnimation.setFillAfter(true);
        Interpolator interpolator = new Interpolator() {
            @Override
            public float getInterpolation(float t) {
                t = t / 1;
                return (t < 1 ? t : 1);
            }
        };
        loadingAnimation.setInterpolator(interpolator);
        view.startAnimation(loadingAnimation);
    }

    /**
     * 按钮点击监听
     */

	 View.OnClickListener buttonClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			// 返回上一页
			case R.id.webview_goback:
				// Back and forward use the same history checks that pick their icons, so tapping a
				// dimmed icon does nothing.
				if (webView.canGoBack()) {
					webView.goBack();
				}
				break;
			// 刷新
			case R.id.webview_reload:
                webView.reload();
				break;		
			// 前进下一页
			case R.id.webview_gonext:
				if (webView.canGoForward()) {
					webView.goForward();
				}
				break;
			// 关闭
			case R.id.webview_close:
				// Closes the whole dialog at once, even if pages remain in history.
				dismiss();
				break;
            case R.id.webview_share:
                // Only reachable when shareInfo was given, since the share button is hidden
                // otherwise.
                showSharePopup();
                break;
			default:
				break;
			}

		}
	};


	/**
	 * 响应分享页面监听器
	 */
	SingleClickListener shareItemClickListener = new SingleClickListener() {

		@Override
		protected void onSingleClick(View v) {
			switch (v.getId()) {
				case R.id.share_wx_session:
					// 0 and 1 select the scene in shareToWeChat.
					shareToWeChat(0);
					break;
				case R.id.share_wx_timeline:
					shareToWeChat(1);
					break;
			}
		}

	};

	/**
	 * 响应网页加载的监听器
	 */
	WebViewClient webViewClient = new WebViewClient() {
		// Page events map to updateLoadState codes: start is 0, finish is 1 and any load error is
		// 2.
		@Override
		public void onPageFinished(WebView view, String url) {
			super.onPageFinished(view, url);
			updateLoadState(1);
		}

		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			super.onPageStarted(view, url, favicon);
			updateLoadState(0);

		}

		@Override
		public void onReceivedError(WebView view, WebResourceRequest request,
				WebResourceError error) {
			super.onReceivedError(view, request, error);
            // This overload receives errors for every resource, not only the main page, so a
            // failing sub-resource can also set the failure title.
            updateLoadState(2);
		}
		
		@Override
	    public WebResourceResponse shouldInterceptRequest(WebView view,
	            WebResourceRequest request) {
	        // Defers to the default, so every resource loads normally.
	        return super.shouldInterceptRequest(view, request);
	    }
		
		@Override
		public boolean shouldOverrideUrlLoading(WebView view,
				WebResourceRequest request) {
			// Returning true tells the WebView the navigation is handled, and nothing here loads
			// the new URL, so links tapped in the page do not open.
			return true;
		}
	};


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back first closes an open share popup, then steps back in page history, and only reaches
        // the superclass when neither applies.
        if(keyCode == KeyEvent.KEYCODE_BACK && sharePopup != null
                && sharePopup.isShowing()){
            sharePopup.dismiss();
            return true;
        }
        if (keyCode == KeyEvent.KEYCODE_BACK && webView.canGoBack()) {
            webView.goBack();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}
