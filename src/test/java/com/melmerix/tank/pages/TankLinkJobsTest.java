package com.melmerix.tank.pages;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.TextView;

import com.melmerix.tank.R;
import com.melmerix.tank.dialog.ConfirmDialog;
import com.melmerix.tank.stubs.ble.TankHost;
import com.melmerix.tank.util.AccountStore;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The tank over BLE (issue 5, jobs E1, E2, D6): from the tank-search page with the real
 * TankService bound and the TankHost stand-in answering.
 */
@RunWith(RobolectricTestRunner.class)
public class TankLinkJobsTest {
    private static final String TANK = "5A:4B:00:00:01:01";
    private static final String FAR_TANK = "5A:4B:00:00:01:02";

    private TankLinkRig rig;

    @Before
    public void setUp() {
        rig = new TankLinkRig();
    }

    @After
    public void tearDown() {
        rig.close();
    }

    /** E1: the nearest Melmerix-Armor is linked, its roll code read and the owned tank goes on to practice-or-battle. */
    @Test
    public void searchLinksNearestTankAndOpensPracticeOrBattle() throws Exception {
        rig.signIn("01112233");
        ConnectingCarActivity search = rig.open(ConnectingCarActivity.class);
        TankHost far = new TankHost(FAR_TANK, "Melmerix-Armor", -80, new byte[] {0x12, 0, 0});
        TankHost tank = new TankHost(TANK);
        far.advertise();
        tank.advertise();

        Intent next = TankLinkRig.started(search, SelectPlayActivity.class);
        assertEquals(TANK, next.getStringExtra("address"));
        assertTrue(search.isFinishing());
        assertTrue(far.writes.isEmpty());
        assertTrue(TankLinkRig.written(tank), TankLinkRig.written(tank).contains("cc0800ee"));
        assertEquals(0x1f, tank.lifeMask);
        assertEquals(1, rig.app.connectionState);
        assertEquals(TANK, rig.app.extra);
        JSONObject sn = new JSONObject(AccountStore.getPlain("SN_MAC")).getJSONObject(TANK);
        assertEquals("01112233", sn.getString("sn"));
        assertFalse(sn.getBoolean("canUpdate"));
    }

    /** E1: with no tank in range the search ends in the not-found dialog, whose button leaves the page. */
    @Test
    public void noTankInRangeShowsNotFound() throws Exception {
        rig.signIn("01112233");
        ConnectingCarActivity search = rig.open(ConnectingCarActivity.class);
        new TankHost(FAR_TANK, "Melmerix-Armor", -80, new byte[] {0x12, 0, 0}).advertise();
        TankLinkRig.advance(15000);
        ConfirmDialog notFound = TankLinkRig.dialog(ConfirmDialog.class);
        assertEquals(search.getString(R.string.SearchTank_searchNotank),
                ((TextView) notFound.findViewById(R.id.common_dialog_text_content)).getText().toString());
        notFound.findViewById(R.id.dialog_conform).performClick();
        assertTrue(search.isFinishing());
        assertEquals("", rig.app.extra);
    }
}
