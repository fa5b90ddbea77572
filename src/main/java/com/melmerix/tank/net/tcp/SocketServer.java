/*
 * TCP host that listens on port 8865, keeps one socket per client host address and passes each
 * client's framed stream to TankServerLogic.onCommandPacket. start runs an accept thread that
 * registers each connection through addClient and onClientConnected, then hands it to a
 * ClientReader on the thread pool. The reader starts a per-client ping heartbeat and then blocks
 * reading, and handleData rebuilds frames per address in cachedData using the same layout as the
 * client. removeClient tears down one client and reports 103 for it, while stop tears down every
 * client and the listening socket. broadcast and sendTo frame a payload with HexUtil.packFrame and
 * write it through SocketStreamCache on pool threads.
 */
package com.melmerix.tank.net.tcp;

import android.content.Context;
import android.text.TextUtils;

import com.melmerix.tank.app.TankApplication;
import com.melmerix.tank.ble.ConnectionListener;
import com.melmerix.tank.control.CommandBuilder;
import com.melmerix.tank.data.BlePeer;
import com.melmerix.tank.skill.PacketBuilder;
import com.melmerix.tank.skill.TankServerLogic;
import com.melmerix.tank.util.AppStateUtils;
import com.melmerix.tank.util.HexUtil;
import com.melmerix.tank.util.Logger;
import com.melmerix.tank.util.SocketStreamCache;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class SocketServer{

	/**
	 * Single instance: only the arguments of the first getInstance call are used.
	 */
	private static SocketServer instance = null;
	/**
	 * Peer table shared with the caller; onClientConnected puts a fresh entry in it for each
	 * accepted client.
	 */
	private Map<String, BlePeer> clientInfos = null;
	
	/**
	 * Copy-on-write list, so the send tasks can iterate over it while the accept thread and
	 * removeClient change it.
	 */
	private List<Socket> clientSockets;
	private ConnectionListener listener = null;
	private ExecutorService executor = null;
	private ServerSocket serverSocket;
	/**
	 * Heartbeat timer and task for each client, keyed by host address; a later client from the
	 * same address replaces the entries.
	 */
	private Map<String,Timer> heartbeatTimers;
	private Map<String,TimerTask> heartbeatTasks;
	private final long heartbeatInterval = 4000;
	private Context context;
	private TankServerLogic dataHandler;
	// Partial frames, per client address: each client has its own reader thread.
	private Map<String, byte[]> cachedData = new ConcurrentHashMap<String, byte[]>();
	private SocketServer(Context context, ConnectionListener listener, TankServerLogic dataHandler, Map<String, BlePeer> clientInfos){
		this.context = context;
		this.listener = listener;
		this.dataHandler = dataHandler;
		this.clientInfos = clientInfos;
		heartbeatTimers = new ConcurrentHashMap<String, Timer>();
		heartbeatTasks = new ConcurrentHashMap<String, TimerTask>();
	}
	
	public static SocketServer getInstance(Context context, ConnectionListener listener, TankServerLogic dataHandler, Map<String, BlePeer> clientInfos){
		if(instance == null){
			synchronized (SocketServer.class) {
				if(instance == null){
					instance = new SocketServer(context, listener, dataHandler, clientInfos);
				}
			}	
		}
		
		return instance;
	}
	
	/**
	 * Each member is created only when null, so start can run again after stop has closed and
	 * cleared the server socket; if the ServerSocket cannot be created, the catch below leaves the
	 * server unstarted.
	 */
	public void start() {
		try {
			if (serverSocket == null) {
				serverSocket = new ServerSocket(8865);
			}

			if (clientSockets == null) {
				clientSockets = new CopyOnWriteArrayList<Socket>();
			}

			if (executor == null) {
				executor = Executors.newCachedThreadPool();
			}
			Logger.logInfo("服务器已启动...");

			new Thread() {

				@Override
				public void run() {
					super.run();
					// The loop runs until stop sets serverSocket to null: closing the socket makes
					// accept throw, stop runs again, and the condition then ends the thread.
					while (serverSocket != null) {
						try {
							final Socket clientSocket = serverSocket.accept();
							Logger.logInfo("client--->address-->" + clientSocket.getInetAddress().getHostAddress());
							// A socket from the server's own address is not added, so its reader
							// loop ends at once, though onClientConnected still runs for it.
							addClient(clientSocket);
							onClientConnected(clientSocket.getInetAddress().getHostAddress());
							executor.execute(new ClientReader(clientSocket));
						} catch (IOException e) {
							Logger.logInfo("service-->服务器断开或者连接客户端失败" + e.getMessage());
							// Any accept failure stops the whole server and closes every client.
							stop();
							// The 103 report with an empty address is sent only when onWifi is
							// false.
							if (!TankApplication.getInstance().onWifi 
									&& listener != null) {
								listener.onConnectionStateChanged("", 103, "server", 1);
							}
						}
					}
				}
			}.start();
		} catch (Exception e) {
			com.google.devtools.build.android.desugar.runtime.ThrowableExtension.printStackTrace(e);
		}
	}
	
	/**
	 * Returns at once; the writes happen on a pool thread and their errors are only printed.
	 */
	public void broadcast(final byte[] data){
		executor.execute(new BroadcastTask(data));
	}

	class BroadcastTask implements Runnable{

		private byte[] payload;

		public BroadcastTask(byte[] data){
			payload = data;
		}

		@Override
		public void run(){
			Logger.logInfo("msg" + payload + "num==" + clientSockets.size());

			// The frame is built once and the same bytes go to every client.
			byte[] data = HexUtil.packFrame(payload);
			for (Socket client : clientSockets) {
				Logger.logInfo("---" + client.getInetAddress().getHostAddress());
				OutputStream os = SocketStreamCache.getInstance().getStream(client, client.getInetAddress().getHostAddress());
				// A write failure for one client is printed and the loop moves on to the next
				// client.
				try {
					os.write(data);
					os.flush();
				} catch (IOException e) {
					com.google.devtools.build.android.desugar.runtime.ThrowableExtension.printStackTrace(e);
				}
			}
		}
	}

	/**
	 * Delivers only to sockets whose host address equals address; since addClient keeps one socket
	 * per address, that is normally a single client.
	 */
	public void sendTo(final String address, final byte[] data){
		executor.execute(new SendToAddressTask(address, data));
	}
	
	class SendToAddressTask implements Runnable{
		
		private String address;
		private byte[] payload;
		public SendToAddressTask(String address, byte[] data){
			this.address = address;
			this.payload = data;
		}
		@Override
		public void run(){
			byte[] data = HexUtil.packFrame(payload);
			
			Logger.logInfo("address-->" + address);
			for (Socket client : clientSockets) {
				if (TextUtils.equals(client.getInetAddress().getHostAddress(), address)) {
					OutputStream os = SocketStreamCache.getInstance().getStream(client, address);
					try {
						os.write(data);
						os.flush();
					} catch (IOException e) {
						com.google.devtools.build.android.desugar.runtime.ThrowableExtension.printStackTrace(e);
					}
				}
			}
		}
	} 

	/**
	 * Heartbeats are cancelled even when the server was never started. Clients are closed without
	 * removeClient, so no per-client 103 report is sent and clientInfos is left as it is.
	 */
	public void stop(){
		for (Map.Entry<String,Timer> entry: heartbeatTimers.entrySet()) {
			entry.getValue().cancel();
		}
		for (Map.Entry<String,TimerTask> entry: heartbeatTasks.entrySet()) {
			entry.getValue().cancel();
		}
		heartbeatTimers.clear();
		heartbeatTasks.clear();
		
		if (serverSocket == null || clientSockets == null) {
			return;
		}

		// Each client's cached stream is dropped before its socket is shut down and closed; a
		// failure on one client does not stop the loop.
		for (Socket client : clientSockets) {
			SocketStreamCache.getInstance().removeStream(client.getInetAddress().getHostAddress());
			try {
				if (!client.isOutputShutdown()) {
					client.shutdownOutput();
				}

				if (!client.isInputShutdown()) {
					client.shutdownInput();
				}

				if (!client.isClosed()) {
					client.close();
				}
			} catch (IOException e) {
				com.google.devtools.build.android.desugar.runtime.ThrowableExtension.printStackTrace(e);
			}
		}
		
		// Clearing the list ends each ClientReader loop: its blocked read fails on the closed
		// socket and reaches removeClient, which returns because the socket is no longer listed.
		clientSockets.clear();
		
		try {
			if (serverSocket != null && !serverSocket.isClosed()) {
				serverSocket.close();
			}
			// Setting serverSocket to null is what ends the accept loop.
			serverSocket = null;
			Logger.logInfo("server close client count-->" + clientSockets.size());
		} catch (IOException e) {
			com.google.devtools.build.android.desugar.runtime.ThrowableExtension.printStackTrace(e);
		}
		
	}

	/**
	 * Called from the heartbeat, from the reader on end of stream or a read error, and from
	 * addClient when a newer socket arrives from the same address.
	 */
	private void removeClient(Socket clientSocket, String clientAddress) {
		Logger.logInfo("socket-->" + clientSocket);
		// A socket no longer in the list has already been removed, so repeated calls from the
		// heartbeat and the reader stop here.
		if (!clientSockets.contains(clientSocket)) {
			Logger.logInfo("client is disconnect");
			return;
		}
		Timer timer = heartbeatTimers.remove(clientAddress);
		if (timer != null) {
			timer.cancel();
		}
		TimerTask timerTask = heartbeatTasks.remove(clientAddress);
		if (timerTask != null) {
			timerTask.cancel();
		}
		Logger.logInfo(clientAddress + "断开连接");
		SocketStreamCache.getInstance().removeStream(clientAddress);
		try {
			// Output is shut down first, then input, and then the socket is closed.
			if (!clientSocket.isOutputShutdown()) {
				clientSocket.shutdownOutput();
			}

			if (!clientSocket.isInputShutdown()) {
				clientSocket.shutdownInput();
			}

			if (!clientSocket.isClosed()) {
				clientSocket.close();
			}
		} catch (IOException e) {
			// If closing fails, the socket is still taken off the list and the listener is told;
			// any other throwable is rethrown after the same cleanup.
			clientSockets.remove(clientSocket);
			if(listener != null){
				listener.onConnectionStateChanged(clientAddress, 103, "client", 1);
			}
			return;
		} catch(Throwable e){
			clientSockets.remove(clientSocket);
			if(listener != null){
				listener.onConnectionStateChanged(clientAddress, 103, "client", 1);
			}
			throw e;
		}
		// On the normal path, the socket leaves the list only after it has been closed.
		clientSockets.remove(clientSocket);
		if(listener == null){
			return;
		}
		listener.onConnectionStateChanged(clientAddress, 103, "client", 1);
	}


	

	/**
	 * Each accepted address gets a new peer with connectType 1 and sendTag one above a new peer's
	 * starting value, replacing any older entry for that address.
	 */
	private void onClientConnected(String address) {
		if (clientInfos != null) {
			BlePeer p = new BlePeer(address);
			p.connectType = 1;
			p.connectedAs = "client";
			p.sendTag += 1;
			clientInfos.put(address, p);
			Logger.logInfo("add client to server");
		}
		if (listener != null) {
			listener.onConnectionStateChanged(address, 101, "client", 1);
		}
	}

	/**
	 * One reader per accepted socket, running on a pool thread for the life of that connection;
	 * failCount belongs to the reader, so each client's heartbeat counts only its own failed
	 * pings.
	 */
	class ClientReader implements Runnable {

		private BufferedInputStream inputStream = null;
		private Socket socket;
		private String clientAddress;
		private int failCount = 0; 
		
		public ClientReader(Socket socket) {
			this.socket = socket;
			this.clientAddress = socket.getInetAddress().getHostAddress();
	        try {
	            inputStream = new BufferedInputStream(socket.getInputStream());
	        } catch (IOException e) {
	            com.google.devtools.build.android.desugar.runtime.ThrowableExtension.printStackTrace(e);
	        }
		}

		@Override
		public void run() {
			// The heartbeat must start first, because readLoop blocks this thread until the client
			// goes away.
			startHeartbeat(socket, clientAddress);
			readLoop(socket, clientAddress);
		}
		
		private void startHeartbeat(final Socket clientSocket, final String clientAddress) {
			Timer heartbeatTimer = new Timer();
			TimerTask heartbeatTask = new TimerTask() {

				@Override
				public void run() {
					boolean isCanPing = false;
					// As on the client side, pings repeat with no delay within one run until one
					// succeeds or failCount exceeds 3; four failures in a row remove the client.
					while (!isCanPing) {
						isCanPing = AppStateUtils.canPing(clientAddress);
						Logger.logInfo("isCanPing-->" + isCanPing);
						if (!isCanPing) {
							failCount++;
							if (failCount > 3) {
								isCanPing = true;
								SocketServer.this.removeClient(clientSocket, clientAddress);
							}
						} else {
							failCount = 0;
						}
					}
					
				}
			};
			// Runs at once, then again 4000 ms after each run; the handles are stored so that
			// removeClient and stop can cancel them.
			heartbeatTimer.schedule(heartbeatTask, 0,heartbeatInterval);
			
			heartbeatTasks.put(clientAddress, heartbeatTask);
			heartbeatTimers.put(clientAddress, heartbeatTimer);
		}
		
		private void readLoop(final Socket clientSocket, final String clientAddress) {
			Logger.logInfo("clientSocket-->" + clientSocket + "----clientAddress-->" + clientAddress);
			if (clientSocket == null) {
				Logger.logInfo("clientsocket null");
				return;
			}
			try {
				
				// The loop continues only while the socket is still listed, so removal by
				// removeClient or stop ends the reader.
				while (clientSockets.contains(clientSocket)) {
					byte[] data = new byte[1024];
					int c = inputStream.read(data, 0, data.length);
					if (c != -1) {
						Logger.logInfo("client receive--" + c);
						byte[] b = new byte[c];
						System.arraycopy(data, 0, b, 0, c);
						handleData(b);
					} else {
						Logger.logInfo("server--->read data == null");
						try {
							Thread.sleep(100);
							Logger.logInfo("server--->read data == null");
							removeClient(clientSocket, clientAddress);
						} catch (InterruptedException e) {
							com.google.devtools.build.android.desugar.runtime.ThrowableExtension.printStackTrace(e);
						}
						
						
					}
				}
				
			} catch (IOException e) {
					// Read failures, including the UnsupportedEncodingException that handleData
					// declares, remove the client.
					com.google.devtools.build.android.desugar.runtime.ThrowableExtension.printStackTrace(e);
					removeClient(clientSocket, clientAddress);
			}
		}
		
		/**
		 * A chunk that does not start with FRAME_START passes as a continuation; one that does
		 * start with it needs PacketBuilder.MARKER at byte 3.
		 */
		private void handleData(byte[] data) throws UnsupportedEncodingException {
			Logger.logInfo("data==" + (data[0] & 0xff) + "----" + (CommandBuilder.FRAME_START&0xff));
			// Only the first chunk of a frame carries the 'T' marker; continuation chunks go on to
			// the reassembly as they are.
			if (data[0] != CommandBuilder.FRAME_START || (data.length > 3 && (data[3] & 0xff) == PacketBuilder.MARKER)) {
				SocketServer.this.handleData(data, clientAddress);
			} else {
				// A starting chunk with no marker, or of 3 bytes or fewer, is dropped and the
				// cache for this address is left as it was.
				Logger.logInfo("receive data error");
			}
		}
		
	}
	
	private void addClient(Socket clientSocket) {
		try {
			// The client is skipped when its host address equals the server socket's local
			// address.
			if(TextUtils.equals(clientSocket.getInetAddress().getHostAddress(), serverSocket.getInetAddress().getHostAddress())){
				Logger.logInfo("server self");
				return;
			} else{
				// Any older socket from the same host address is removed first, so each address
				// has at most one listed socket and one heartbeat.
				for(int i = 0; i < clientSockets.size(); i++){
					Socket s = clientSockets.get(i);
					if(TextUtils.equals(clientSocket.getInetAddress().getHostAddress(), s.getInetAddress().getHostAddress())){
						removeClient(s, s.getInetAddress().getHostAddress());
					}
				}
				Logger.logInfo("add socket");
				clientSockets.add(clientSocket);
				
			}
		} catch (Exception e) {
			// Any failure here, such as a missing address, is only logged, and the socket is not
			// added.
			Logger.logInfo("获取address为null");
		    com.google.devtools.build.android.desugar.runtime.ThrowableExtension.printStackTrace(e);
		}
	}
	
	/**
	 * Parses frames the same way as SocketClient.handleData, but partial frames are cached per
	 * address and complete payloads go to onCommandPacket. For example, a length of 6 in a 10-byte
	 * chunk that ends in FRAME_END is one frame with a payload of bytes 4 to 8.
	 */
	private void handleData(byte[] dataByte, String address) {
		if (dataHandler == null) {
			Logger.logInfo("gameDataHandle is null");
			return;
		}
		if (dataByte[0] == CommandBuilder.FRAME_START) {
			byte[] bytes = Arrays.copyOfRange(dataByte, 1, 3);
			int dataLength = HexUtil.readUnsignedShort(bytes, 0);
			Logger.logInfo("dataLength = "+ dataLength + "--dataByte = " + dataByte.length);
			// A zero length drops both the chunk and any partial frame cached for this address.
			if (dataLength < 1) {
				Logger.logInfo("receive data error");
				cachedData.remove(address);
				return;
			}
			// If the length matches but the last byte is not FRAME_END, no branch applies, so the
			// chunk is dropped and any cached entry stays.
			if (dataLength == dataByte.length - 4 && dataByte[dataByte.length - 1] == CommandBuilder.FRAME_END) {
				//游戏数据包
				cachedData.remove(address);
				dataHandler.onCommandPacket(address, Arrays.copyOfRange(dataByte, 4, dataByte.length -1));
			} else if (dataLength > dataByte.length - 4) {
				//缓存
				Logger.logInfo("data is less");
				// The whole chunk, header included, is stored so the joined bytes can be parsed
				// from the start.
				cachedData.put(address, dataByte);
				
			} else if (dataLength < dataByte.length - 4) {
				//取出前面的，后面的重新分析
				Logger.logInfo("data is more");
				// For example, with a length of 6 in a 14-byte chunk, the payload is bytes 4 to 8,
				// byte 9 closes the frame without being checked, and bytes 10 to 13 are parsed
				// again.
				byte b = dataByte[dataLength + 3];
				byte b2 = dataByte[dataLength + 4];
				Logger.logInfo("DATA--" + b + "----" + b2);
				byte[] data = Arrays.copyOfRange(dataByte, 4, dataLength + 3);
				dataHandler.onCommandPacket(address, data);
				byte[] result = Arrays.copyOfRange(dataByte, dataLength + 4, dataByte.length);
				handleData(result, address);
			}
		} else {
			// The cache entry is taken out before it is used, so a rejected continuation also
			// clears it and a partial frame is joined at most once.
			byte[] cached = cachedData.remove(address);
			if (cached == null || cached.length == 0 || cached[0] != CommandBuilder.FRAME_START) {
				Logger.logInfo("receive data error");
				return;
			}
			// The joined bytes are parsed again and may be cached anew if the frame is still
			// short.
			byte[] result = HexUtil.concat(cached, dataByte);
			handleData(result, address);

		}
	}

}
