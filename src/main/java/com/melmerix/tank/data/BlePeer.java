/*
 * Tracks one remote peer by address: a queue of outgoing packets plus connection flags, counters
 * and a last-activity time used for timeouts. Senders call enqueueMessage; a consumer calls
 * peekMessage for the head and removeLastMessage once done, since peeking leaves the packet
 * queued. The queue methods share this object's monitor, but getMessageQueue hands out the queue
 * itself, so code using it directly is outside that lock.
 */
package com.melmerix.tank.data;

import android.util.SparseArray;

import com.melmerix.tank.model.Player;
import com.melmerix.tank.util.HexUtil;

import java.util.Date;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentLinkedQueue;

public class BlePeer {
	private String peerAddress;
	private SparseArray<DataPacket> peerMessagesOut;
	private Map<Integer,DataPacket> peerMessagesOutMap;
	private ConcurrentLinkedQueue<DataPacket> peerMessageOutQueue;
	public String connectedAs;
	public  int connectType;
	public  int playIndex;
	public  Player player;
	private Date lastActivity;
	
	public  boolean transportTo;
	public  boolean transportFrom;
	public  boolean transport;
	
	/**
	 * Stamped into each packet as its timestamp, so it counts packets rather than time; as an int
	 * it wraps to negative after Integer.MAX_VALUE.
	 */
	private int messageCounter; //counter of outgoing messages
	
	public long sendTag;
	public long receiveTag;
	public long sendCount;
	
	/**
	 * Head packet seen by the latest peekMessage; removeLastMessage removes exactly this one.
	 */
	private DataPacket lastMessage;
	
	
	public BlePeer(String peerAddress) {
		this.peerAddress = peerAddress;
		
		this.peerMessagesOut = new SparseArray<DataPacket>();
		this.peerMessagesOutMap = new ConcurrentHashMap<Integer,DataPacket>();
		this.peerMessageOutQueue = new ConcurrentLinkedQueue<DataPacket>();
		
		this.connectedAs = "";
		this.connectType = 0;
		this.player = null;
		this.playIndex = 0;
		
		
		this.messageCounter = 0;
		this.transportTo = false;
		this.transportFrom = false;
		this.transport = true;
		
		this.sendTag = 0;
		this.receiveTag = 0;
		this.sendCount = 0;
		
		
		// Stamps the creation time so a new peer does not count as timed out before its first
		// activity.
		this.updateActivity();
	}
	
	public void updateActivity() {
		lastActivity = new Date();
	}
	
	public boolean isTimedOut() {
		Date now = new Date();
		long diff = now.getTime() - lastActivity.getTime();
		
		// Strictly more than 4000 ms since the last updateActivity; a gap of exactly 4000 ms still
		// counts as alive.
		if( diff > 4000) {
			return true;
		}
		return false;
	}
	
	public ConcurrentLinkedQueue<DataPacket> getMessageQueue() {
		return this.peerMessageOutQueue;
	}
	
	public synchronized DataPacket peekMessage() {
		//check the message's validate at the same time
		this.lastMessage =  this.peerMessageOutQueue.peek();
		// A head packet with null data is dropped and null is returned even if more packets
		// follow, so the caller must peek again; on an empty queue lastMessage is null and the
		// removal finds nothing.
		if( lastMessage == null || lastMessage.getData() == null) {
			this.removeLastMessage();
			
			return null;
		}
		
		return this.lastMessage;
	}
	
	public synchronized void removeMessage(DataPacket message) {
		if( this.peerMessageOutQueue.contains(message)) {
			this.peerMessageOutQueue.remove(message);
		}
		
	}
	
	public synchronized void removeLastMessage() {
		this.removeMessage(this.lastMessage);
	}
	
	public synchronized String enqueueMessage(byte[] data) {
		DataPacket dataPacket = new DataPacket();
		// Uses the counter before incrementing, so the first packet gets 0 and the next 1.
		dataPacket.setTimestamp( messageCounter );
		dataPacket.setData(data);
		
		this.peerMessageOutQueue.add(dataPacket);
		
		this.messageCounter++;
		
		return HexUtil.toHex(dataPacket.getData());
	}
	
	public synchronized String enqueueMessage(byte[] data, int index) {
		DataPacket dataPacket = new DataPacket();
		dataPacket.setTimestamp( messageCounter );
		dataPacket.setData(data);
		dataPacket.setIndex(index);
		
		this.peerMessageOutQueue.add(dataPacket);
		
		this.messageCounter++;
		
		return HexUtil.toHex(dataPacket.getData());
	}
	

	@Override
	public String toString() {
		return "BlePeer{" +
				"peerAddress='" + peerAddress + '\'' +
				", peerMessagesOut=" + peerMessagesOut +
				", peerMessagesOutMap=" + peerMessagesOutMap +
				", peerMessageOutQueue=" + peerMessageOutQueue +
				", ConnectedAs='" + connectedAs + '\'' +
				", connectType=" + connectType +
				", PlayIndex=" + playIndex +
				", player=" + player +
				", lastActivity=" + lastActivity +
				", TransportTo=" + transportTo +
				", TransportFrom=" + transportFrom +
				", transPort=" + transport +
				", MaxMessageCounter=" + messageCounter +
				", sendTag=" + sendTag +
				", receiveTag=" + receiveTag +
				", sendCount=" + sendCount +
				", lastMessage=" + lastMessage +
				'}';
	}
}
