// Stand-in for Minecraft's JigsawJunction: where a jigsaw piece joins another (kept as it is handed on).
package net.minecraft.world.level.levelgen.structure.pools;

public record JigsawJunction(int sourceX, int sourceGroundY, int sourceZ, int deltaY, StructureTemplatePool.Projection destProjection) {}
