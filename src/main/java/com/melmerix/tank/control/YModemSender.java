/*
 * Sends the file tank.bin from the app's files directory to a device as a YModem transfer over the
 * TankService link. start() reads the whole file into memory, sets the state to IDLE and arms a
 * watchdog timer. After that, each byte the caller passes to onData() advances a state machine
 * that answers with the header block, the 128-byte data blocks, EOT and finally an empty header.
 * sendPacket() pads every block to 128 data bytes, appends a CRC-16 and keeps the padded block so
 * a NAK can resend it. state, fileData and filePath are static, so all instances share them.
 */
package com.melmerix.tank.control;

import android.content.Context;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;
import com.melmerix.tank.app.TankApplication;
import com.melmerix.tank.data.DeviceType;
import com.melmerix.tank.data.GameStatus;
import com.melmerix.tank.services.TankService;
import com.melmerix.tank.util.HexUtil;
import com.melmerix.tank.util.Logger;

import java.io.FileInputStream;
import java.io.InputStream;
import java.util.Timer;
import java.util.TimerTask;

/** YModem Send class
 * @usage 
 * YModemSender ym = new YModemSender(context, deviceId);
 * ym.start(deviceId, new YModemSender.Listener() {
 *     public void onComplete() {
 *     }
 *     
 *     public void onError(int error) {
 *     }
 *     
 *     public void onProgress(double progress) {
 *     }
 *     
 *     public void onReady() {}
 * });
 *
 *
 */
public class YModemSender {

	/**
	 * Last block sent through sendPacket, padded to 131 bytes but stored without CRC; a NAK
	 * resends it and the CRC is computed again.
	 */
	private byte[] lastBlock;
	
	private TankService service;
	private Context context;
	private String deviceId;

	private Listener listener;
	
	private static int state;
	private int sentCount;
	private int blockIndex;
	private float progress;
	
	private static byte[] fileData;
	private int fileLength;
	private String fileName;
	private static String filePath;
	
	// true until the first data block is sent
	private boolean idle; 
	private int lastIndex; // blockIndex at the previous timeout check
	private Timer timer;
	/**
	 * Set by start and cleared on timeout or on the final ACK; public so callers can poll it.
	 */
	public boolean active;

	/**
	 * Transfer phases in the order a successful run passes through them.
	 */
	public static class States {
    	public static int IDLE = 0;
    	public static int PREPARE = 1;
    	public static int SENDING = 2;
    	public static int SEND_END = 3;
    	public static int END_READY = 4;
    	public static int DONE = 5;
    }
	
	public YModemSender(Context context, String deviceId) {
		// The context must be the TankService itself, or this cast throws ClassCastException.
		service = (TankService) context;
		this.context = context;
		this.deviceId = deviceId;
		fileLength = 0;
		fileName = "tank.bin"; 
		filePath = this.context.getFilesDir() + "/" + fileName;
		sentCount = 0;
		blockIndex = 0;
		progress = 0;
		lastBlock = null;
	}
	
	public void start(String deviceId, Listener listener) {
		Logger.logInfo("更新中。。。");
		sentCount = 0;
		blockIndex = 0;
		lastIndex = 0;
		this.deviceId = deviceId;
		idle = true;
		active = true;
		
		this.listener = listener;
		TankApplication.getInstance().gameStatus = GameStatus.GAME_STATUS_UPDATE;
		// readFile calls beginUpload only on success; if reading fails, nothing is sent, idle
		// stays true and the first timer tick reports onError(0).
		readFile();
		scheduleTimeout();
	}
	
	private void scheduleTimeout() {
		if (timer == null) {
			timer = new Timer();
		}
		// First check after 3 s, then every 3 s. The first data block must go out within 3 s of
		// start, and at least one new block must go out in each later period. After the last
		// block, the EOT and empty-header exchange must finish before a tick finds blockIndex
		// unchanged. onError runs on the Timer's own thread.
		timer.schedule(new TimerTask() {
			
			@Override
			public void run() {
				if (idle || blockIndex == lastIndex) {
					Logger.logInfo("" + idle + "sendIndex:" + blockIndex);
					active = false;
					listener.onError(0);
					timer.cancel();
					timer = null;
					return;
				} else {
					lastIndex = blockIndex;
				}
			}
		}, 3000, 3000);
	}
	
