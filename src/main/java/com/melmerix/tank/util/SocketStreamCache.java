/*
 * Keeps one BufferedOutputStream per string key in a process-wide singleton and reuses the stream
 * built on the first request for each key.
 */
package com.melmerix.tank.util;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;

import java.io.BufferedOutputStream;
import java.io.IOException;
import java.net.Socket;
import java.util.HashMap;

public class SocketStreamCache {

    private SocketStreamCache() {
    }

    private static SocketStreamCache INSTANCE = new SocketStreamCache();

    public static SocketStreamCache getInstance() {
        return INSTANCE;
    }

    private HashMap<String, BufferedOutputStream> streams;

    public BufferedOutputStream getStream(Socket socket, String key) {

        if (streams == null) {
            streams = new HashMap<String, BufferedOutputStream>();
        }

        // Only the first call for a key uses its socket, and later calls return the cached stream
        // whatever socket is passed. If getOutputStream fails, null is cached and returned until
        // removeStream runs.
        if (!streams.containsKey(key)) {
            BufferedOutputStream os = null;

            try {
                os = new BufferedOutputStream(socket.getOutputStream());
            } catch (IOException e) {
                ThrowableExtension.printStackTrace(e);
            }
            streams.put(key, os);
        }

        return streams.get(key);
    }

    /**
     * Drops the entry without flushing or closing the stream.
     */
    public void removeStream(String key) {
        if (streams != null && streams.containsKey(key)) {
            streams.remove(key);
        }
    }
}
