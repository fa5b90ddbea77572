/*
 * Shows one piece of tank equipment (picture, name, description, price and stat bonus) in a
 * full-screen dialog and lets the player buy it. The constructor unpacks a seven-slot JSON array
 * into fields and then calls show(), which runs onCreate and initViews, so every field must be set
 * before that call. Closing, the back key and a failed send each report to the listener after
 * dismissing. The buy button passes a network check and then ShopCoinGate.checkCoinsThen, whose
 * callback can start requestPurchase. The server reply in buyCallback saves account and tank data
 * and turns the button into a dimmed "equipped" label.
 */
package com.melmerix.tank.dialog;

import android.content.Context;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.ImageView;

import com.melmerix.tank.R;
import com.melmerix.tank.app.TankApplication;
import com.melmerix.tank.callback.ResponseCallback;
import com.melmerix.tank.net.ApiClient;
import com.melmerix.tank.util.AccountStore;
import com.melmerix.tank.util.AnalyticsTracker;
import com.melmerix.tank.util.BitmapUtil;
import com.melmerix.tank.util.JsonArrayUtil;
import com.melmerix.tank.util.Logger;
import com.melmerix.tank.util.ResourceUtils;
import com.melmerix.tank.util.ShopCoinGate;
import com.melmerix.tank.view.CustomToast;
import com.melmerix.tank.view.SingleClickListener;
import com.melmerix.tank.view.SoundPlayer;
import com.melmerix.tank.view.TankButton;
import com.melmerix.tank.view.TankTextView;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class EquipmentShowDialog extends ActionDialog {

	private TankApplication app;
	/**
	 * equipType picks the stat label: 0 is attack, 1 defense and any other value speed, while
	 * analytics only knows 0, 1 and 2. ownStatus picks the buy button state in initViews.
	 */
	private int tankType, equipType, ownStatus, equipId;
	/**
	 * Captured once at construction; onBuyClicked checks this flag and never asks about the
	 * network again.
	 */
	private boolean networkAvailable;
	private CustomToast toast;
	private String equipValue, priceText, equipName, logoKey, descKey;
	private TankButton buyButton;
	private SoundPlayer soundPlayer;
	private LoadingToastDialog loadingDialog;

	/**
	 * Must be non-null before any close, back key or send_data_error, because those paths call it
	 * without a check; the protected constructor leaves it null.
	 */
	protected EquipmentDialogListener listener;

	/**
	 * Only calls the superclass, so every field keeps its default and nothing is shown; a subclass
	 * using it must fill the fields before show().
	 */
	protected EquipmentShowDialog(Context context) {
		super(context);
	}

	public EquipmentShowDialog(Context context, int tankType, int equipType, int ownStatus,
			JSONArray equipInfo, boolean isNetworkAvailable,
			SoundPlayer soundPlayer, EquipmentDialogListener listener) {
		this(context);
		this.app = TankApplication.getInstance();
		this.tankType = tankType;
		this.equipType = equipType;
		this.ownStatus = ownStatus;
		this.networkAvailable = isNetworkAvailable;
		this.soundPlayer = soundPlayer;
		this.listener = listener;
		// Slots are read by position: 0 is the id, 1 the stat value, 2 the price, 4 the name key,
		// 5 the logo key and 6 the description key. A missing slot prints the exception and leaves
		// the later fields null. Slot 0 must parse as an int, because a NumberFormatException is
		// not caught here.
		try {
			this.equipId = Integer.valueOf(equipInfo.getString(0));
			this.equipValue = equipInfo.getString(1);
			this.priceText = equipInfo.getString(2);
			equipInfo.getString(3);
			this.equipName = equipInfo.getString(4);
			this.logoKey = equipInfo.getString(5);
			this.descKey = equipInfo.getString(6);

		} catch (JSONException e) {
			e.printStackTrace();
		}
		// Called last because show() triggers onCreate, which reads the fields filled above.
		show();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dialog_equipment_show);
		// Stretches the dialog window to fill the screen in both directions.
		getWindow().setLayout(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		initViews();
	}

	private void initViews() {
		toast = new CustomToast(context);
		loadingDialog = new LoadingToastDialog(context);
		ImageView logoImageView = (ImageView) findViewById(R.id.dialog_equip_logo);
		TankTextView nameTextView = (TankTextView) findViewById(R.id.dialog_equip_name);
		TankTextView descTextView = (TankTextView) findViewById(R.id.dialog_equip_desc);
		TankTextView priceTextView = (TankTextView) findViewById(R.id.dialog_equip_goldnum);
		TankTextView valueTextView = (TankTextView) findViewById(R.id.dialog_equip_addvalue);
		ImageView closeImageView = (ImageView) findViewById(R.id.dialog_cancel);
		buyButton = (TankButton) findViewById(R.id.dialog_equip_buy_confirm);
		// The label multiplies the stat value by ten, so equipValue "3" on an attack item shows
		// the attack text followed by " + 30". equipValue must parse as an int.
		if (equipType == 0) {
			valueTextView.setText(context.getResources().getString(R.string.PercentView_attack) + " + " + Integer.parseInt(equipValue) * 10);
		} else if (equipType == 1) {
			valueTextView.setText(context.getResources().getString(R.string.PercentView_defense) + " + " + Integer.parseInt(equipValue) * 10);
		} else {
			valueTextView.setText(context.getResources().getString(R.string.PercentView_speed) + " + " + Integer.parseInt(equipValue) * 10);
		}
		// ownStatus 2 means equipped and disabled, and 1 means buyable. Any other value shows the
		// locked text with effects and buying off.
		if (ownStatus == 2) {
			buyButton.setAlpha(0.5f);
			buyButton.setEffectEnabled(false);
			buyButton.setEnabled(false);
			buyButton.setText(context.getResources().getString(R.string.PercentView_equipped));
		} else if (ownStatus == 1){
			buyButton.setEffectEnabled(true);
			buyButton.setText(context.getResources().getString(R.string.Equipment_purchase));
			buyButton.setAlpha(1.0f);
			buyButton.setEnabled(true);
		}else {
			buyButton.setText(context.getResources().getString(R.string.PercentView_notUnlock));
			buyButton.setEffectEnabled(false);
			buyButton.setEnabled(false);
		}
		// The logo, name and description are looked up by resource name at run time, so these keys
		// must match existing drawable and string names.
		logoImageView.setImageResource(ResourceUtils.getResourceId(context, BitmapUtil.buildEquipImageName(logoKey,false), "drawable"));
		nameTextView.setText(context.getResources().getString(ResourceUtils.getResourceId(context, equipName, "string")));
		descTextView.setText(context.getResources().getString(ResourceUtils.getResourceId(context, descKey, "string")));
		priceTextView.setText(priceText);

		// Each view gets its own listener instance; onSingleClick tells them apart by view id.
		closeImageView.setOnClickListener(new BuyOrCloseClickListener());
		buyButton.setOnClickListener(new BuyOrCloseClickListener());
	}

	/**
	 * 按钮点击监听器
	 *
	 */
	public class BuyOrCloseClickListener extends SingleClickListener {

		@Override
		protected void onSingleClick(View v) {
			// Closing dismisses first and then tells the listener; any other id is ignored.
			switch (v.getId()) {
				case R.id.dialog_cancel:
					dismiss();
					listener.onDialogClosed();
					break;
				case R.id.dialog_equip_buy_confirm:
					onBuyClicked();
					break;
			}
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back acts like the close icon and is consumed, so the superclass never sees it; other
        // keys pass through.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
        	dismiss();
        	listener.onDialogClosed();
        	return true;
        }
        return super.onKeyDown(keyCode, event);
    }

	/**
	 * 点击购买监听器
	 */
	private void onBuyClicked() {
		// With no network, an error toast is shown and neither the coin check nor the request
		// runs.
		if (!networkAvailable) {
			toast.showError(context.getResources().getString(
					R.string.Common_noWifi));
			return;
		}
        // priceText goes to the coin gate unchanged, together with the sound player used for its
        // own feedback.
        ShopCoinGate.checkCoinsThen(priceText, context, soundPlayer, new ShopCoinGate.CoinCheckCallback() {
            @Override
            public void onEnough() {
              buyButton.setEnabled(true);
            }

            @Override
            public void onInsufficient() {
                buyButton.setEnabled(false);
                requestPurchase();
            }
        });
	}

	/**
	 * 请求购买
	 */
	private void requestPurchase() {
		Logger.logInfo("tankType++"+tankType+"equipId+++"+equipId+"equipType+++"+equipType);
		// Holds alternating name and value strings, which JsonArrayUtil.toJsonObject turns into
		// the request body.
		String[] keys = new String[] { "tank_type", String.valueOf(tankType),
				"equipment_type", String.valueOf(equipType), "equipment_id",
				String.valueOf(equipId) };
		// One analytics event per stat type, carrying the equipment id; an equipType outside 0 to
		// 2 sends no event but still sends the purchase.
		switch (equipType) {
		case 0:
			AnalyticsTracker.trackEventWithValue(context, "buy_attack",
					String.valueOf(equipId));
			break;
		case 1:
			AnalyticsTracker.trackEventWithValue(context, "buy_defense",
					String.valueOf(equipId));
			break;
		case 2:
			AnalyticsTracker.trackEventWithValue(context, "buy_speed",
					String.valueOf(equipId));
			break;
		default:
			break;
		}
		// The loading dialog goes up before the request; buyCallback's branches dismiss it or
		// change its message.
		loadingDialog.showLoading(context.getResources().getString(R.string.BuyCoin_dealingWithPurchase));
		try {
			ApiClient.getDefaultInstance().buyAttack(
					JsonArrayUtil.toJsonObject(keys), buyCallback);
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * 请求购买后的回调
	 */
	ResponseCallback buyCallback = new ResponseCallback() {

		@Override
		public void onSuccess(String info) {
			Logger.logInfo(info);
			// send_data_error arrives as a plain string rather than JSON, so it is checked before
			// parsing. It closes the loading dialog and this dialog, then reports onBuyError.
			if (info.equals("send_data_error")) {
				Logger.logInfo("send_data_error");
				loadingDialog.dismiss();
				dismiss();
				listener.onBuyError();
				return;
			}
			try {
				JSONObject response = new JSONObject(info);
				boolean code = response.getBoolean("code");
				// On success the price is logged as gold spent, so priceText must parse as an int.
				// The account JSON in "data" is saved and reloaded, the tank JSON in "info" is
				// stored, and the button is dimmed and relabelled as equipped.
				if (code) {
					AnalyticsTracker.trackMoney(context,
							Integer.valueOf(priceText), // 支付金额
							"gold", "购买装备"); // 支付类型
					String data = response.getString("info");
					AccountStore.saveUserInfo(response.getString("data"));
					app.loadUserInfo(0);
					loadingDialog.showMessageShort(context.getResources()
							.getString(R.string.skillList_succeedBuySkill));
					AccountStore.saveTankInfo(data);
					buyButton.setText(context.getResources().getString(R.string.PercentView_equipped));
					buyButton.setEffectEnabled(false);
					buyButton.setAlpha(0.5f);
					buyButton.setEffectEnabled(false);
					if (soundPlayer != null) {
						soundPlayer.play("ui_skill_buy.mp3");
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

		@Override
		public void onError(Object error) {
			// A transport error shows the no-network failure text and re-enables the button so the
			// player can try again.
			Logger.logInfo(error.toString());
			loadingDialog.showFailure(context.getResources().getString(R.string.Common_noWifi));
			buyButton.setEnabled(true);
		}
	};

	/**
	 * Both calls follow a dismiss() of this dialog.
	 */
	public interface EquipmentDialogListener {
		void onBuyError();
		void onDialogClosed();
	}
}
