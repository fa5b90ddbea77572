package com.melmerix.tank.pages;

import com.melmerix.tank.util.JsonEscapeUtil;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONArray;

/**
 * Stands in for another phone in a Wi-Fi room: it joins the app's room server (TCP 8865) as a
 * client, or is the room server the app joins, and speaks the room packets ('A' len 'T' type
 * payload 'B'); it can also send the room record the app's UDP discovery listens for (8863).
 */
final class PeerPhone {
    static final int ROOM_PORT = 8865;

    /** One packet received: its type and its payload with the JSON separators restored. */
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
    int index;
    int group;
    int attack = 30;
    int defense;
    final List<Packet> received = new ArrayList<>();
    private Socket socket;
    private ServerSocket server;

    PeerPhone(String uuid, String name) {
        this.uuid = uuid;
        this.name = name;
    }

    /** Its player record (Player.toArray): uuid, name, suffix, honour, index, group, server, tank..., tankId. */
    String player(int status) {
        return new JSONArray(Arrays.asList(uuid, name, "", "0", String.valueOf(index), String.valueOf(group), "0", "1",
                "Leo", "0", "0", String.valueOf(attack), String.valueOf(defense), "60", "100", String.valueOf(status),
                "0a0b0c0d", "0")).toString();
    }

    /** Joins the app's room server. */
    PeerPhone join() throws Exception {
        long end = System.currentTimeMillis() + 5000;
        while (socket == null) {
            try {
                socket = new Socket(InetAddress.getLoopbackAddress(), ROOM_PORT);
            } catch (IOException e) {
                if (System.currentTimeMillis() > end) {
                    throw e;
                }
                Thread.sleep(50);
            }
        }
        read(socket.getInputStream());
        return this;
    }

    /** Opens a room server and takes the app's connection when it comes. */
    PeerPhone host() throws IOException {
        server = new ServerSocket();
        server.setReuseAddress(true);
        server.bind(new java.net.InetSocketAddress(ROOM_PORT));
        Thread accept = new Thread(() -> {
            try {
                Socket s = server.accept();
                socket = s;
                read(s.getInputStream());
            } catch (IOException e) {
                // closed
            }
        });
        accept.setDaemon(true);
        accept.start();
        return this;
    }

    boolean connected() {
        return socket != null;
    }

    /** Sends the room record [21, record] to the app's discovery port, as a room host does. */
    static void advertiseRoom(String name, String version, String accepting) throws IOException {
        String record = new JSONArray(Arrays.asList("1", name, "1", version, accepting)).toString();
        String data = new JSONArray(Arrays.asList(21, JsonEscapeUtil.escapeJsonSeparators(record))).toString();
        byte[] bytes = data.getBytes(StandardCharsets.UTF_8);
        try (DatagramSocket udp = new DatagramSocket()) {
            udp.send(new DatagramPacket(bytes, bytes.length, InetAddress.getLoopbackAddress(), 8863));
        }
    }

    void send(int type, String json) throws IOException {
        send(type, JsonEscapeUtil.escapeJsonSeparators(json).getBytes(StandardCharsets.UTF_8));
    }

    synchronized void send(int type, byte[] payload) throws IOException {
        int length = payload.length + 2;
        ByteArrayOutputStream frame = new ByteArrayOutputStream();
        frame.write('A');
        frame.write(length >> 8);
        frame.write(length);
        frame.write('T');
        frame.write(type);
        frame.write(payload);
        frame.write('B');
        OutputStream out = socket.getOutputStream();
        out.write(frame.toByteArray());
        out.flush();
    }

    /** The packets of a type received so far. */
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

    private void read(final InputStream in) {
        Thread reader = new Thread(() -> {
            byte[] buffer = new byte[0];
            byte[] chunk = new byte[4096];
            try {
                int n;
                while ((n = in.read(chunk)) != -1) {
                    byte[] joined = Arrays.copyOf(buffer, buffer.length + n);
                    System.arraycopy(chunk, 0, joined, buffer.length, n);
                    buffer = joined;
                    while (buffer.length >= 4 && buffer[0] == 'A') {
                        int length = ((buffer[1] & 0xFF) << 8) | (buffer[2] & 0xFF);
                        if (buffer.length < length + 4) {
                            break;
                        }
                        byte[] packet = Arrays.copyOfRange(buffer, 3, 3 + length);
                        synchronized (received) {
                            received.add(new Packet(packet[1] & 0xFF, Arrays.copyOfRange(packet, 2, packet.length)));
                        }
                        buffer = Arrays.copyOfRange(buffer, length + 4, buffer.length);
                    }
                    if (buffer.length > 0 && buffer[0] != 'A') {
                        buffer = new byte[0];
                    }
                }
            } catch (IOException e) {
                // closed
            }
        });
        reader.setDaemon(true);
        reader.start();
    }
}
