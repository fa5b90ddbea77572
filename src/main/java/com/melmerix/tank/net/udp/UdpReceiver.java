/*
 * Reads UDP datagrams on a dedicated thread and routes each one by its JSON type code to a
 * UdpCallback. The first array element selects heartbeat, connect, disconnect, data or control
 * handling, and a control message picks its handler from the second element. Disconnect messages
 * map to reason 104, and control disconnect replies map to reason 107.
 */
package com.melmerix.tank.net.udp;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;
import com.melmerix.tank.data.ReceiveState;
import com.melmerix.tank.util.Logger;

import java.io.IOException;
import java.io.InterruptedIOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.SocketException;

import org.json.JSONArray;
import org.json.JSONException;

public class UdpReceiver extends Thread {
    private DatagramSocket socket;
    private DatagramPacket packet;
    private UdpCallback callback;
    /**
     * The loop reads this only after each receive returns, so stopReceiving takes effect once the
     * current receive ends.
     */
    private ReceiveState state;

    UdpReceiver(DatagramSocket socket, DatagramPacket packet, UdpCallback callback) {
        this.socket = socket;
        this.packet = packet;
        this.callback = callback;
    }

    public void stopReceiving() {
        state = ReceiveState.RECEIVE_STOP;
    }

    @Override
    public void run() {
        Logger.logInfo("data deal with...");
        int retries = 0;
        do {
            try {
                // A timeout of 0 means receive waits without limit. It is set on every pass, so it
                // overrides any timeout set elsewhere on the same socket.
                socket.setSoTimeout(0);
                socket.receive(packet);
                String data = new String(packet.getData(), 0, packet.getLength());
                String address = packet.getAddress().getHostAddress();
                dispatch(address, data);
            } catch (SocketException e) {
                ThrowableExtension.printStackTrace(e);
            } catch (InterruptedIOException e) {
                retries++;
                Logger.logInfo("time out, " + (5 - retries) + " more tries...");
            } catch (IOException e) {
                ThrowableExtension.printStackTrace(e);
            }
        } while (retries < 5 && state != ReceiveState.RECEIVE_STOP);
        if (retries >= 5) {
            Logger.logInfo("server disconnect");
        }
    }

    // the first array element is the message type
    private void dispatch(String addr, String data) {
        try {
            JSONArray arr = new JSONArray(data);
            Logger.logInfo(arr.toString());
            // getString returns the element as text and Integer.valueOf parses it, so a
            // non-numeric type throws NumberFormatException, which is caught below. Unknown codes
            // fall through silently; for example, [20] is 0x14, a heartbeat.
            switch (Integer.valueOf(arr.getString(0))) {
                case 0x14: handleHeartbeat(addr, data); break;
                case 0x16: Logger.logInfo("client not connected"); handleNotConnected(addr, data); break;
                case 0x17: handleDisconnect(addr, data); break;
                // Type 0x18 carries data and goes to onData, while acknowledgements arrive as type
                // 0x19.
                case 0x18: handleAck(addr, data); break;
                case 0x19: handleControl(addr, data); break;
            }
        } catch (JSONException e) {
            ThrowableExtension.printStackTrace(e);
        } catch (NumberFormatException e) {
            ThrowableExtension.printStackTrace(e);
        }
    }

    private void handleHeartbeat(String addr, String data) {
        callback.onHeartbeat(addr, data);
    }

    private void handleNotConnected(String addr, String data) {
        Logger.logInfo(data);
        callback.onConnected(addr, data);
    }

    private void handleDisconnect(String addr, String data) {
        callback.onDisconnect(addr, data, 104);
    }

    private void handleAck(String addr, String data) {
        callback.onData(addr, data);
    }

    // replies carry the answered message type in the second element
    private void handleControl(String addr, String data) {
        try {
            // The message is parsed again here. For example, [25, 24, 7] reaches onAck with tag 7
            // at index 2, and [25, 22, tag] reaches onConnected.
            JSONArray arr = new JSONArray(data);
            switch (Integer.valueOf(arr.getString(1))) {
                case 0x16: handleConnectedReply(addr, data); break;
                case 0x17: Logger.logInfo("server disconnected back"); handleServerDisconnect(addr, data); break;
                case 0x18: handleTagAck(addr, data); break;
            }
        } catch (JSONException e) {
            ThrowableExtension.printStackTrace(e);
        } catch (NumberFormatException e) {
            ThrowableExtension.printStackTrace(e);
        }
    }

    private void handleConnectedReply(String addr, String data) {
        callback.onConnected(addr, data);
    }

    private void handleServerDisconnect(String addr, String data) {
        callback.onDisconnect(addr, data, 107);
    }

    private void handleTagAck(String addr, String data) {
        callback.onAck(addr, data);
    }
}
