package com.melmerix.tank.pages;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.bluetooth.BluetoothAdapter;
import android.content.ComponentName;
import android.widget.TextView;

import com.melmerix.tank.R;
import com.melmerix.tank.data.AppConfig;
import com.melmerix.tank.dialog.HardwareUpdateDialog;
import com.melmerix.tank.stubs.ble.TankHost;
import com.melmerix.tank.util.AccountStore;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.HashSet;
import java.util.Random;
import java.util.Set;
import java.util.concurrent.Callable;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowBluetoothLeScanner;

/**
 * Tank firmware: the files fetched at login, then sent to the tank over the
 * BLE link with YModem or from the tank-search page with Nordic DFU, whose DfuService
 * the tests run as Android would.
 */
@RunWith(RobolectricTestRunner.class)
public class TankFirmwareJobsTest {
    private static final String TANK = "5A:4B:00:00:02:01";
    private static final String FACTORY_TANK = "5A:4B:00:00:02:02";

    private TankLinkRig rig;

    @Before
    public void setUp() {
        rig = new TankLinkRig();
    }

    @After
    public void tearDown() {
        rig.close();
    }

    /** A tank with factory firmware (version byte 0) gets filesDir/tank.bin over the BLE link, byte for byte, once. */
    @Test
    public void tankBinGoesToTheTankWithYModem() throws Exception {
        rig.signIn("01112233");
        byte[] bin = bytes(300, 3);
        bin[0] = 0x13; // the image's firmware version
        Files.write(new File(rig.app.getFilesDir(), "tank.bin").toPath(), bin);
        TankHost tank = new TankHost(TANK, "Melmerix-Armor", -50, new byte[] {0, 0, 0});
        ConnectingCarActivity search = rig.open(ConnectingCarActivity.class);
        tank.advertise();

        HardwareUpdateDialog update = TankLinkRig.dialog(HardwareUpdateDialog.class);
        TankLinkRig.await(() -> tank.firmware != null);
        assertEquals("tank.bin", tank.firmwareName);
        assertArrayEquals(bin, tank.firmware);
        TankLinkRig.await(() -> !update.isShowing());
        // the tank now runs the new firmware: the search links it instead of updating it again
        TankLinkRig.started(search, SelectPlayActivity.class);
        String written = TankLinkRig.written(tank);
        assertTrue(written.contains("cc0500ee ccfe00ee"));
        assertEquals(written.indexOf("cc0500ee"), written.lastIndexOf("cc0500ee"));
    }

    /**
     * Login fetches a newer DFU zip; a tank of a lower version (manufacturer byte 2 =
     * AppConfig.maxCount) on the search page is updated by Nordic DFU: the library moves it into
     * its bootloader through the buttonless service and sends it the image, the dialog shows the
     * progress and the end, and the search then links the tank, which runs the image, without
     * offering the update again.
     */
    @Test
    public void lowerVersionTankIsUpdatedWithNordicDfu() throws Exception {
        rig.signIn("01112233");
        byte[] image = bytes(400, 12);
        image[0] = 0x14; // the image's firmware version
        rig.backend.setDfuFirmware(0x14, dfuZip(image));
        login(() -> AccountStore.getPlain("hardware_new_version_dfu").equals("20"));
        TankHost tank = new TankHost(TANK, "Melmerix-Armor", -50, new byte[] {0x12, 0, (byte) AppConfig.maxCount});
        ConnectingCarActivity search = rig.open(ConnectingCarActivity.class);
        tank.advertise();

        HardwareUpdateDialog update = TankLinkRig.dialog(HardwareUpdateDialog.class);
        TextView percent = update.findViewById(R.id.update_car_prog_number);
        rig.dfu(() -> percent.getText().toString().matches("[1-9][0-9]?%"));
        rig.dfu(() -> !update.isShowing());
        assertEquals(rig.app.getString(R.string.SearchTank_upgradSuccess), TankLinkRig.toast());
        assertArrayEquals(image, tank.firmware);
        TankLinkRig.started(search, SelectPlayActivity.class);
        assertNull(rig.nextDfu());
    }

    /** Error path: a tank in its bootloader goes away mid-transfer: the page says the update failed and searches again. */
    @Test
    public void tankGoneMidTransferFailsItsUpdate() throws Exception {
        rig.signIn("01112233");
        Files.write(firmwareFile("tankDFU.zip").toPath(), dfuZip(bytes(400, 13)));
        TankHost tank = new TankHost(TANK, "Melmerix-Armor-DFU", -50, new byte[] {0x10, 0, 0});
        rig.open(ConnectingCarActivity.class);
        tank.advertise();

        TextView percent = TankLinkRig.dialog(HardwareUpdateDialog.class).findViewById(R.id.update_car_prog_number);
        rig.dfu(() -> percent.getText().toString().matches("[1-9][0-9]?%"));
        ShadowBluetoothLeScanner scanner = Shadow.extract(BluetoothAdapter.getDefaultAdapter().getBluetoothLeScanner());
        assertTrue(scanner.getScanCallbacks().isEmpty());
        tank.switchOff();
        TankLinkRig.silence(tank);
        rig.dfu(() -> !scanner.getScanCallbacks().isEmpty());
        assertEquals(rig.app.getString(R.string.SearchTank_upgradFailed), TankLinkRig.toast());
        assertNull(tank.firmware);
    }