	private void beginUpload() {
		Logger.logInfo("mCurUpYmStatus:" + state);
    	state = States.IDLE;
    	service.sendBloodDelayed(deviceId);
	}
	
	private void sendPacket(byte[] packet) {
		// Example: a 44-byte last chunk makes a 47-byte packet, padded with 84 zeros to 131, plus
		// 2 CRC bytes gives 133. Packets of 133 bytes or more are only logged.
		if (packet.length < 133) {
			byte[] ymPkt = packet;
			byte[] data;
			
			int len = 131 - ymPkt.length;
			if (len > 0) {
				byte[] padding = new byte[len];
				for (int i = 0; i < padding.length; i++)
					padding[i] = (byte) 0;
				ymPkt = HexUtil.concat(packet, padding);
			}
			lastBlock = ymPkt;
			byte[] block = new byte[128];
			// The CRC covers only the 128 data bytes after the 3-byte header of SOH, block number
			// and its complement.
			System.arraycopy(ymPkt, 3, block, 0, 128);

			int crc = HexUtil.crc16(block, 128);

			// CRC is appended high byte first.
			byte[] crcBytes = new byte[]{(byte) (crc >> 8), (byte) crc};
			data = HexUtil.concat(ymPkt, crcBytes);
			
			Logger.logInfo("data:" + HexUtil.toHex(data));
			service.sendData(deviceId, data, DeviceType.DEVICE_TYPE_TANK);
		} else {
			Logger.logInfo("send data error");
		}
	}

	private void sendFileHeader() {
		byte[] ym_name = fileName.getBytes();
		byte[] ym_length = null;
		ym_length = String.valueOf(fileLength).getBytes();
		// Block 0 is SOH, number 0 and its complement 0xFF, then the name, NUL, the decimal length
		// and NUL; for a length of 5000 that is 17 bytes before padding.
		byte[] ym_hdr = new byte[]{1, 0, (byte) 0xFF};

		ym_hdr = HexUtil.concat(ym_hdr, ym_name);
		ym_hdr = HexUtil.concat(ym_hdr, new byte[]{0});
		ym_hdr = HexUtil.concat(ym_hdr, ym_length);
		ym_hdr = HexUtil.concat(ym_hdr, new byte[]{0});
		
		Logger.logInfo("length:" + fileLength + " name:" + fileName);
		Logger.logInfo("data:" + HexUtil.toHex(ym_hdr));
		sendPacket(ym_hdr);
	}

	private void sendNextBlock() {
		// Counters advance only in SENDING, so the first call after PREPARE moves blockIndex from
		// 0 to 1 and sends from file offset 0.
		if (state == States.SENDING) {
			sentCount++;
			blockIndex++;
		}
		
		int i = blockIndex - 1;
		int totalLength = fileLength;
		int blockSize = 128;
		int sendPos = 128 * i;
		
		if (sendPos < totalLength) {
			idle = false;
			// The block number is blockIndex cut to one byte, so it wraps after 255; the third
			// byte is its complement.
			byte[] data = new byte[]{1, (byte) blockIndex, (byte) ~blockIndex};
			int chunkLength = 0;
			// Example for a 300-byte file: blocks 1 to 3 start at 0, 128 and 256 and carry 128,
			// 128 and 44 bytes; block 4 would start at 384, so EOT goes out instead.
			if ((sendPos + 128) >= totalLength)
				chunkLength = totalLength - sendPos;
			else
				chunkLength = blockSize;
			byte[] chunk = new byte[chunkLength];
			System.arraycopy(fileData, sendPos, chunk, 0, chunkLength);
			byte[] packet = HexUtil.concat(data, chunk);
			sendPacket(packet);
			// Fraction sent before this block, so the first call reports 0 and the value stays
			// below 1; for 300 bytes it reports 0, 0.427 and 0.853.
			double percent = (float) sendPos / (float) totalLength;
			Logger.logInfo("percent:" + percent + "file_len:" + totalLength + "index:" + blockIndex);
			listener.onProgress(percent);
		} else {
			// An empty file reaches this at once, leaving idle true, so the timer reports an
			// error.
			sendEndOfFile();
		}
	}

