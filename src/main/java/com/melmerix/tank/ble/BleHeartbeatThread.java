/*
 * Drains each peer's outgoing message queue on its own thread and sends every message over BLE in
 * chunks of at most 20 bytes. Each pass visits every connected peer: the head message is peeked,
 * sent by the method for the peer's role, then removed, so a message leaves the queue only after
 * its send attempt. Tank and "upan" peers get raw chunks through BleGattManager.write. Host peers
 * get GATT notifications and client peers get advertiser data, both ending with the bytes
 * 'E','O','T'. The loop runs until stopWriting; the state starts null, so it also runs before
 * startWriting is called.
 */
package com.melmerix.tank.ble;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;
import com.melmerix.tank.data.BlePeer;
import com.melmerix.tank.data.DataPacket;
import com.melmerix.tank.data.WriteState;
import com.melmerix.tank.util.HexUtil;
import com.melmerix.tank.util.Logger;

import java.util.Map;
import java.util.UUID;

public class BleHeartbeatThread extends Thread {
	ConnectionListener listener;
	/**
	 * Sets the send pace: each message ends with a pause of 1000/sendRate ms, so the rate must not
	 * be 0. A rate of 10, for example, gives 100 ms.
	 */
	private int sendRate;
	/**
	 * volatile so that a stopWriting call from another thread is seen by the loop in run.
	 */
	private volatile WriteState writeState;
	private BleGattManager gattManager;
	/**
	 * The map passed in by the caller, held directly, so peers added or removed elsewhere show up
	 * here and in the containsKey checks.
	 */
	private Map<String, BlePeer> peerMap;
	/**
	 * Needed only for client peers; it must be set through setAdvertiser before a client peer has
	 * messages.
	 */
	private BleAdvertiser advertiser;
	
	public BleHeartbeatThread(BleGattManager bleGattListener, Map<String, BlePeer> connectedDevices, ConnectionListener listener, int rate) {
		gattManager = bleGattListener;
		peerMap = connectedDevices;
		this.listener = listener; 
		sendRate = rate;
		advertiser = null; //for slaver
	}
	
	public void setAdvertiser(BleAdvertiser advertiser) {
		this.advertiser = advertiser;
	}
	public void startWriting(){
		writeState = WriteState.WRITTING_START;
	}
	
	public void stopWriting(){
		writeState = WriteState.WRITTING_STOP;
	}
	
	@Override
	public void run() {
		while(writeState != WriteState.WRITTING_STOP) {
			processPeers();
		}
	}
	
	private void processPeers() {
		
		for(Map.Entry<String, BlePeer> entry: peerMap.entrySet()) {
			String address = entry.getKey();
			BlePeer peer = entry.getValue();
			
			// skip peers whose connection is lost
			if(peer.connectType == 1) {
				continue;
			}
			
			try {
				if(!peer.getMessageQueue().isEmpty()) {
					// Peeked rather than taken, so the message stays at the head until its send
					// attempt is done.
					DataPacket msg = peer.peekMessage();
					if(msg == null) {
						Logger.logInfo("msg is null");
						// A null head is skipped without removal and is checked again on the next
						// pass.
						continue;
					}
					
					if(peer.connectedAs.equals("tank")) {
						sendToTank(address, msg.getData());
					} else if(peer.connectedAs.equals("server")) {
						sendToHost(address, msg.getData());
					} else if(peer.connectedAs.equals("client")) {
						sendToClient(address, msg.getData());
					} else if(peer.connectedAs.equals("upan")) {
						sendToTank(address, msg.getData());
					} else {
						// For an unknown role nothing is sent, but the message is still removed
						// below.
						Logger.logInfo("this device not in peer map, maybe offline");
					}
					
					peer.removeMessage(msg);
					Logger.logInfo("mes size:" + peer.getMessageQueue().size());
				} else {
					// A short pause per idle peer keeps an empty queue from making the loop spin.
					sleep(5);
				}
			} catch (InterruptedException e) {
				ThrowableExtension.printStackTrace(e);
			}
		}
	}
	

	private void sendToTank(String address, byte[] msg) {
		
		if(!peerMap.containsKey(address)) {
			Logger.logInfo("tank is offline");
			return;
		}
		
	    if(msg.length <= 0) {
	        return;
	    }
	    int totalLen = msg.length;
	    Logger.logInfo("data:" + HexUtil.toHex(msg) + "length:" + totalLen);
	    byte[] data = null;
	    int index = 0;
	    
	    // Each pass sends the next chunk, and the last chunk always exits through break. For
	    // example, 45 bytes go out as 20, 20 and 5; 40 bytes go out as 20 and 20, since a
	    // remaining 20 is not more than 20.
	    while(index <= totalLen) {
	        int len = totalLen - index;
	        
	        try {
    	        if(len > 20) {
    	            data = new byte[20];
    	            System.arraycopy(msg, index, data, 0, 20);
    	            gattManager.write(address, data);
    	            // 20 ms between chunks of one message, and the longer 1000/sendRate pause
    	            // after the last one.
    	            sleep(20);
    	            index += 20;
    	        } else {
    	            data = new byte[len];
    	            System.arraycopy(msg, index, data, 0, len);
    	            gattManager.write(address, data);
    	            sleep(1000/sendRate);
    	            break;
    	        }
		    } catch (InterruptedException e) {
		    	// An interrupted sleep drops the chunks not yet sent, and the caller still removes
		    	// the message.
		    	ThrowableExtension.printStackTrace(e);
		    	break;
		    }
	    }
	}
	
