/*
 * Lists the two game modes; CommandBuilder branches on GAME_MODE_SINGLE for attack ids.
 */
package com.melmerix.tank.data;

public enum GameMode {
    GAME_MODE_SINGLE,
    GAME_MODE_TEAM
}