	private void sendEndOfFile() {
		state = States.SEND_END;
		
		byte[] data = new byte[]{4};
		// EOT goes out raw, without padding or CRC, and lastBlock keeps its previous value.
		service.sendData(deviceId, data, DeviceType.DEVICE_TYPE_TANK);
	}

	private void sendEmptyHeader() {
		sentCount = 0;
		blockIndex = 0;
		// The all-zero block 0 ends the batch; it also becomes lastBlock.
		sendPacket(new byte[]{1, 0, (byte) 0xFF});
	}

	/**
	 * Each received byte is handled on its own, so several replies in one buffer advance the state
	 * several times; bytes other than C, ACK and NAK are ignored. A successful run is: C gets the
	 * header, ACK moves to PREPARE, C gets block 1, one ACK per block, then EOT, ACK moves to
	 * END_READY, C gets the empty header, and ACK completes.
	 */
	public void onData(byte[] data) {
		int count = data.length;
		Logger.logInfo("" + count + HexUtil.toHex(data));
		for (int i = 0; i < count; ++i) {
			Logger.logInfo("" + data[i] +"mCurUpYmStatus:" + state);
			switch(data[i]) {
			case 'C':
				if (state == States.IDLE) {
					Logger.logInfo("YModemWaiting");
					// State stays IDLE until the receiver ACKs the header.
					sendFileHeader();
				} else if (state == States.PREPARE) {
					Logger.logInfo("YModemSendPrepare");
					state = States.SENDING;
					sendNextBlock();
				} else if (state == States.END_READY) {
					Logger.logInfo("YModemSendEndReadyFinish");
					sendEmptyHeader();
					state = States.DONE;
				}
				break;
			case 6: // ACK
				if (state == States.IDLE) {
					Logger.logInfo("YModemWaiting");
					state = States.PREPARE;
					listener.onReady();
				} else if (state == States.SENDING) {
					Logger.logInfo("YModemSending");
					sendNextBlock();
				} else if (state == States.SEND_END) {
					Logger.logInfo("YModemSendEnd");
					state = States.END_READY;
				} else if (state == States.DONE) {
					Logger.logInfo("success");
					active = false;
					timer.cancel();
					timer = null;
					listener.onComplete();
				}
				break;
			case 21: // NAK
				if (state == States.SEND_END) {
					Logger.logInfo("YModemSendEnd");
					sendEndOfFile();
				}
				else {
					// A NAK in any state other than SEND_END resends the last padded block, or the
					// header if nothing has been sent yet.
					if (lastBlock == null) {
						sendFileHeader();
					} else {
						sendPacket(lastBlock);
					}
				}
				break;
			}
		}
	}
	
	private void readFile() {
		Logger.logInfo("mFilePath = " + filePath);
        InputStream inputStream;
        try {
            inputStream = new FileInputStream(filePath);
            fileLength = inputStream.available();
            // The length comes from available() and the whole file goes into the shared static
            // buffer in one read.
            fileData = new byte[fileLength];
            inputStream.read(fileData);
            inputStream.close();
            beginUpload();
        } catch (Exception e) {
        	ThrowableExtension.printStackTrace(e);
        }
	}
	
	/**
	 * onReady fires after the header is acknowledged, onProgress with a fraction from 0 up to
	 * below 1, onError(0) only from the timeout, and onComplete after the final ACK.
	 */
	public static interface Listener {
		public void onReady();
		public void onProgress(double progress);
		public void onError(int error);
		public void onComplete();
	}
}