    /** The test page links an owned tank through to practice-or-battle, and sends tank.bin to a factory-firmware tank, then searches again. */
    @Test
    public void testPageLinksAndUpdatesTanks() throws Exception {
        rig.signIn("01112233");
        TankHost tank = new TankHost(TANK);
        assertTrue(rig.app.getPackageManager().getActivityInfo(new ComponentName(rig.app, TestActivity.class), 0).exported);
        TestActivity page = rig.open(TestActivity.class);
        tank.advertise();
        assertEquals(TANK, TankLinkRig.started(page, SelectPlayActivity.class).getStringExtra("address"));
        TankLinkRig.silence(tank);

        byte[] bin = bytes(400, 11);
        Files.write(firmwareFile("tank.bin").toPath(), bin);
        TankHost factory = new TankHost(FACTORY_TANK, "Melmerix-Armor", -50, new byte[] {0, 0, 0});
        rig.open(TestActivity.class);
        factory.advertise();
        HardwareUpdateDialog update = TankLinkRig.dialog(HardwareUpdateDialog.class);
        TankLinkRig.await(() -> factory.firmware != null);
        TankLinkRig.silence(factory);
        assertArrayEquals(bin, factory.firmware);
        TankLinkRig.await(() -> !update.isShowing());
        // half a second later the page searches again
        ShadowBluetoothLeScanner scanner = Shadow.extract(BluetoothAdapter.getDefaultAdapter().getBluetoothLeScanner());
        TankLinkRig.await(() -> !scanner.getScanCallbacks().isEmpty());
    }

    /** After a saved login the newer YModem and DFU firmware are fetched into the files folder, checked by size and MD5. */
    @Test
    public void newerFirmwareIsFetchedAtLogin() throws Exception {
        rig.signIn("01112233");
        byte[] bin = bytes(2500, 5);
        byte[] zip = bytes(1800, 6);
        rig.backend.setFirmware(0x13, bin);
        rig.backend.setDfuFirmware(4, zip);
        login(() -> AccountStore.getPlain("hardware_new_version_l").equals("19")
                && AccountStore.getPlain("hardware_new_version_dfu").equals("4"));
        assertEquals("19", AccountStore.getPlain("hardware_new_version_l"));
        assertEquals("4", AccountStore.getPlain("hardware_new_version_dfu"));
        assertArrayEquals(bin, Files.readAllBytes(firmwareFile("tank.bin").toPath()));
        assertArrayEquals(zip, Files.readAllBytes(firmwareFile("tankDFU.zip").toPath()));
    }

    /**
     * Rules: a file whose MD5 does not match is deleted and its version not stored, so the next
     * start fetches it again; a version not newer than the stored one is not fetched.
     */
    @Test
    public void damagedOrCurrentFirmwareIsNotKept() throws Exception {
        rig.signIn("01112233");
        rig.backend.setFirmware(0x14, bytes(700, 7));
        rig.backend.setFirmwareMd5("bin", "00112233445566778899aabbccddeeff");
        rig.backend.setDfuFirmware(4, bytes(900, 8));
        AccountStore.savePlain("hardware_new_version_dfu", "4");
        byte[] currentZip = bytes(900, 9);
        Files.write(firmwareFile("tankDFU.zip").toPath(), currentZip);
        Files.write(firmwareFile("tank.bin").toPath(), bytes(10, 10));
        login(() -> !firmwareFile("tank.bin").exists());
        assertFalse(firmwareFile("tank.bin").exists());
        assertEquals("", AccountStore.getPlain("hardware_new_version_l"));
        assertArrayEquals(currentZip, Files.readAllBytes(firmwareFile("tankDFU.zip").toPath()));
    }

    /** Opens the launcher with the session stored and waits until answered holds and the firmware downloads are over. */
    private void login(Callable<Boolean> answered) {
        Set<Thread> before = new HashSet<>(Thread.getAllStackTraces().keySet());
        rig.open(LoginActivity.class, rig.app.getPackageManager().getLaunchIntentForPackage(rig.app.getPackageName()));
        TankLinkRig.await(answered);
        TankLinkRig.await(() -> {
            for (Thread thread : Thread.getAllStackTraces().keySet()) {
                if (!before.contains(thread) && !thread.isDaemon() && thread.getName().startsWith("Thread-")) {
                    return false;
                }
            }
            return true;
        });
    }

    private File firmwareFile(String name) {
        return new File(rig.app.getFilesDir(), name);
    }

    /** A DFU package as nrfutil makes one for an application: manifest, unsigned init packet, image. */
    private static byte[] dfuZip(byte[] image) throws IOException {
        // Packet {command {op_code INIT, init {type APPLICATION, app_size}}}, app_size in two varint bytes
        byte[] init = {0x0A, 9, 0x08, 1, 0x12, 5, 0x20, 0, 0x38, (byte) (0x80 | image.length & 0x7F), (byte) (image.length >> 7)};
        String manifest = "{\"manifest\":{\"application\":{\"bin_file\":\"tank.bin\",\"dat_file\":\"tank.dat\"}}}";
        String[] names = {"manifest.json", "tank.dat", "tank.bin"};
        byte[][] files = {manifest.getBytes(StandardCharsets.UTF_8), init, image};
        ByteArrayOutputStream zip = new ByteArrayOutputStream();
        try (ZipOutputStream out = new ZipOutputStream(zip)) {
            for (int i = 0; i < names.length; i++) {
                out.putNextEntry(new ZipEntry(names[i]));
                out.write(files[i]);
            }
        }
        return zip.toByteArray();
    }

    private static byte[] bytes(int length, long seed) {
        byte[] data = new byte[length];
        new Random(seed).nextBytes(data);
        return data;
    }
}