	private void sendToHost(String address, byte[] msg) {
		
		if(!peerMap.containsKey(address)) {
			Logger.logInfo("offline with host");
			return;
		}
		
	    if(msg.length <= 0) {
	        return;
	    }
	    int totalLen = msg.length;
	    
	    Logger.logInfo("address:" + address + " data:" + HexUtil.toHex(msg) + " length:" + totalLen);
	    byte[] data = null;
	    // Terminator marking where a message ends, since the receiver gets it in pieces.
	    byte[] endSign = {(byte)'E', (byte)'O', (byte)'T'};
	    int index = 0;
	    
	    while(index <= totalLen) {
	        int len = totalLen - index;
	        try {
                // Up to 17 remaining bytes leave room for the 3-byte terminator in one 20-byte
                // chunk. For example, 37 bytes go out as 20, then 17 plus EOT; 38 bytes go out as
                // 20, then 18, then EOT alone.
                if(len <= 17) {
                    data = new byte[len + endSign.length];
                    System.arraycopy(msg, index, data, 0, len);
                    //append end sign at the end of the data
                    System.arraycopy(endSign, 0, data, len, endSign.length);
                    Logger.logInfo("data:" + HexUtil.toHex(data));
                    gattManager.sendNotify(address, data);
                    sleep(1000/sendRate);
                    break;
                } else if (len > 17 && len <=20) {
                    data = new byte[len];
                    System.arraycopy(msg, index, data, 0, len);
                    Logger.logInfo("data:" + HexUtil.toHex(data));
                    gattManager.sendNotify(address, data);
                    sleep(1000/sendRate);
                    Logger.logInfo("data:" + HexUtil.toHex(data));
                    gattManager.sendNotify(address, endSign);
                    sleep(1000/sendRate);
                    break; //send end sign
                } else {
                    data = new byte[20];
                    System.arraycopy(msg, index, data, 0, 20);
                    Logger.logInfo("data:" + HexUtil.toHex(data));
                    gattManager.sendNotify(address, data);
                    sleep(1000/sendRate);
                    index += 20;
                }
            } catch (InterruptedException e) {
            	ThrowableExtension.printStackTrace(e);
            	break;
            }
	    }
	}
	
	private void sendToClient(String address, byte[] msg) {
		if(!peerMap.containsKey(address)) {
			Logger.logInfo("offline with slaver");
			return;
		}
		
	    if(msg.length <= 0) {
	        return;
	    }
	    int totalLen = msg.length;
	    byte[] data = null;
	    byte[] endSign = {(byte)'E', (byte)'O', (byte)'T'};
	    int index = 0;
	    
	    while(index <= totalLen) {
	        int len = totalLen - index;
	        try {
                // Here only up to 16 remaining bytes share a chunk with the terminator; 17 to 20
                // go out alone, followed by EOT. For example, 16 bytes become one 19-byte chunk.
                if(len < 17) {
                    data = new byte[len + endSign.length];
                    System.arraycopy(msg, index, data, 0, len);
                    //append end sign at the end of the data
                    System.arraycopy(endSign, 0, data, len, endSign.length);
                    Logger.logInfo("data:" + HexUtil.toHex(data));
                    // All client data goes out on the DATA_NOTIFY_UUID characteristic through the
                    // advertiser.
                    advertiser.sendData(address, UUID.fromString(BleMessenger.DATA_NOTIFY_UUID), data);
                    sleep(1000/sendRate);
                    break;
                } else if (len >=17 && len <= 20) {
                    data = new byte[len];
                    System.arraycopy(msg, index, data, 0, len);
                    Logger.logInfo("data:" + HexUtil.toHex(data));
                    advertiser.sendData(address, UUID.fromString(BleMessenger.DATA_NOTIFY_UUID), data);
                    sleep(1000/sendRate);
                    Logger.logInfo("data:" + HexUtil.toHex(data));
                    advertiser.sendData(address, UUID.fromString(BleMessenger.DATA_NOTIFY_UUID), endSign);
                    sleep(1000/sendRate);
                    break; //send end sign
                } else {
                    data = new byte[20];
                    System.arraycopy(msg, index, data, 0, 20);
                    Logger.logInfo("data:" + HexUtil.toHex(data));
                    advertiser.sendData(address, UUID.fromString(BleMessenger.DATA_NOTIFY_UUID), data);
                    sleep(1000/sendRate);
                    index += 20;
                }
            } catch (InterruptedException e) {
            	ThrowableExtension.printStackTrace(e);
            	break;
            }
	    }
	}
}
