/*
 * Compares the user's gold with an item price and reports the outcome through CoinCheckCallback.
 * When gold is below the price, it also plays a sound and shows a dialog that can open
 * ShopActivity.
 */
package com.melmerix.tank.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.melmerix.tank.R;
import com.melmerix.tank.app.TankApplication;
import com.melmerix.tank.dialog.ConfirmDialog;
import com.melmerix.tank.pages.ShopActivity;
import com.melmerix.tank.view.SoundPlayer;

public class ShopCoinGate {

    public static void checkCoinsThen(String itemPrice,final Context context,final SoundPlayer soundPlayer, final CoinCheckCallback coinCheckCallback){
        String userGold = TankApplication.getInstance().getUserGold();
        String needGold = itemPrice;

        // A null gold or price returns without calling either callback.
        if (userGold == null || needGold == null) {
            return;
        }

        // Gold at least the price takes this branch (the server sells at exactly the price).
        if (Integer.parseInt(userGold) >= Integer.parseInt(needGold)) {
            // Both values are parsed as decimal ints, so non-numeric text throws
            // NumberFormatException. Gold 100 with price 100 reaches onInsufficient here, and gold
            // 99 takes the else path.
            coinCheckCallback.onInsufficient();
        } else {
            if (soundPlayer != null) {
                soundPlayer.play("sfx_fire_unuse.mp3");
            }
            showNotEnoughCoinsDialog(context, soundPlayer);
            // onEnough runs right after the dialog is shown and does not wait for the user's
            // choice.
            coinCheckCallback.onEnough();
        }
    }

    public interface CoinCheckCallback {
        void onInsufficient();
        void onEnough();

    }

    private static void showNotEnoughCoinsDialog(final Context context, final SoundPlayer soundPlayer) {
        new ConfirmDialog(context, context.getResources().getString(R.string.Shop_notEnoughcoins),
                context.getResources().getString(R.string.MyCar_tochange), new ConfirmDialog.ConfirmCallback() {

            @Override
            public void onConfirm() {

                if (soundPlayer != null) soundPlayer.play("ui_conform.mp3");
                // Opens the shop with type 1. The cast below requires context to be an Activity.
                Intent intent = new Intent(context, ShopActivity.class);
                intent.putExtra("type", 1);
                context.startActivity(intent);
                ((Activity) context).overridePendingTransition(R.anim.activity_alpha_inter, R.anim.activity_alpha_out);
            }

            @Override
            public void onCancel() {
            }
        });
    }
}
