package com.melmerix.tank.pages;

import com.melmerix.tank.util.JsonEscapeUtil;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONArray;

/**
 * Stands in for another phone of a Wi-Fi room: it joins the app's room server (TCP 8865), or is
 * the room server the app joins, with the room packets ('A' len 'T' type payload 'B'); it can
 * send the room record the app's UDP discovery listens for (8863).
 */
final class PeerPhone {
    static final int ROOM_PORT = 8865;

    /** A packet received: its type and payload (as text with the JSON separators restored). */
    static final class Packet {
        final int type;
        final byte[] body;
        final String text;

        Packet(int type, byte[] body) {
            this.type = type;
            this.body = body;
            this.text = JsonEscapeUtil.unescapeJsonSeparators(new String(body, StandardCharsets.UTF_8));
        }
    }

    final String uuid;
    final String name;
    final List<Packet> received = new ArrayList<>();
    int index;
    int group;
    int attack = 30;
    int defense;
    private Socket socket;
    private ServerSocket server;

    PeerPhone(String uuid, String name) {
        this.uuid = uuid;
        this.name = name;
    }

    /** Its player record, as Player.toArray. */
    String player(int status) {
        return new JSONArray(Arrays.asList(uuid, name, "", "0", "" + index, "" + group, "0", "1", "Leo", "0", "0",
                "" + attack, "" + defense, "60", "100", "" + status, "0a0b0c0d", "0")).toString();
    }

    /** Waits while another program holds the room port (other test runs on this machine use it too). */
    static void awaitRoomPortFree() throws InterruptedException {
        for (long end = System.currentTimeMillis() + 120000; System.currentTimeMillis() < end; Thread.sleep(200)) {
            try (ServerSocket probe = new ServerSocket()) {
                probe.setReuseAddress(true);
                probe.bind(new InetSocketAddress(ROOM_PORT));
                return;
            } catch (IOException e) {
                // in use
            }
        }
    }

    PeerPhone join() throws Exception {
        for (long end = System.currentTimeMillis() + 5000; socket == null; Thread.sleep(50)) {
            try {
                socket = new Socket(InetAddress.getLoopbackAddress(), ROOM_PORT);
            } catch (IOException e) {
                if (System.currentTimeMillis() > end) {
                    throw e;
                }
            }
        }
        read(socket.getInputStream());
        return this;
    }

    PeerPhone host() throws Exception {
        awaitRoomPortFree();
        server = new ServerSocket();
        server.setReuseAddress(true);
        server.bind(new InetSocketAddress(ROOM_PORT));
        daemon(() -> {
            try {
                socket = server.accept();
                read(socket.getInputStream());
            } catch (IOException e) {
                // closed
            }
        });
        return this;
    }

    /** The room record [21, ["1", name, accepting, version, in practice]] a room host sends. */
    static void advertiseRoom(String version) throws IOException {
        String record = new JSONArray(Arrays.asList("1", "Rival", "1", version, "1")).toString();
        byte[] data = new JSONArray(Arrays.asList(21, JsonEscapeUtil.escapeJsonSeparators(record))).toString().getBytes();
        try (DatagramSocket udp = new DatagramSocket()) {
            udp.send(new DatagramPacket(data, data.length, InetAddress.getLoopbackAddress(), 8863));
        }
    }

    void send(int type, String json) throws IOException {
        send(type, JsonEscapeUtil.escapeJsonSeparators(json).getBytes(StandardCharsets.UTF_8));
    }

    synchronized void send(int type, byte[] payload) throws IOException {
        ByteArrayOutputStream frame = new ByteArrayOutputStream();
        frame.write(new byte[] {'A', (byte) ((payload.length + 2) >> 8), (byte) (payload.length + 2), 'T', (byte) type});
        frame.write(payload);
        frame.write('B');
        socket.getOutputStream().write(frame.toByteArray());
    }

    /** Its tank reports the hit by this attack id (packet 9). */
    void reportHit(int attackId) throws IOException {
        send(9, new byte[] {(byte) (attackId >> 8), (byte) attackId});
    }

    List<Packet> of(int type) {
        List<Packet> list = new ArrayList<>();
        synchronized (received) {
            for (Packet p : received) {
                if (p.type == type) {
                    list.add(p);
                }
            }
        }
        return list;
    }

    Packet last(int type) {
        List<Packet> list = of(type);
        return list.isEmpty() ? null : list.get(list.size() - 1);
    }

    /** The first row of the last packet of the type (the header of a referee result). */
    String result(int type) throws Exception {
        return new JSONArray(last(type).text).getJSONArray(0).toString();
    }

    void close() {
        try {
            if (socket != null) {
                socket.close();
            }
            if (server != null) {
                server.close();
            }
        } catch (IOException e) {
            // gone already
        }
    }

    private void read(InputStream in) {
        daemon(() -> {
            byte[] buffer = new byte[0];
            byte[] chunk = new byte[4096];
            try {
                for (int n; (n = in.read(chunk)) != -1; ) {
                    byte[] joined = Arrays.copyOf(buffer, buffer.length + n);
                    System.arraycopy(chunk, 0, joined, buffer.length, n);
                    buffer = joined;
                    for (int length; buffer.length >= 4 && buffer.length >= (length = ((buffer[1] & 0xFF) << 8 | buffer[2] & 0xFF)) + 4; ) {
                        synchronized (received) {
                            received.add(new Packet(buffer[4] & 0xFF, Arrays.copyOfRange(buffer, 5, 3 + length)));
                        }
                        buffer = Arrays.copyOfRange(buffer, length + 4, buffer.length);
                    }
                }
            } catch (IOException e) {
                // closed
            }
        });
    }

    private static void daemon(Runnable work) {
        Thread thread = new Thread(work);
        thread.setDaemon(true);
        thread.start();
    }
}
