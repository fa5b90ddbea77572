/*
 * Mutable record of one player in a match, all in public fields: identity, tank, stat limits,
 * per-match counters and badge flags. The constructor calls reset(), so every new Player starts
 * from the same per-match values. Players travel in three forms: a Parcel that carries only name,
 * nameSuffix and group; a positional string array read by fromArray and written by toArray; and a
 * five-entry brief array. clone() gives a shallow copy.
 */
package com.melmerix.tank.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;

import java.util.ArrayList;
import java.util.List;

public class Player implements Parcelable, Cloneable {
	public String uuid = "";
	public String name = "";
	public String nameSuffix = "";
	public String levelList = "";
	public String levelCall = "";
	public int levelPic;
	public int index;
	public String distance = "";
	public String scorePerMon = "";
	public int gameNum;
	public int firstNum;
	public int winGroup;
	public String pic = "";
	public int score;
	public int starLevel;
	
	
	public List<Integer> badgets;
	/**
	 * Starts at -1, unlike the other int fields.
	 */
	public int groupIndex = -1;
    public int gameStatus;
    public int group = 0;
	
    public int isServer;
    public int playerIndex = 0;
    public int honour = 0;

    public int myHonour;
    public String tankName = "";
	public int tankType;
	public String tankId = "";

    public int valueAttack;  // 攻击力上限
    public int valueDefense;
    public int valueSpeed; // 移动速度上限
    public int valueBlood;
    public int myBlood;

    public int killCount;
    public int deathCount;
    public int attackBlood; // 输出伤害
    public int dieBlood; // 承受伤害

    public int shootNum; // 发射子弹数
    public int shootedNum; // 命中子弹数
    
    public int gold = 0;
	public int addGold;
	public int addHonour;
	public int badgeKill2;
	public int badgeKill3;
	public int badgeKillNoDie;
	
	public int badgeTop3;
	public int badgeTop2;
	public int badgeTop1;
	public int badgeTop0;
	
	public int badgePerfect;
	public int badgeLast;
	public int flagScore;
	
	public List<String> skillList = new ArrayList<String>();
    
    public Player() {
        super();
        reset();
    }
    
    /**
     * reset player (begin to new)
     */
    public void reset() {
    	// Only per-match values are reset; identity, tank, gold, honour, score and every stat
    	// limit other than valueBlood keep their values.
    	addGold = 0;
    	addHonour = 0;

        deathCount = killCount = 0;
        attackBlood = dieBlood = 0;
        shootNum = shootedNum = 0;
        // Current and maximum blood both restart at 100, overwriting any valueBlood set earlier by
        // fromArray.
        myBlood = valueBlood = 100;
        
        badgeKill2 = 0;
        badgeKill3 = 0;
        badgeKillNoDie = 0;
        
        badgeTop0 = 0;
        badgeTop1 = 0;
        badgeTop2 = 0;
        badgeTop3 = 0;
        
        badgePerfect = 0;
        badgeLast = 0;
        flagScore = 0;
        
        // The field initializer has already created skillList when the constructor calls reset.
        skillList.clear();
    }
    
