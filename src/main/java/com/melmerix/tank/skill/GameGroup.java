package com.melmerix.tank.skill;

/**
 * Whether the players of a room are split into groups: none (every player for himself) or two
 * teams.
 */
public enum GameGroup {
    GAME_GROUP_NONE,
    GAME_GROUP_TWO
}
