// Stand-in for Minecraft's BuiltInRegistries: only the registries this mod reads; vanilla blocks, items and entity types taken in on read, the rest filled by whoever registers.
package net.minecraft.core.registries;

import java.util.LinkedHashMap;
import java.util.Map;
import net.minecraft.core.Registry;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.Items;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.entity.BlockEntityType;

public final class BuiltInRegistries {
    private BuiltInRegistries() {}
    private static Map<ResourceLocation, Block> blocks;
    public static final Registry<Block> f_256975_ = new Registry<Block>(Registries.f_256747_, BuiltInRegistries::vanillaBlocks).defaulted(new ResourceLocation("minecraft", "air"));
    public static final Registry<Item> f_257033_ = new Registry<Item>(Registries.f_256913_, () -> Items.VANILLA).defaulted(new ResourceLocation("minecraft", "air"));
    public static final Registry<EntityType<?>> f_256780_ = new Registry<>(Registries.f_256939_, () -> EntityType.VANILLA);
    public static final Registry<BlockEntityType<?>> f_257049_ = new Registry<>(Registries.f_256922_);

    // Blocks.BY_NAME is set once every vanilla block is built.
    private static Map<ResourceLocation, Block> vanillaBlocks() {
        if (blocks == null && Blocks.BY_NAME != null) {
            Map<ResourceLocation, Block> all = new LinkedHashMap<>();
            Blocks.BY_NAME.forEach((name, block) -> all.put(new ResourceLocation("minecraft", name), block));
            blocks = all;
        }
        return blocks;
    }
}
