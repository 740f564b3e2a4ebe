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

/** The base mod's blocks this mod uses: the flag (with its item and block entity type), the spawner, and blocks it names by id. */
public final class ModBlocks {
    public static final DeferredRegister<Block> BLOCKS = DeferredRegister.create(ForgeRegistries.BLOCKS, "mineminenomi");
    public static final DeferredRegister<Item> ITEMS = DeferredRegister.create(ForgeRegistries.ITEMS, "mineminenomi");
    public static final DeferredRegister<BlockEntityType<?>> BLOCK_ENTITIES =
            DeferredRegister.create(new ResourceLocation("minecraft", "block_entity_type"), "mineminenomi");

    public static final RegistryObject<Block> FLAG = BLOCKS.register("flag",
            () -> new FlagBlock(BlockBehaviour.Properties.m_284310_().m_60978_(0.5F).m_60955_().m_60910_()));
    /** The base mod's spawner, named by id in structures (plain here: it keeps no data and spawns nothing). */
    public static final RegistryObject<Block> CUSTOM_SPAWNER = BLOCKS.register("custom_spawner",
            () -> new Block(BlockBehaviour.Properties.m_284310_().m_60978_(5.0F)));

    static {
        // Blocks the mod names by id: the sky islands' ground, the dials and the deepslate Kairoseki ore (plain, each with its item).
        for (String name : new String[] {"sky_block", "impact_dial", "flame_dial", "deepslate_kairoseki_ore"}) {
            RegistryObject<Block> block = BLOCKS.register(name, () -> new Block(BlockBehaviour.Properties.m_284310_().m_60978_(1.0F)));
            ITEMS.register(name, () -> new BlockItem(block.get(), new Item.Properties()));
        }
    }

    public static final RegistryObject<Item> FLAG_ITEM = ITEMS.register("flag", () -> new BlockItem(FLAG.get(), new Item.Properties()));
    public static final RegistryObject<BlockEntityType<FlagBlockEntity>> FLAG_ENTITY = BLOCK_ENTITIES.register("flag",
            () -> BlockEntityType.Builder.m_155273_(FlagBlockEntity::new, new Block[] {FLAG.get()}).m_58966_(null));

    private ModBlocks() {
    }
}
