// Stand-in for Minecraft's Blocks: the vanilla blocks this mod names (fields it does not name in context keep their field name as id).
package net.minecraft.world.level.block;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;
import net.minecraft.world.level.block.state.BlockBehaviour.Properties;
import net.minecraft.world.level.block.state.properties.BlockSetType;
import net.minecraft.world.level.block.state.properties.WoodType;
import net.minecraft.world.level.material.Fluids;

public class Blocks {
    /** Every vanilla block here by its path in the minecraft namespace, for the block registry to take in. */
    public static final Map<String, Block> BY_NAME;
    private static final Map<String, Block> ALL = new LinkedHashMap<>();
    public static final Block f_49990_ = reg("water", new LiquidBlock(() -> Fluids.f_76193_, Properties.m_284310_().m_60910_().m_280170_().m_60978_(100.0F)));
    public static final Block f_49991_ = reg("lava", new LiquidBlock(() -> Fluids.f_76195_, Properties.m_284310_().m_60910_().m_280170_().m_60978_(100.0F)));
    public static final Block f_49992_ = reg("sand", new FallingBlock(Properties.m_284310_().m_60978_(0.5F)));
    public static final Block f_49993_ = reg("red_sand", new FallingBlock(Properties.m_284310_().m_60978_(0.5F)));
    public static final Block f_49994_ = reg("gravel", new FallingBlock(Properties.m_284310_().m_60978_(0.6F)));
    /**
     * The game's gold ore has hardness 3.0; here it is 1.5, as are the iron, diamond and copper
     * ores below, so they break faster than the game's, and the loop at the end, which skips names
     * already taken, does not raise them.
     */
    public static final Block f_49995_ = reg("gold_ore", new Block(Properties.m_284310_().m_60978_(1.5F).m_60999_()));
    public static final Block f_49996_ = reg("iron_ore", new Block(Properties.m_284310_().m_60978_(1.5F).m_60999_()));
    public static final Block f_49999_ = reg("oak_log", log());
    public static final Block f_50000_ = reg("spruce_log", log());
    public static final Block f_50001_ = reg("birch_log", log());
    public static final Block f_50003_ = reg("acacia_log", log());
    public static final Block f_50004_ = reg("dark_oak_log", log());
    public static final Block f_50005_ = reg("stripped_spruce_log", log());
    public static final Block f_50008_ = reg("stripped_acacia_log", log());
    public static final Block f_50015_ = reg("stripped_oak_wood", log());
    public static final Block f_50016_ = reg("air", new AirBlock(Properties.m_284310_().air()));
    public static final Block f_50028_ = reg("white_bed", new BedBlock(Properties.m_284310_().m_60978_(0.2F).m_60955_()));
    /**
     * A plain Block here, where the game uses its own plant class for grass, so none of that
     * class's placement or bonemeal behaviour applies; fern, ice, frosted ice and the sapling
     * below are plain blocks in the same way.
     */
    public static final Block f_50034_ = reg("grass", new Block(Properties.m_284310_().m_60910_().m_60966_().m_280170_()));
    public static final Block f_50035_ = reg("fern", new Block(Properties.m_284310_().m_60910_().m_60966_().m_280170_()));
    public static final Block f_50041_ = reg("white_wool", new Block(Properties.m_284310_().m_60978_(0.8F).m_278183_()));
    public static final Block f_50050_ = reg("oak_leaves", leaves());
    public static final Block f_50051_ = reg("spruce_leaves", leaves());
    public static final Block f_50052_ = reg("birch_leaves", leaves());
    public static final Block f_50058_ = reg("glass", new Block(Properties.m_284310_().m_60978_(0.3F).m_60955_()));
    public static final Block f_50062_ = reg("sandstone", new Block(Properties.m_284310_().m_60978_(0.8F).m_60999_()));
    public static final Block f_50063_ = reg("f_50063", new Block(Properties.m_284310_().m_60978_(1.5F)));
    public static final Block f_50064_ = reg("f_50064", new Block(Properties.m_284310_().m_60978_(1.5F)));
    public static final Block f_50069_ = reg("stone", new Block(Properties.m_284310_().m_60913_(1.5F, 6.0F).m_60999_()));
    public static final Block f_50074_ = reg("f_50074", new Block(Properties.m_284310_().m_60978_(1.5F)));
    public static final Block f_50076_ = reg("f_50076", new Block(Properties.m_284310_().m_60978_(1.5F)));
    public static final Block f_50078_ = reg("bookshelf", new Block(Properties.m_284310_().m_60978_(1.5F)));
    public static final Block f_50079_ = reg("f_50079", new Block(Properties.m_284310_().m_60978_(1.5F)));
    public static final Block f_50080_ = reg("obsidian", new Block(Properties.m_284310_().m_60913_(50.0F, 1200.0F).m_60999_()));
    public static final Block f_50081_ = reg("torch", new TorchBlock(Properties.m_284310_().m_60910_().m_60966_().m_60953_(s -> 14)));
    public static final Block f_50087_ = reg("chest", new ChestBlock(Properties.m_284310_().m_60978_(2.5F)));
    public static final Block f_50089_ = reg("diamond_ore", new Block(Properties.m_284310_().m_60978_(1.5F).m_60999_()));
    public static final Block f_50092_ = reg("wheat", new CropBlock(Properties.m_284310_().m_60910_().m_60977_().m_60966_()));
    public static final Block f_50093_ = reg("farmland", new FarmBlock(Properties.m_284310_().m_60978_(0.6F).m_60977_()));
    public static final Block f_50095_ = reg("oak_sign", new StandingSignBlock(Properties.m_284310_().m_60910_().m_60978_(1.0F), WoodType.OAK));
    public static final Block f_50110_ = reg("f_50110", new Block(Properties.m_284310_().m_60978_(1.5F)));
    public static final Block f_50112_ = reg("poppy", new BushBlock(Properties.m_284310_().m_60910_().m_60966_())); // a flower: it gives way as plants do
    public static final Block f_50125_ = reg("snow", new Block(Properties.m_284310_().m_60910_().m_60966_().m_280170_())); // the callers name it snow
    public static final Block f_50126_ = reg("ice", new Block(Properties.m_284310_().m_60978_(0.5F).m_60977_()));
    public static final Block f_50154_ = reg("oak_door", new DoorBlock(Properties.m_284310_().m_60978_(3.0F).m_60955_(), BlockSetType.OAK));
    public static final Block f_50155_ = reg("ladder", new LadderBlock(Properties.m_284310_().m_60978_(0.4F).m_60955_()));
    public static final Block f_50157_ = reg("f_50157", new Block(Properties.m_284310_().m_60978_(1.5F)));
    public static final Block f_50180_ = reg("f_50180", new Block(Properties.m_284310_().m_60978_(1.5F)));
    public static final Block f_50181_ = reg("f_50181", new Block(Properties.m_284310_().m_60978_(1.5F)));
    public static final Block f_50182_ = reg("f_50182", new Block(Properties.m_284310_().m_60978_(1.5F)));
    public static final Block f_50185_ = reg("glass_pane", new IronBarsBlock(Properties.m_284310_().m_60978_(0.3F).m_60955_()));
    public static final Block f_50194_ = reg("f_50194", new StairBlock(() -> Blocks.f_50069_.m_49966_(), Properties.m_284310_().m_60978_(1.5F)));
    public static final Block f_50195_ = reg("f_50195", new Block(Properties.m_284310_().m_60978_(1.5F)));
    public static final Block f_50217_ = reg("oak_trapdoor", new TrapDoorBlock(Properties.m_284310_().m_60978_(3.0F).m_60955_(), BlockSetType.OAK));
    public static final Block f_50222_ = reg("f_50222", new Block(Properties.m_284310_().m_60978_(1.5F)));
    public static final Block f_50225_ = reg("f_50225", new Block(Properties.m_284310_().m_60978_(1.5F)));
    public static final Block f_50232_ = reg("f_50232", new FlowerPotBlock(() -> Blocks.f_50276_, () -> Blocks.f_50112_, Properties.m_284310_().m_60978_(1.5F))); // the callers take a flower out of it, leaving f_50276_
    public static final Block f_50256_ = reg("cauldron", new AbstractCauldronBlock(Properties.m_284310_().m_60978_(2.0F)) {}); // the callers fill it into f_152476_
    public static final Block f_50269_ = reg("oak_stairs", new StairBlock(() -> Blocks.f_50705_.m_49966_(), Properties.m_284310_().m_60913_(2.0F, 3.0F)));
    public static final Block f_50274_ = reg("f_50274", new Block(Properties.m_284310_().m_60978_(1.5F)));
    public static final Block f_50276_ = reg("f_50276", new Block(Properties.m_284310_().m_60978_(1.5F)));
    /**
     * Quartz pillar has hardness 0.8 in the game, 1.5 here.
     */
    public static final Block f_50283_ = reg("quartz_pillar", new Block(Properties.m_284310_().m_60978_(1.5F)));
    public static final Block f_50288_ = reg("f_50288", new Block(Properties.m_284310_().m_60978_(1.5F)));
    public static final Block f_50291_ = reg("f_50291", new Block(Properties.m_284310_().m_60978_(1.5F)));
    public static final Block f_50301_ = reg("f_50301", new Block(Properties.m_284310_().m_60978_(1.5F)));
    public static final Block f_50352_ = reg("f_50352", new Block(Properties.m_284310_().m_60978_(1.5F)));
    public static final Block f_50357_ = reg("tall_grass", new DoublePlantBlock(Properties.m_284310_().m_60910_().m_60966_().m_280170_()));
    public static final Block f_50359_ = reg("large_fern", new DoublePlantBlock(Properties.m_284310_().m_60910_().m_60966_().m_280170_()));
    public static final Block f_50372_ = reg("f_50372", new StairBlock(() -> Blocks.f_50069_.m_49966_(), Properties.m_284310_().m_60978_(1.5F)));
    public static final Block f_50373_ = reg("f_50373", new Block(Properties.m_284310_().m_60978_(1.5F)));
    public static final Block f_50386_ = reg("f_50386", new Block(Properties.m_284310_().m_60978_(1.5F)));
    public static final Block f_50387_ = reg("f_50387", new Block(Properties.m_284310_().m_60978_(1.5F)));
    public static final Block f_50390_ = reg("f_50390", new WallBannerBlock(Properties.m_284310_().m_60978_(1.0F).m_60910_()));
    public static final Block f_50392_ = reg("f_50392", new WallBannerBlock(Properties.m_284310_().m_60978_(1.0F).m_60910_()));
    public static final Block f_50399_ = reg("f_50399", new SlabBlock(Properties.m_284310_().m_60978_(1.5F)));
    public static final Block f_50402_ = reg("f_50402", new SlabBlock(Properties.m_284310_().m_60978_(1.5F)));
    public static final Block f_50403_ = reg("f_50403", new Block(Properties.m_284310_().m_60978_(1.5F)));
    public static final Block f_50409_ = reg("f_50409", new Block(Properties.m_284310_().m_60978_(1.5F)));
    public static final Block f_50410_ = reg("f_50410", new SlabBlock(Properties.m_284310_().m_60978_(1.5F)));
    public static final Block f_50430_ = reg("f_50430", new WallBannerBlock(Properties.m_284310_().m_60978_(1.0F).m_60910_()));
    public static final Block f_50434_ = reg("f_50434", new WallBannerBlock(Properties.m_284310_().m_60978_(1.0F).m_60910_()));
    public static final Block f_50439_ = reg("f_50439", new WallBannerBlock(Properties.m_284310_().m_60978_(1.0F).m_60910_()));
    public static final Block f_50440_ = reg("grass_block", new SpreadingSnowyDirtBlock(Properties.m_284310_().m_60978_(0.6F).m_60977_()) {});
    public static final Block f_50449_ = reg("frosted_ice", new Block(Properties.m_284310_().m_60978_(0.5F).m_60977_()));
    public static final Block f_50450_ = reg("f_50450", new Block(Properties.m_284310_().m_60978_(1.5F)));
    public static final Block f_50470_ = reg("f_50470", new Block(Properties.m_284310_().m_60978_(1.5F)));
    public static final Block f_50471_ = reg("f_50471", new Block(Properties.m_284310_().m_60978_(1.5F)));
    public static final Block f_50479_ = reg("oak_fence", new FenceBlock(Properties.m_284310_().m_60913_(2.0F, 3.0F)));
    public static final Block f_50482_ = reg("f_50482", new Block(Properties.m_284310_().m_60978_(1.5F)));
    /**
     * The game's spruce door uses the spruce block set type, with its own sounds; here it takes
     * the oak one.
     */
    public static final Block f_50484_ = reg("spruce_door", new DoorBlock(Properties.m_284310_().m_60978_(3.0F).m_60955_(), BlockSetType.OAK));
    public static final Block f_50493_ = reg("dirt", new Block(Properties.m_284310_().m_60978_(0.5F)));
    public static final Block f_50546_ = reg("f_50546", new Block(Properties.m_284310_().m_60978_(1.5F)));
    public static final Block f_50575_ = reg("f_50575", inWater()); // the callers name it kelp
    public static final Block f_50599_ = reg("f_50599", new Block(Properties.m_284310_().m_60978_(1.5F)));
    public static final Block f_50613_ = reg("f_50613", new Block(Properties.m_284310_().m_60978_(1.5F)));
    public static final Block f_50618_ = reg("f_50618", new Block(Properties.m_284310_().m_60978_(1.5F)));
    public static final Block f_50628_ = reg("f_50628", inWater()); // the callers name it a bubble column
    public static final Block f_50636_ = reg("f_50636", new StairBlock(() -> Blocks.f_50069_.m_49966_(), Properties.m_284310_().m_60978_(1.5F)));
    public static final Block f_50649_ = reg("f_50649", new SlabBlock(Properties.m_284310_().m_60978_(1.5F)));
    public static final Block f_50652_ = reg("cobblestone", new Block(Properties.m_284310_().m_60913_(2.0F, 6.0F).m_60999_()));
    public static final Block f_50677_ = reg("structure_block", new Block(Properties.m_284310_().m_60978_(1.5F)));
    public static final Block f_50678_ = reg("jigsaw", new Block(Properties.m_284310_().m_60978_(1.5F)));
    public static final Block f_50680_ = reg("bell", new BellBlock(Properties.m_284310_().m_60978_(5.0F)));
    /**
     * No light level is set here, while the game's lantern gives off light level 15.
     */
    public static final Block f_50681_ = reg("lantern", new LanternBlock(Properties.m_284310_().m_60978_(3.5F).m_60955_()));
    public static final Block f_50683_ = reg("f_50683", new Block(Properties.m_284310_().m_60978_(1.5F)));
    public static final Block f_50705_ = reg("oak_planks", new Block(Properties.m_284310_().m_60913_(2.0F, 3.0F).m_278183_()));
    public static final Block f_50717_ = reg("f_50717", new Block(Properties.m_284310_().m_60978_(1.5F)));
    public static final Block f_50730_ = reg("f_50730", new Block(Properties.m_284310_().m_60978_(1.5F)));
    public static final Block f_50741_ = reg("f_50741", new Block(Properties.m_284310_().m_60978_(1.5F)));
    public static final Block f_50746_ = reg("oak_sapling", new Block(Properties.m_284310_().m_60910_().m_60977_().m_60966_()));
    public static final Block f_152467_ = reg("f_152467", new Block(Properties.m_284310_().m_60978_(1.5F)));
    public static final Block f_152468_ = reg("f_152468", new Block(Properties.m_284310_().m_60978_(1.5F)));
    public static final Block f_152474_ = reg("f_152474", new Block(Properties.m_284310_().m_60978_(1.5F)));
    public static final Block f_152476_ = reg("water_cauldron", new AbstractCauldronBlock(Properties.m_284310_().m_60978_(2.0F)) {});
    public static final Block f_152479_ = reg("f_152479", new Block(Properties.m_284310_().m_60978_(1.5F)));
    public static final Block f_152481_ = reg("dirt_path", new DirtPathBlock(Properties.m_284310_().m_60978_(0.65F)));
    public static final Block f_152496_ = reg("tuff", new Block(Properties.m_284310_().m_60978_(1.5F)));
    /**
     * Calcite breaks at 0.75 in the game and deepslate at 3.0 with resistance 6.0; both use 1.5
     * here.
     */
    public static final Block f_152497_ = reg("calcite", new Block(Properties.m_284310_().m_60978_(1.5F)));
    public static final Block f_152505_ = reg("copper_ore", new Block(Properties.m_284310_().m_60978_(1.5F).m_60999_()));
    public static final Block f_152549_ = reg("f_152549", new Block(Properties.m_284310_().m_60978_(1.5F)));
    public static final Block f_152550_ = reg("deepslate", new Block(Properties.m_284310_().m_60978_(1.5F)));
    public static final Block f_152597_ = reg("f_152597", new Block(Properties.m_284310_().m_60978_(1.5F)));
    public static final Block f_271197_ = reg("f_271197", new Block(Properties.m_284310_().m_60978_(1.5F)));
    static { // the ores the mining table and the ores tag name by id, in stone and in deepslate
        // Coal, redstone and lapis ore come only from this loop, at the game's 3.0; the four stone
        // ores named above keep their 1.5, and every deepslate ore gets the game's 4.5.
        for (String ore : new String[] {"coal", "iron", "copper", "gold", "redstone", "lapis", "diamond"}) {
            if (!ALL.containsKey(ore + "_ore")) reg(ore + "_ore", new Block(Properties.m_284310_().m_60978_(3.0F).m_60999_()));
            reg("deepslate_" + ore + "_ore", new Block(Properties.m_284310_().m_60978_(4.5F).m_60999_()));
        }
        reg("nether_quartz_ore", new Block(Properties.m_284310_().m_60978_(3.0F).m_60999_()));
        reg("ancient_debris", new Block(Properties.m_284310_().m_60913_(30.0F, 1200.0F).m_60999_()));
    }
    static { BY_NAME = Collections.unmodifiableMap(ALL); }

    private static Block reg(String name, Block block) { ALL.put(name, block); return block; }
    private static Block leaves() { return new LeavesBlock(Properties.m_284310_().m_60978_(0.2F).m_60977_().m_60955_()); }
    /** A block that stands in water and holds it, with nothing to collide with. */
    private static Block inWater() { return new Block(Properties.m_284310_().m_60910_()) { @Override public net.minecraft.world.level.material.FluidState m_5888_(net.minecraft.world.level.block.state.BlockState state) { return Fluids.f_76193_.m_76145_(); } }; }
    private static Block log() { return new RotatedPillarBlock(Properties.m_284310_().m_60978_(2.0F).m_278183_()); }

    /** The air block: air in every way. */
    static final class AirBlock extends Block { AirBlock(Properties p) { super(p); } }
}
