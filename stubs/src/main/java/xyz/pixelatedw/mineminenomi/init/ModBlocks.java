// Stand-in for mineminenomi's ModBlocks: only the members this mod calls.
package xyz.pixelatedw.mineminenomi.init;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.RegistryObject;
import xyz.pixelatedw.mineminenomi.blocks.FlagBlock;
import xyz.pixelatedw.mineminenomi.blocks.blockentity.FlagBlockEntity;

/** The base mod's blocks this mod uses: the flag, its item and its block entity type. */
public final class ModBlocks {
    public static final DeferredRegister<Block> BLOCKS = DeferredRegister.create(ForgeRegistries.BLOCKS, "mineminenomi");
    public static final DeferredRegister<Item> ITEMS = DeferredRegister.create(ForgeRegistries.ITEMS, "mineminenomi");
    public static final DeferredRegister<BlockEntityType<?>> BLOCK_ENTITIES =
            DeferredRegister.create(new ResourceLocation("minecraft", "block_entity_type"), "mineminenomi");

    public static final RegistryObject<Block> FLAG = BLOCKS.register("flag",
            () -> new FlagBlock(BlockBehaviour.Properties.m_284310_().m_60978_(0.5F).m_60955_().m_60910_()));
    public static final RegistryObject<Item> FLAG_ITEM = ITEMS.register("flag", () -> new BlockItem(FLAG.get(), new Item.Properties()));
    public static final RegistryObject<BlockEntityType<FlagBlockEntity>> FLAG_ENTITY = BLOCK_ENTITIES.register("flag",
            () -> BlockEntityType.Builder.m_155273_(FlagBlockEntity::new, new Block[] {FLAG.get()}).m_58966_(null));

    private ModBlocks() {
    }
}
