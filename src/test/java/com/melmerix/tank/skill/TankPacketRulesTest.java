package com.melmerix.tank.skill;

import static org.junit.Assert.assertEquals;

import com.melmerix.tank.app.TankApplication;
import com.melmerix.tank.ble.ConnectionListener;
import com.melmerix.tank.data.GameMode;
import com.melmerix.tank.data.GameStatus;
import com.melmerix.tank.model.Player;
import com.melmerix.tank.services.TankService;
import com.melmerix.tank.util.HexUtil;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** How TankServerLogic reads the frames a tank notifies (CC cmd len payload EE). */
@RunWith(RobolectricTestRunner.class)
public class TankPacketRulesTest {
    private static final String TANK = "AA:00:00:00:00:02";

    /** Roll code and tank id are cut out of their frames; broken frames are dropped; a hit in a game goes to the host. */
    @Test
    public void tankFramesAreParsed() {
        TankApplication app = (TankApplication) RuntimeEnvironment.getApplication();
        TankService service = Robolectric.buildService(TankService.class).create().get();
        List<String> calls = new ArrayList<>();
        ConnectionListener listener = (ConnectionListener) Proxy.newProxyInstance(ConnectionListener.class.getClassLoader(),
                new Class<?>[] {ConnectionListener.class}, (proxy, method, args) -> {
                    StringBuilder call = new StringBuilder(method.getName());
                    for (Object arg : args) {
                        call.append(' ').append(arg instanceof byte[] ? HexUtil.toHex((byte[]) arg) : arg);
                    }
                    calls.add(call.toString());
                    return null;
                });
        TankServerLogic logic = new TankServerLogic(service, new ConcurrentHashMap<>(), listener);

        logic.onTankPacket(TANK, HexUtil.fromHex("cc080401112233ee"));
        logic.onTankPacket(TANK, HexUtil.fromHex("cc0b0e0121324354657687" + "98a9bacbdcedee"));
        logic.onTankPacket(TANK, HexUtil.fromHex("cd080401112233ee"));
        logic.onTankPacket(TANK, HexUtil.fromHex("cc080401112233ef"));
        logic.onTankPacket(TANK, HexUtil.fromHex("ccee"));
        assertEquals("[onRollCodeReceived " + TANK + " 01112233, onTankData " + TANK + " 012132435465768798A9BACBDCED]",
                calls.toString());

        // in a team game a client sends the attacker id of a hit to the host (packet 9); its own reflected shot is ignored
        calls.clear();
        Player me = app.getPlayer();
        me.playerIndex = 2;
        me.isServer = 0;
        app.gameMode = GameMode.GAME_MODE_TEAM;
        app.gameStatus = GameStatus.GAME_STATUS_PLAY;
        logic.onTankPacket(TANK, HexUtil.fromHex("cc02020305ee"));
        logic.onTankPacket(TANK, HexUtil.fromHex("cc02020207ee"));
        app.gameStatus = GameStatus.GAME_STATUS_DIE;
        logic.onTankPacket(TANK, HexUtil.fromHex("cc02020306ee"));
        assertEquals("[onSendByRole 54090305 server]", calls.toString());
    }
}
