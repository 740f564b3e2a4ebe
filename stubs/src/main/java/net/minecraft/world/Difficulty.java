// Stand-in for Minecraft's Difficulty: only the members this mod calls.
package net.minecraft.world;

public enum Difficulty { PEACEFUL, EASY, NORMAL, HARD }
