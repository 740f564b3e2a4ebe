// Replacement for akumalib's CreatureReaction, written from this mod's calls.
package com.garrezo.akumalib.api.entities.creatures;

/** What a catchable creature does when a player comes near. */
public enum CreatureReaction { TAKE_OFF, FLEE, ATTACK }