	/**
	 * Rebuilds from a fresh Player, so every field except the three parcelled ones holds its
	 * default or reset value.
	 */
	public static final Parcelable.Creator<Player> CREATOR = new Parcelable.Creator<Player>() {
		public Player createFromParcel(Parcel in) {
			return readPlayer(in);
		}
		
		public Player[] newArray(int size) {
			return new Player[size];
		}
		
		public Player readPlayer(Parcel in) {
			Player player = new Player();
			// Read order must match writeToParcel: name, nameSuffix, group.
			player.name = in.readString();
			player.nameSuffix = in.readString();
			player.group = in.readInt();
			return player;
		}
	};

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(name);
		dest.writeString(nameSuffix);
		dest.writeInt(group);
	}
	
	public void fromArray(String[] objs) {
		// Arrays shorter than 17 leave the player unchanged. A non-numeric entry in a numeric slot
		// throws NumberFormatException after earlier fields have already been set. Index order
		// matches toArray.
		if (objs == null || objs.length < 17) return;
		uuid = objs[0];
		name = objs[1];
		nameSuffix = objs[2];
		honour = Integer.valueOf(objs[3]);
		playerIndex = Integer.valueOf(objs[4]);
		group = Integer.valueOf(objs[5]);
		
		isServer = Integer.valueOf(objs[6]);
		tankType = Integer.valueOf(objs[7]);
		tankName = objs[8];
		killCount = Integer.valueOf(objs[9]);
		
		deathCount = Integer.valueOf(objs[10]);
		valueAttack = Integer.valueOf(objs[11]);
		valueDefense = Integer.valueOf(objs[12]);
		valueSpeed = Integer.valueOf(objs[13]);
		
		valueBlood = Integer.valueOf(objs[14]);
		gameStatus = Integer.valueOf(objs[15]);
		tankId = objs[16];
		
		// The optional 18th entry is flagScore; a 17-entry array sets it to 0, clearing any
		// earlier value.
		flagScore = 0;
		if (objs.length > 17) {
			flagScore = Integer.valueOf(objs[17]);
		}
	}
	
	public String[] toArray() {
		// Always 18 entries in fromArray's order, so toArray followed by fromArray restores these
		// fields, flagScore included. tankName goes through String.valueOf, so null becomes the
		// text "null", while null uuid or tankId entries stay null.
		return new String[]{
			uuid, 
			name, 
			nameSuffix, 
			String.valueOf(honour), 
			String.valueOf(playerIndex), 
			String.valueOf(group), 
			String.valueOf(isServer), 
			String.valueOf(tankType), 
			String.valueOf(tankName), 
			String.valueOf(killCount),
			
			String.valueOf(deathCount), 
			String.valueOf(valueAttack), 
			String.valueOf(valueDefense), 
			String.valueOf(valueSpeed), 
			String.valueOf(valueBlood), 
			String.valueOf(gameStatus), 
			tankId,
			String.valueOf(flagScore)
		};
	}
	
	public String[] toBriefArray() {
		// Five entries: playerIndex, killCount, deathCount, group and flagScore.
		return new String[]{
			String.valueOf(playerIndex), 
			String.valueOf(killCount), 
			String.valueOf(deathCount), 
			String.valueOf(group), 
			String.valueOf(flagScore)
		};
	}
	
	@Override
	public Object clone() {
		Object object = null;
		try {
			// Copies field values only, so the copy shares badgets and skillList with the
			// original. Player implements Cloneable, so the catch is not reached; callers cast the
			// result.
			object = super.clone();
		} catch (CloneNotSupportedException e) {
			ThrowableExtension.printStackTrace(e);
		}
		return object;
	}

	@Override
	public String toString() {
		StringBuilder sb = new StringBuilder();
		sb.append("Player{");
		sb.append("uuid='").append(uuid).append('\'');
		// name and nameSuffix print with no separator; attackLife likewise joins killCount and
		// deathCount, and the last entry joins badgeLast with flagScore.
		sb.append(", name='").append(name).append("").append(nameSuffix).append('\'');
		sb.append(", levelList='").append(levelList).append('\'');
		sb.append(", levelCall='").append(levelCall).append('\'');
		sb.append(", levelPic=").append(levelPic);
		sb.append(", index=").append(index);
		sb.append(", distance='").append(distance).append('\'');
		sb.append(", scorePerMon='").append(scorePerMon).append('\'');
		sb.append(", gameNum=").append(gameNum);
		sb.append(", firseNum=").append(firstNum);
		sb.append(", winGroup=").append(winGroup);
		sb.append(", badgets=").append(badgets);
		sb.append(", groupIndex=").append(groupIndex);
		sb.append(", gameStatus=").append(gameStatus);
		sb.append(", group=").append(group);
		sb.append(", isServer=").append(isServer);
		sb.append(", playerIndex=").append(playerIndex);
		sb.append(", myHonour=").append(myHonour);
		sb.append(", tankName='").append(tankName).append('\'');
		sb.append(", tankType=").append(tankType);
		sb.append(", tankID='").append(tankId).append('\'');
		sb.append(", valueAttack=").append(valueAttack);
		sb.append(", valueDefense=").append(valueDefense);
		sb.append(", valueSpeed=").append(valueSpeed);
		sb.append(", valueBlood=").append(valueBlood);
		sb.append(", myBlood=").append(myBlood);
		sb.append(", attackLife=").append(killCount).append("").append(deathCount);
		sb.append(", attackBlood=").append(attackBlood);
		sb.append(", dieBlood=").append(dieBlood);
		sb.append(", shootNum=").append(shootNum);
		sb.append(", shootedNum=").append(shootedNum);
		sb.append(", gold=").append(gold);
		sb.append(", honour=").append(honour);
		sb.append(", addGold=").append(addGold);
		sb.append(", addHonour=").append(addHonour);
		sb.append(", badgeKill2=").append(badgeKill2);
		sb.append(", badgeKill3=").append(badgeKill3);
		sb.append(", badgeKillNoDie=").append(badgeKillNoDie);
		sb.append(", badgeTop3=").append(badgeTop3);
		sb.append(", badgeTop2=").append(badgeTop2);
		sb.append(", badgeTop1=").append(badgeTop1);
		sb.append(", badgeTop0=").append(badgeTop0);
		sb.append(", badgePerfect=").append(badgePerfect);
		sb.append(", badgeLast=").append(badgeLast).append("").append(flagScore);
		sb.append('}');
		return sb.toString();
	}

}
