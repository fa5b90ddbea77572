/*
 * Robolectric tests of the garage flow: browsing tanks in MyTeamActivity's pager, renaming a tank,
 * listing its skills and buying equipment. Results are checked both on screen and in the fake
 * backend's saved user state. garage opens MyTeamActivity and then reports Wi-Fi named Home.
 * openEquipment follows the change-tank button to EquipChangeActivity, finds a slot by its overlay
 * picture and touches it to raise EquipmentShowDialog. equipPage keeps the last equipment page so
 * a test can read the activity that page started.
 */
package com.melmerix.tank.pages;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.melmerix.tank.AppTestSupport;
import com.melmerix.tank.R;
import com.melmerix.tank.dialog.ChangeTankNameDialog;
import com.melmerix.tank.dialog.ConfirmDialog;
import com.melmerix.tank.dialog.EquipmentShowDialog;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class GarageJobsTest {

    private final HomeRig rig = new HomeRig();

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    private static void tap(View view) {
        // 700 ms puts the tap outside the single-click guard, and the 10 ms after the click lets
        // posted work run.
        HomeRig.advance(700);
        view.performClick();
        HomeRig.advance(10);
    }

    private MyTeamActivity garage() {
        // Each call opens a new garage page and only then reports Wi-Fi.
        MyTeamActivity team = HomeRig.open(MyTeamActivity.class, new Intent());
        HomeRig.wifiOn("Home");
        return team;
    }

    private JSONObject serverTank(String type) throws Exception {
        // Reads the tank list the backend holds for the signed-in user. The method returns null
        // when no tank has that type, and the callers' getString would then throw.
        org.json.JSONArray tanks = AppTestSupport.backend().userState(rig.userName).getJSONArray("tanks");
        for (int i = 0; i < tanks.length(); i++) {
            if (tanks.getJSONObject(i).getString("tank_type").equals(type)) {
                return tanks.getJSONObject(i);
            }
        }
        return null;
    }

    @Test
    public void browseOwnedAndUnownedTanks() throws Exception {
        rig.signIn(5000, 0);
        MyTeamActivity team = garage();
        // Page 0 is the owned tank Leo at level 1. Its action button reads configure and its power
        // is 44150.
        assertEquals("Leo", text(team, R.id.tank_info_name));
        assertEquals("1", text(team, R.id.tank_info_level));
        assertEquals(team.getString(R.string.UserHome_effectiveness) + "44150", text(team, R.id.tank_info_fight_power));
        assertEquals(team.getString(R.string.myCarList_configureCar), text(team, R.id.team_change_tank));

        ((ViewPager) team.findViewById(R.id.myteam_viewpager)).setCurrentItem(1);
        HomeRig.advance(500);
        // Page 1 is a tank not owned, so the same button reads buy and the power shows 42650.
        assertEquals(team.getString(R.string.myCarList_buyCar), text(team, R.id.team_change_tank));
        assertEquals(team.getString(R.string.UserHome_effectiveness) + "42650", text(team, R.id.tank_info_fight_power));
    }

    @Test
    public void renameTankChecksTheNameAndSavesIt() throws Exception {
        rig.signIn(5000, 0);
        MyTeamActivity team = garage();
        tap(team.findViewById(R.id.tank_info_changename));
        ChangeTankNameDialog dialog = HomeRig.dialog(ChangeTankNameDialog.class);
        EditText input = dialog.findViewById(R.id.change_name_input);

        // A 25-character name and a blank name are both expected to be refused: after both tries
        // and 500 ms the backend still has Leo.
        input.setText("ABCDEFGHIJKLMNOPQRSTUVWXY");
        tap(dialog.findViewById(R.id.change_name_confirm));
        input.setText("   ");
        tap(dialog.findViewById(R.id.change_name_confirm));
        HomeRig.advance(500);
        assertEquals("Leo", serverTank("1").getString("tank_name"));

        input.setText("Tiger");
        tap(dialog.findViewById(R.id.change_name_confirm));
        // A valid name goes through the server, so the test waits for the page to show it before
        // reading the backend.
        AppTestSupport.waitUntil(() -> "Tiger".equals(text(team, R.id.tank_info_name)));
        assertEquals("Tiger", serverTank("1").getString("tank_name"));
    }

    @Test
    public void skillsOfATankAreListed() throws Exception {
        rig.signIn(5000, 0);
        MyTeamActivity team = garage();
        // tapAndFollow returns the intent the tap started. tankType travels as a string here, but
        // as an int to EquipChangeActivity.
        Intent skills = HomeRig.tapAndFollow(team, team.findViewById(R.id.team_watch_equipskill));
        assertEquals(SkillShowActivity.class.getName(), skills.getComponent().getClassName());
        assertEquals("1", skills.getStringExtra("tankType"));
        SkillShowActivity page = HomeRig.open(SkillShowActivity.class, skills);
        RecyclerView list = page.findViewById(R.id.skill_show_listview);
        HomeRig.advance(100);
        assertTrue(list.getAdapter().getItemCount() > 0);
        // The list is measured and laid out by hand so it has child views to tap.
        list.measure(0, 0);
        list.layout(0, 0, 1000, 1000);
        tap(list.getChildAt(0));
        assertTrue(text(page, R.id.skill_show_name).length() > 0);
    }

    /** The first slot of the equipment tree whose overlay shows this picture (equip_add, equip_lock). */
    private static View slot(View root, int overlay) {
        // A view group matches only when equip_status is its direct child, visible and drawn from
        // the wanted resource. The parent check stops an outer container from matching a nested
        // slot's overlay. Otherwise the search goes depth-first through the children in order and
        // returns null when none match.
        if (root instanceof ViewGroup) {
            View status = root.findViewById(R.id.equip_status);
            if (status != null && status.getParent() == root && status.isShown()
                    && shadowOf(((ImageView) status).getDrawable()).getCreatedFromResId() == overlay) {
                return root;
            }
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                View found = slot(((ViewGroup) root).getChildAt(i), overlay);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /**
     * Set by openEquipment, so a test can later read the intent this page started.
     */
    private EquipChangeActivity equipPage;

    private EquipmentShowDialog openEquipment(MyTeamActivity team, int overlay) throws Exception {
        Intent equip = HomeRig.tapAndFollow(team, team.findViewById(R.id.team_change_tank));
        assertEquals(EquipChangeActivity.class.getName(), equip.getComponent().getClassName());
        assertEquals(1, equip.getIntExtra("tankType", 0));
        EquipChangeActivity page = equipPage = HomeRig.open(EquipChangeActivity.class, equip);
        HomeRig.wifiOn("Home");
        // The slot is looked up from the decor view and receives a touch-down event rather than a
        // click.
        View slot = slot(page.getWindow().getDecorView(), overlay);
        assertNotNull(slot);
        slot.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
        return HomeRig.dialog(EquipmentShowDialog.class);
    }

    @Test
    public void buyEquipmentWithGoldAndNotEnoughGoldLeadsToTheShop() throws Exception {
        rig.signIn(100000, 0);
        EquipmentShowDialog locked = openEquipment(garage(), R.drawable.equip_lock);
        // The dialog for a locked slot keeps its buy button disabled.
        assertFalse(locked.findViewById(R.id.dialog_equip_buy_confirm).isEnabled());
        tap(locked.findViewById(R.id.dialog_cancel));
        EquipmentShowDialog dialog = openEquipment(garage(), R.drawable.equip_add);
        tap(dialog.findViewById(R.id.dialog_equip_buy_confirm));
        // The purchase completes asynchronously: the test waits for the gold to drop and for the
        // tank's equipment string to contain a 1.
        AppTestSupport.waitUntil(() -> AppTestSupport.backend().getGold(rig.userName) < 100000);
        AppTestSupport.waitUntil(() -> serverTank("1").getString("tank_equipment").contains("1"));

        // A second rig signs in a user with no gold, and garage now opens for that user.
        HomeRig poor = new HomeRig().signIn(0, 0);
        MyTeamActivity team = garage();
        dialog = openEquipment(team, R.drawable.equip_add);
        tap(dialog.findViewById(R.id.dialog_equip_buy_confirm));
        ConfirmDialog notEnough = HomeRig.dialog(ConfirmDialog.class);
        // Confirming the not-enough dialog starts ShopActivity with type 1 from the equipment
        // page, and that user's gold stays 0.
        tap(notEnough.findViewById(R.id.dialog_conform));
        Intent shop = shadowOf(equipPage).getNextStartedActivity();
        assertEquals(ShopActivity.class.getName(), shop.getComponent().getClassName());
        assertEquals(1, shop.getIntExtra("type", -1));
        assertEquals(0, AppTestSupport.backend().getGold(poor.userName));
    }
}
