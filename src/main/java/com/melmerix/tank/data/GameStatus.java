/*
 * Lists ten game states, declared from GAME_STATUS_NONE through GAME_STATUS_UPANDATEB, fixing
 * their ordinals.
 */
package com.melmerix.tank.data;

public enum GameStatus {
    GAME_STATUS_NONE,
    GAME_STATUS_IDLE,
    GAME_STATUS_SETTING,
    GAME_STATUS_PLAY,
    GAME_STATUS_DIE,
    GAME_STATUS_OVER,
    GAME_STATUS_EXIT,
    GAME_STATUS_UPDATE,
    GAME_STATUS_UPANDATEA,
    GAME_STATUS_UPANDATEB
}
