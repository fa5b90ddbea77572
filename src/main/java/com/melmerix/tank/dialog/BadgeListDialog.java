/*
 * Shows the player's badges in a full-screen grid, together with a total gold figure. The public
 * constructor stores the callback and then calls show(), which runs onCreate. onCreate inflates
 * the layout, and initBadges builds one Badget for each row of a fixed JSON table, pairing each
 * row with the player's obtained count at the same index. The close icon dismisses the dialog and
 * then calls callback.onConfirm, while the back key only dismisses it.
 */
package com.melmerix.tank.dialog;

import android.content.Context;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;

import com.melmerix.tank.R;
import com.melmerix.tank.adapter.BadgeAdapter;
import com.melmerix.tank.app.TankApplication;
import com.melmerix.tank.data.GameResources;
import com.melmerix.tank.model.Badget;
import com.melmerix.tank.util.Logger;
import com.melmerix.tank.util.ResourceUtils;
import com.melmerix.tank.util.TankStats;
import com.melmerix.tank.view.CustomerGridView;
import com.melmerix.tank.view.SingleClickListener;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

public class BadgeListDialog extends ActionDialog {

    protected BadgeListDialog(Context context) {
        super(context);
    }

    /**
     * The callback must be stored before show(), because show() triggers onCreate and the close
     * listener later reads this field.
     */
    public BadgeListDialog(Context context, ActionCallback callback) {
        this(context);
        this.callback = callback;
        show();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The content view has to be set before initBadges, since every findViewById there looks
        // up views in this layout.
        setContentView(R.layout.dialog_badget_list);
        Window window = getWindow();
        window.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
        initBadges();
    }

    private void initBadges() {
        String userBadge = TankApplication.getInstance().getUserGameBudge();
        List<Integer> badgeObtains = null;
        try {
            // If parsing fails, badgeObtains stays null. The dialog still builds every badge, each
            // with a count of 0, and reveals the mengban view below.
            badgeObtains = GameResources.parseBadgeList(userBadge);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        CustomerGridView gridView = (CustomerGridView) findViewById(R.id.dialog_gridview);
        ImageView iv = (ImageView) findViewById(R.id.dialog_cancel);
        View mengban = findViewById(R.id.dialog_mengban);
        if (badgeObtains == null) {
            mengban.setVisibility(View.VISIBLE);
        }
        List<ImageView> ivList = new ArrayList<ImageView>();

        ivList.add((ImageView) findViewById(R.id.badge_num1));
        ivList.add((ImageView) findViewById(R.id.badge_num2));
        ivList.add((ImageView) findViewById(R.id.badge_num3));
        ivList.add((ImageView) findViewById(R.id.badge_num4));
        ivList.add((ImageView) findViewById(R.id.badge_num5));

        JSONArray array = null;
        int badgetSum = 0;
        List<Badget> badgelist = new ArrayList<Badget>();
        try {
            // Each row holds, in order, an index, a string-resource name for the badge title, one
            // for its description, a gold amount and a key; only columns 1, 2 and 3 are read
            // below.
            array = new JSONArray("[[\"0\",\"BadgeConfig_badgeKill2\",\"BadgeConfig_badgeKill2Desc\",\"10\",\"badgeKill2\"]," +
                    "[\"1\",\"BadgeConfig_badgeKill3\",\"BadgeConfig_badgeKill3Desc\",\"30\",\"badgeKill3\"]," +
                    "[\"2\",\"BadgeConfig_badgeKillNoDie\",\"BadgeConfig_badgeKillNoDieDesc\",\"30\",\"badgeKillNoDie\"]," +
                    "[\"3\",\"BadgeConfig_badgeTop0\",\"BadgeConfig_badgeTop0Desc\",\"10\",\"badgeTop0\"]," +
                    "[\"4\",\"BadgeConfig_badgeTop1\",\"BadgeConfig_badgeTop1Desc\",\"150\",\"badgeTop1\"]," +
                    "[\"5\",\"BadgeConfig_badgeTop2\",\"BadgeConfig_badgeTop2Desc\",\"200\",\"badgeTop2\"]," +
                    "[\"6\",\"BadgeConfig_badgeTop3\",\"BadgeConfig_badgeTop3Desc\",\"300\",\"badgeTop3\"]," +
                    "[\"7\",\"BadgeConfig_badgePerfect\",\"BadgeConfig_badgePerfectDesc\",\"100\",\"badgePerfect\"]," +
                    "[\"8\",\"BadgeConfig_badgeLast\",\"BadgeConfig_badgeLastDesc\",\"50\",\"badgeLast\"]]");

            for (int i = 0; i < array.length(); i++) {
                JSONArray array2 = array.getJSONArray(i);
                Badget badget = new Badget();
                // Icons are taken by loop position, so badgeIcons must have at least as many
                // entries as the table has rows, in the same order.
                badget.setIcon(GameResources.badgeIcons[i]);
                String destr = array2.getString(1);
                // The title is looked up by resource name at run time, so the string resource
                // named in column 1 must exist.
                badget.setName(context.getString(ResourceUtils.getResourceId(context, destr, "string")));
                String desnum = array2.getString(3);
                badget.setRegardGold(desnum);
                String descr = array2.getString(2);
                badget.setDescription(context.getString(ResourceUtils.getResourceId(context, descr, "string")));
                Integer k = 0;
                if (badgeObtains != null) {
                    k = badgeObtains.get(i);
                }
                // Each badge adds its gold amount times its obtained count to the total. For
                // example, counts of 2 for row 0 and 1 for row 1, with all others 0, give 10*2 +
                // 30*1 = 50.
                int dec = array2.getInt(3) * k;
                badgetSum += dec;
                badget.setNum(k);
                badgelist.add(badget);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        Logger.logInfo("badgetSum++++" + badgetSum);
        // The total is drawn into the five badge_num image views through TankStats.showScore.
        TankStats.showScore(badgetSum,ivList);
        BadgeAdapter adapter = new BadgeAdapter(context, badgelist, 2);
        gridView.setAdapter(adapter);
        //关闭该dialog
        iv.setOnClickListener(new CloseClickListener());

    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back dismisses the dialog without calling the callback, unlike the close icon.
        if (keyCode == KeyEvent.KEYCODE_BACK ) {
            dismiss();
            return true;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }

    public class CloseClickListener extends SingleClickListener {
        @Override
        protected void onSingleClick(View v) {
            int id = v.getId();
            if (id == R.id.dialog_cancel) {
                dismiss();
                // The callback runs after dismiss(), so it sees the dialog already closed.
                callback.onConfirm();
            }
        }
    }
}
