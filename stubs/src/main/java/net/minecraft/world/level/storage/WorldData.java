// Stand-in for Minecraft's WorldData: the world's saved settings (handed to the level storage when level.dat is written).
package net.minecraft.world.level.storage;

import net.minecraft.nbt.CompoundTag;

public interface WorldData {
    /** The world's values as written into level.dat. */
    CompoundTag save(CompoundTag player);
}
