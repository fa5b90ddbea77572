/*
 * TCP client that connects to a host on port 8865, keeps a ping heartbeat and turns the incoming
 * byte stream into framed packets for TankServerLogic.onDataPacket. connect records the host in
 * the shared peer map and starts a thread that opens the socket, starts the heartbeat and reports
 * state 101 to the listener. That thread then stays in readLoop, and each chunk goes through
 * onReceive to handleData, which uses cachedData to rebuild frames split across reads. Sends are
 * framed with HexUtil.packFrame and written on pool threads. disconnect tears everything down and
 * reports 103; after repeated failed pings the heartbeat calls handleTimeout, which closes the
 * socket and calls connect again.
 */
package com.melmerix.tank.net.tcp;

import android.content.Context;

import com.melmerix.tank.app.TankApplication;
import com.melmerix.tank.ble.ConnectionListener;
import com.melmerix.tank.control.CommandBuilder;
import com.melmerix.tank.data.BlePeer;
import com.melmerix.tank.data.GameStatus;
import com.melmerix.tank.skill.PacketBuilder;
import com.melmerix.tank.skill.TankServerLogic;
import com.melmerix.tank.util.AppStateUtils;
import com.melmerix.tank.util.HexUtil;
import com.melmerix.tank.util.Logger;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.IOException;
import java.net.Socket;
import java.net.SocketException;
import java.util.Arrays;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class SocketClient {

	/**
	 * Single instance: the arguments of the first getInstance call are kept and later arguments
	 * are ignored.
	 */
	private static SocketClient instance = null;

	private String serverAddress;
	private final int PORT = 8865;

	/**
	 * Peer table shared with the caller; connect adds the host with connectType 1, and disconnect
	 * removes every entry whose connectType is 1.
	 */
	public Map<String, BlePeer> clientInfos = null;
	private Socket socket;
	private ConnectionListener listener = null;
	private Context context;
	/**
	 * Set while the connect thread is opening the socket, so a second connect thread started in
	 * the meantime returns at once.
	 */
	private boolean connecting;
	private int failCount;
	private Timer heartbeatTimer;
	private TimerTask heartbeatTask;
	/**
	 * Volatile because the read loop polls it on the connect thread while disconnect and
	 * handleTimeout clear it from other threads; clearing it ends the loop.
	 */
	private volatile boolean clientConnected ;
	private final long heartbeatInterval = 4000;
	private final int maxFailures = 4;
	private final int retryDelay = 1000;
	/**
	 * Set by handleTimeout and cleared only when a heartbeat ping succeeds; while it is set,
	 * further timeouts are ignored.
	 */
	private boolean reconnecting;
	private ExecutorService executor = null;
	private BufferedInputStream inputStream = null;
	private BufferedOutputStream outputStream = null;
	/**
	 * Holds the first part of a frame that arrived incomplete, so the next chunk can be appended
	 * to it; after a complete frame, handleData also leaves that frame's payload here.
	 */
	private byte[] cachedData = null;
	private TankServerLogic dataHandler;
	
	private SocketClient(Context context, ConnectionListener listener, TankServerLogic dataHandler, Map<String, BlePeer> clientInfos) {
	    this.context = context;
	    this.listener = listener;
	    this.dataHandler = dataHandler;
	    this.clientInfos = clientInfos;
	    executor = Executors.newCachedThreadPool();
	}

	/**
	 * Lazy creation, checked again under the class lock.
	 */
	public static SocketClient getInstance(Context context, ConnectionListener listener, TankServerLogic dataHandler, Map<String, BlePeer> clientInfos){
		if(instance == null){
			synchronized (SocketClient.class) {
				if(instance == null){
					instance = new SocketClient(context, listener, dataHandler, clientInfos);
				}
			}
		}
		
		return instance;
	}
	

	public synchronized void connect(String serverAddress, boolean auto) {
		this.serverAddress = serverAddress;
		{
		    // The peer is added only when absent, so an existing entry for this address keeps its
		    // fields.
		    if (!clientInfos.containsKey(serverAddress)) {
		        BlePeer p = new BlePeer(serverAddress);
		        p.connectType = 1;
		    	p.connectedAs = "server";
		    	clientInfos.put(serverAddress, p);
		    }
		}

		// This early return handles an already open socket; the thread repeats the check together
		// with the connecting flag to catch calls that get past this point at the same time.
		if (socket != null && socket.isConnected() && !socket.isClosed()) {
			Logger.logInfo(socket.getInetAddress().getHostAddress() + "客户端已连接");
			return;
		}

		new Thread() {

			@Override
			public void run() {
				try {
					if (connecting || (socket != null && socket.isConnected() && !socket.isClosed())) {
						Logger.logInfo("client isConnected");
						return;
					}
					Logger.logInfo("start connecting");
					Logger.logInfo("serverAddress-->" + serverAddress);
					connecting = true;
					if (socket == null) {
						socket = new Socket();
					}
					// Blocks until the TCP connection is made or fails; a failure goes to the
					// catch and through disconnect, which reports 103.
					socket = new Socket(serverAddress, PORT);
					connecting = false;
					inputStream = new BufferedInputStream(socket.getInputStream());
					outputStream = new BufferedOutputStream(socket.getOutputStream());
					Logger.logInfo("connect successed");
						startHeartbeat();
					clientConnected = true;
					onConnected(serverAddress);
					// readLoop blocks this thread for the whole life of the connection, so it has
					// to be the last step.
					readLoop();
				} catch (IOException e) {
					Logger.logInfo("连接服务器失败");
					disconnect();
				}
			}

		}.start();
	}

	private void readLoop() {
		Logger.logInfo("clientConnected=" + clientConnected);
		if (inputStream == null) {
			return;
		}
		try {
			// read blocks until at least one byte arrives, so a chunk is never empty; a chunk may
			// hold part of a frame, one frame or several frames.
			while (clientConnected) {
				// When the socket is closed or its input is shut down, the read is skipped and
				// clientConnected is checked again.
				if (socket.isClosed() || !socket.isConnected() || socket.isInputShutdown()) {
					continue;
				}

				byte[] data = new byte[1024];
				int c = inputStream.read(data, 0, data.length);
				// A return of -1 means the server closed its end; disconnect then clears
				// clientConnected, which ends the loop.
				if (c != -1) {
					Logger.logInfo("client receive--" + c);
					// Copies only the c bytes read, so the unused tail of the 1024-byte buffer
					// never reaches the parser.
					byte[] b = new byte[c];
					System.arraycopy(data, 0, b, 0, c);
					onReceive(serverAddress, b);
				} else {
					Logger.logInfo("client--->read data == null");
					disconnect();
				}
			}
		} catch (SocketException e) {
			// A read interrupted by a socket close, as in handleTimeout or disconnect, also ends
			// here.
			Logger.logInfo("client--->read data == SocketException");
			disconnect();
		} catch (IOException e) {
			com.google.devtools.build.android.desugar.runtime.ThrowableExtension.printStackTrace(e);
			disconnect();
		}
	}

	/**
	 * The write happens on a pool thread, so send returns before the bytes go out and write errors
	 * never reach the caller.
	 */
	public void send(byte[] data) {
		executor.execute(new SendRunnable(data));
	}

	class SendRunnable implements Runnable {

		private byte[] payload;

		public SendRunnable(byte[] data) {
			payload = data;
		}

		@Override
		public void run() {

			// A send with no socket is treated as a lost connection and runs disconnect.
			if (socket == null) {
				Logger.logInfo("client is null");
				disconnect();
				return;
			}
			if (socket.isConnected() && !socket.isClosed() && !socket.isOutputShutdown()) {

				// The payload is framed here rather than by the caller, so callers pass bare
				// payloads.
				byte[] data = HexUtil.packFrame(payload);
				Logger.logInfo("data==" + data.toString() + "  \nmsg == " + payload.toString());

				try {
					outputStream.write(data);
					outputStream.flush();
				} catch (IOException e) {
					// A failed write is only printed and does not call disconnect.
					com.google.devtools.build.android.desugar.runtime.ThrowableExtension.printStackTrace(e);
				}
			}
		}
	}

	/**
	 * Synchronized with connect, so the two do not interleave; a call after teardown finds socket
	 * null and only reports 103 again.
	 */
	public synchronized void disconnect() {
		connecting = false;
		clientConnected = false;
		// With no socket there is nothing to close, but the listener is still told the link is
		// down.
		if (socket == null) {
		    if (listener != null) {
                listener.onConnectionStateChanged(serverAddress, 103, "server", 1);
            }
			return;
		}
		if (heartbeatTimer != null) {
            heartbeatTimer.cancel();
            heartbeatTimer = null;
        }
		if (heartbeatTask != null) {
			heartbeatTask.cancel();
			heartbeatTask = null;
		}

		Logger.logInfo("close socket or server is disconnected");
		try {
			// Shutdown and close run only for a connected socket; a socket that never connected is
			// simply dropped by the null assignment below.
			if (socket.isConnected()) {
				if (!socket.isInputShutdown()) {
					socket.shutdownInput();
				}
				if (!socket.isOutputShutdown()) {
					socket.shutdownOutput();
				}
				if (!socket.isClosed()) {
					socket.close();
				}
			}
		} catch (IOException e) {
			com.google.devtools.build.android.desugar.runtime.ThrowableExtension.printStackTrace(e);
		} finally {
			Logger.logInfo("client--->client disconnect");
			
			// The field is cleared in finally, so the next connect opens a fresh socket even if
			// closing failed.
			socket = null;
		}

		// This removes every peer recorded with connectType 1, not only the server's entry.
		for (Map.Entry<String, BlePeer> info : clientInfos.entrySet()) {
			if (info.getValue().connectType == 1) {
				clientInfos.remove(info.getKey());
			}
		}
		if (listener != null) {
			listener.onConnectionStateChanged(serverAddress, 103, "server", 1);
		}
	}

	public void onReceive(String address, byte[] data) {

		Logger.logInfo("data==" + data.toString());
		// Only the first chunk of a frame carries the 'T' marker; continuation chunks go on to the
		// reassembly as they are.
		if (data[0] != CommandBuilder.FRAME_START || (data.length > 3 && (data[3] & 0xff) == PacketBuilder.MARKER)) {
			handleData(data, address);
		} else {
			// Reached by a chunk that starts with FRAME_START but is 3 bytes or shorter or has no
			// marker at byte 3; it is dropped and cachedData is left unchanged.
			Logger.logInfo("receive data error ");
		}
	}
	
	private void onConnected(String address) {
		Logger.logInfo("connected sucess");
		if (listener != null) {
            listener.onConnectionStateChanged(serverAddress, 101, "server", 1);
        }
	}
	
	/**
	 * 处理服务器连接超时
	 */
	private synchronized void handleTimeout() {
		Logger.logInfo("----000");
		// Returns while a reconnect is already under way or once the game has exited, so a run of
		// heartbeat failures triggers only one reconnect.
		if (reconnecting || TankApplication.getInstance().gameStatus == GameStatus.GAME_STATUS_EXIT) {
			return;
		}
		reconnecting = true;
		// Clearing clientConnected and closing the socket make the blocked readLoop exit; connect
		// then finds no open socket and starts a new connection thread.
		clientConnected = false;
		try {
			if (socket != null) {
				socket.close();
			}
		} catch (IOException e) {
			com.google.devtools.build.android.desugar.runtime.ThrowableExtension.printStackTrace(e);
		}
		SocketClient.this.connect(serverAddress, true);
	}
	
	private void startHeartbeat() {
		// A new timer is created only while heartbeatTimer is null; disconnect clears it, so the
		// next connection starts a fresh one.
		if (heartbeatTimer == null) {
			heartbeatTimer = new Timer();
			heartbeatTask = new TimerTask() {

				@Override
				public void run() {
					boolean isCanPing = false;
					// Within one run, the loop pings again with no delay until a ping succeeds or
					// failCount exceeds 3. Starting from 0, four failures in a row take failCount
					// to 4 and call handleTimeout. failCount is not reset there, so the next run's
					// first failure makes it 5 and calls handleTimeout again, which returns while
					// reconnecting is set.
					while (!isCanPing) {
						isCanPing = AppStateUtils.canPing(serverAddress);
						if (!isCanPing) {
							failCount++;
							if (failCount > 3) {
								isCanPing = true;
								SocketClient.this.handleTimeout();
							}
						} else {
							failCount = 0;
							reconnecting = false;
						}
					}
				}
			};
			// The first run starts at once, then each later run starts 4000 ms after the previous
			// one.
			heartbeatTimer.schedule(heartbeatTask, 0,heartbeatInterval);
		}
	}
	
	/**
	 * Frame layout: byte 0 is FRAME_START, bytes 1 and 2 an unsigned length, byte 3 the marker,
	 * then the payload and a FRAME_END byte; the length counts everything after the four header
	 * bytes. For example, a length of 6 in a 10-byte chunk is one complete frame whose payload is
	 * bytes 4 to 8.
	 */
	private void handleData(byte[] dataByte, String address) {
		if (dataHandler == null) {
			Logger.logInfo("gameDataHandle is null");
			return;
		}
		if (dataByte[0] == (CommandBuilder.FRAME_START&0xff)) {
			byte[] bytes = Arrays.copyOfRange(dataByte, 1, 3);
			int dataLength = HexUtil.readUnsignedShort(bytes, 0);
			Logger.logInfo("dataLength = "+ dataLength + "--dataByte = " + dataByte.length);
			// A zero length cannot describe a frame, so the chunk and any cached part are dropped.
			if (dataLength < 1) {
				Logger.logInfo("receive data error ");
				cachedData = null;
				return;
			}
			// If the length matches but the last byte is not FRAME_END, none of the three branches
			// applies, so the chunk is dropped and cachedData is left as it was.
			if (dataLength == dataByte.length - 4 && dataByte[dataByte.length - 1] == CommandBuilder.FRAME_END) {
				//游戏数据包
				Logger.logInfo("datalength correct");
				cachedData = Arrays.copyOfRange(dataByte, 4, dataByte.length -1);
				dataHandler.onDataPacket(address, cachedData);
			} else if (dataLength > dataByte.length - 4) {
				//缓存
				Logger.logInfo("datalength short");
				// The whole chunk, header included, is kept so the joined bytes can be parsed
				// again from the start.
				cachedData = dataByte;
				
			} else if (dataLength < dataByte.length - 4) {
				//取出前面的，后面的重新分析
				Logger.logInfo("datalength big");
				// Index dataLength + 3 is the end byte of the first frame and dataLength + 4 the
				// first byte of the next. For example, a length of 6 in a 14-byte chunk gives a
				// payload of bytes 4 to 8 and an end byte at 9, and bytes 10 to 13 are parsed
				// again; the end byte is not checked in this branch.
				byte b = dataByte[dataLength + 3];
				byte b2 = dataByte[dataLength + 4];
				Logger.logInfo("DATA--" + b + "----" + b2);
				cachedData = Arrays.copyOfRange(dataByte, 4, dataLength + 3);
				dataHandler.onDataPacket(address, cachedData);
				byte[] data = Arrays.copyOfRange(dataByte, dataLength + 4, dataByte.length);
				handleData(data, address);
			}
		} else {
			// A continuation is accepted only when a cached partial frame is waiting; otherwise it
			// is dropped.
			if (cachedData == null || cachedData.length == 0 || cachedData[0] != (CommandBuilder.FRAME_START&0xff)) {
				Logger.logInfo("receive data error ");
				cachedData = null;
				return;
			}
			// The joined bytes go back through handleData, which may cache them again if the frame
			// is still short, or split off a following frame.
			byte[] result = HexUtil.concat(cachedData, dataByte);
			cachedData = null;
			handleData(result, address);
		}
	}

	
	
	    
}
