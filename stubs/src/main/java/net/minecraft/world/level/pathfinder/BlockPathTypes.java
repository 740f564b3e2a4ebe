// Stand-in for Minecraft's BlockPathTypes: only the members this mod calls.
package net.minecraft.world.level.pathfinder;

public enum BlockPathTypes { BLOCKED, OPEN, WALKABLE, TRAPDOOR, FENCE, DOOR_OPEN, DOOR_WOOD_CLOSED, WATER, LAVA, DANGER_FIRE, DAMAGE_FIRE }
