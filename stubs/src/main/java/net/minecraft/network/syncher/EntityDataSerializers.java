// Stand-in for Minecraft's EntityDataSerializers: only the members this mod calls.
package net.minecraft.network.syncher;

import net.minecraft.core.BlockPos;
import net.minecraft.world.item.ItemStack;

/**
 * Only copying here; the game's serializers also write values to packets.
 */
public final class EntityDataSerializers {
    public static final EntityDataSerializer<Byte> f_135027_ = new EntityDataSerializer<>(v -> v);
    public static final EntityDataSerializer<Integer> f_135028_ = new EntityDataSerializer<>(v -> v);
    public static final EntityDataSerializer<ItemStack> f_135033_ = new EntityDataSerializer<>(ItemStack::m_41777_);
    public static final EntityDataSerializer<Boolean> f_135035_ = new EntityDataSerializer<>(v -> v);
    public static final EntityDataSerializer<BlockPos> f_135038_ = new EntityDataSerializer<>(v -> v);
}
