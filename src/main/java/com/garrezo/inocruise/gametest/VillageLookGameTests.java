/*
 * Game tests that check how each village look shapes a village: which template file every piece
 * uses, which blocks those files hold, where chimney caps sit, the skins' hat layers, how trees
 * are cleared around a plot, how biomes choose a look, how lanes are paved, and how mayors,
 * civilians and newcomers are dressed. The four private helpers are shared by the tests. site
 * picks a chunk-aligned spot high above the test, sweep resets an area before and after use, put
 * places a structure piece one chunk at a time, and palette lists a template's block names. Tests
 * that place blocks sweep in a finally block, so a failed check still leaves the area reset. Each
 * test calls helper.m_177412_ last, after all of its checks.
 */
package com.garrezo.inocruise.gametest;

import com.garrezo.inocruise.CruiseMod;
import com.garrezo.inocruise.init.CruiseBlockEntities;
import com.garrezo.inocruise.init.CruiseBlocks;
import com.garrezo.inocruise.init.CruiseEntities;
import com.garrezo.inocruise.util.CruiseClock;
import com.garrezo.inocruise.village.CivilianEntity;
import com.garrezo.inocruise.village.ConcertStage;
import com.garrezo.inocruise.village.KnownVillages;
import com.garrezo.inocruise.village.VillageBuildingPiece;
import com.garrezo.inocruise.village.VillageClearing;
import com.garrezo.inocruise.village.VillageLanePiece;
import com.garrezo.inocruise.village.VillageLook;
import com.garrezo.inocruise.village.VillageNewcomers;
import com.garrezo.inocruise.village.VillagePiece;
import com.garrezo.inocruise.village.VillagePlaces;

import java.awt.image.BufferedImage;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.EnumMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.function.ToIntFunction;

import javax.imageio.ImageIO;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.Registries;
import net.minecraft.gametest.framework.GameTest;
import net.minecraft.gametest.framework.GameTestHelper;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.network.chat.contents.TranslatableContents;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.tags.BlockTags;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.biome.Biomes;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.Rotation;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.Property;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.level.levelgen.structure.BoundingBox;
import net.minecraft.world.level.levelgen.structure.StructurePiece;
import net.minecraft.world.level.levelgen.structure.pieces.StructurePieceSerializationContext;
import net.minecraft.world.level.levelgen.structure.templatesystem.StructurePlaceSettings;
import net.minecraft.world.level.levelgen.structure.templatesystem.StructureTemplate;
import net.minecraft.world.phys.AABB;
import net.minecraftforge.gametest.GameTestHolder;
import net.minecraftforge.gametest.PrefixGameTestTemplate;

/**
 * The {@link VillageLook}s: each village takes its look from its lands, and its buildings,
 * chimneys, lanes and civilians follow that look.
 */
@GameTestHolder("inocruise")
@PrefixGameTestTemplate(false)
public final class VillageLookGameTests {

    /** The template every test here stands on. */
    private static final String FLOOR = "empty";

    /**
     * The class only holds static test methods, so the private constructor keeps it from being
     * instantiated.
     */
    private VillageLookGameTests() {
    }

    /**
     * Where a village is placed for a test: chunk-aligned, 40 blocks past the test's corner,
     * at height 170 over it.
     */
    private static BlockPos site(GameTestHelper helper) {
        // The corner is taken 170 blocks above the test's own origin. The shift right then left by
        // 4 rounds x and z down to a multiple of 16, and 40 is added. For example, x 37 becomes 32
        // and then 72. Because the shift is arithmetic, negative values round down too: x -5
        // becomes -16 and then 24.
        BlockPos corner = helper.m_177449_(new BlockPos(0, 170, 0));
        return new BlockPos((corner.m_123341_() >> 4 << 4) + 40, corner.m_123342_(),
                (corner.m_123343_() >> 4 << 4) + 40);
    }

    /**
     * Clears an area so that a test starts and ends on the same ground, and one test's leftovers
     * cannot spoil another test's checks.
     */
    private static void sweep(ServerLevel level, BoundingBox box) {
        // Every entity except players in the box grown by 6 blocks is passed to m_146870_. Players
        // are left alone, so someone watching the test run is not affected.
        level.m_6443_(Entity.class, AABB.m_82321_(box).m_82400_(6.0), e -> !(e instanceof Player))
                .forEach(Entity::m_146870_);
        // Blocks are reset in the box grown by 2 on every side, so that trees, fills and lane
        // blocks placed just outside a piece's box are swept as well.
        for (BlockPos p : BlockPos.m_121976_(box.m_162395_() - 2, box.m_162396_() - 2,
                box.m_162398_() - 2, box.m_162399_() + 2, box.m_162400_() + 2, box.m_162401_() + 2)) {
            // Only positions that fail the m_60795_ test are rewritten, which skips blocks that
            // already need no change.
            if (!level.m_8055_(p).m_60795_()) {
                level.m_7731_(p, Blocks.f_50016_.m_49966_(), 18);
            }
        }
    }

    /**
     * Places a structure piece chunk by chunk, so that a piece wider than one chunk is built
     * across every chunk its box touches. Each call is bounded to one chunk horizontally and to
     * the level's full height range vertically. For example, a box spanning x 30 to 50 covers
     * chunks 1 to 3 along x, because 30 >> 4 is 1 and 50 >> 4 is 3. The pivot is passed through
     * unchanged to every call.
     */
    private static void put(ServerLevel level, StructurePiece piece, BlockPos pivot) {
        BoundingBox box = piece.m_73547_();
        for (int cx = box.m_162395_() >> 4; cx <= box.m_162399_() >> 4; cx++) {
            for (int cz = box.m_162398_() >> 4; cz <= box.m_162401_() >> 4; cz++) {
                ChunkPos chunk = new ChunkPos(cx, cz);
                piece.m_213694_(level, level.m_215010_(), level.m_7726_().m_8481_(), level.f_46441_,
                        new BoundingBox(chunk.m_45604_(), level.m_141937_(), chunk.m_45605_(),
                                chunk.m_45608_(), level.m_151558_(), chunk.m_45609_()), chunk, pivot);
            }
        }
    }

    /**
     * Saves the template into a fresh tag and collects the "Name" string of each entry in its
     * "palette" list, in palette order. One block name can appear more than once when its states
     * differ. The callers only test whether a name is present, so these repeats do no harm.
     */
    private static List<String> palette(StructureTemplate file) {
        List<String> names = new ArrayList<>();
        ListTag palette = file.m_74618_(new CompoundTag()).m_128437_("palette", 10);
        for (int i = 0; i < palette.size(); i++) {
            names.add(palette.m_128728_(i).m_128461_("Name"));
        }
        return names;
    }

    /**
     * For every pair of look and piece, checks that the template file exists and has the piece's
     * width and depth, and that the id reads back as the same piece and the same look. It also
     * checks that dressed pieces get their own file and undressed ones share the common file. Then
     * it checks each look's palette against that look's list of banned materials. Height is not
     * compared, only x and z.
     */
    @GameTest(m_177046_ = FLOOR)
    public static void everyLookHasEveryBuilding(GameTestHelper helper) {
        ServerLevel level = helper.m_177100_();
        for (VillageLook look : VillageLook.values()) {
            for (VillagePiece piece : VillagePiece.values()) {
                // A template is resolved for every look, including the plains and including
                // undressed pieces, so a look that has no file of its own still has to resolve to
                // one that exists.
                ResourceLocation id = piece.template(look);
                Optional<StructureTemplate> file = level.m_215082_().m_230407_(id);
                // This presence check runs before file.get() below, so an absent file is reported
                // by name instead of failing as an empty Optional.
                helper.m_246336_(file.isPresent(), "no file " + id);
                helper.m_246336_(file.get().m_163801_().m_123341_() == piece.width
                                && file.get().m_163801_().m_123343_() == piece.depth,
                        id + " is " + file.get().m_163801_() + ", its piece "
                                + piece.width + " by " + piece.depth);
                // The id must map back to the piece that produced it, which is how placed files
                // are recognised later.
                helper.m_246336_(VillagePiece.of(id) == piece,
                        id + " is read back as " + VillagePiece.of(id));
                // An undressed piece's file must read back as the plains, whatever look asked for
                // it. For example, the desert's copy of an undressed piece is taken as of the
                // plains.
                helper.m_246336_(VillageLook.of(id) == (piece.dressed() ? look : VillageLook.PLAINS),
                        id + " is read back as of " + VillageLook.of(id));
                // For looks other than the plains, a dressed piece's id must differ from the
                // common template() id, and an undressed piece's id must equal it. The plains are
                // exempt because their dressed id may be the common one.
                helper.m_246336_(piece.dressed() == !id.equals(piece.template()) || look == VillageLook.PLAINS,
                        id + " is not where " + look + " keeps a piece that is "
                                + (piece.dressed() ? "" : "not ") + "drawn again");
                if (look == VillageLook.SNOWY && piece.dressed()) {
                    // No brick, white concrete, snow blocks or other looks' chimney caps.
                    for (String block : palette(file.get())) {
                        helper.m_246336_(!block.equals("minecraft:bricks") && !block.startsWith("minecraft:brick_")
                                        && !block.equals("minecraft:white_concrete")
                                        && !block.equals("minecraft:snow")
                                        && !block.equals("inocruise:chimney_cap")
                                        && !block.equals("inocruise:sandstone_chimney_cap"),
                                "the snow's " + piece + " has " + block);
                    }
                }
                // contains("oak_") also matches "dark_oak_", so a block such as
                // "minecraft:dark_oak_planks" counts as a foreign wood here.
                if (look == VillageLook.SAVANNA && piece.dressed()) {
                    // No stone or brick, and no spruce, oak or birch outside the shipyard.
                    for (String block : palette(file.get())) {
                        // "stone_brick" is matched with contains, so it covers the full blocks,
                        // the stairs and slabs, and prefixed forms such as mossy stone bricks.
                        boolean stone = block.equals("minecraft:bricks")
                                || block.startsWith("minecraft:brick_")
                                || block.equals("minecraft:white_concrete")
                                || block.contains("stone_brick")
                                || block.equals("minecraft:cobblestone")
                                || block.contains("deepslate")
                                || block.equals("inocruise:chimney_cap")
                                || block.equals("inocruise:sandstone_chimney_cap")
                                || block.equals("inocruise:stone_chimney_cap");
                        boolean otherWood = block.contains("spruce_") || block.contains("oak_")
                                || block.contains("birch_");
                        // The shipyard may use other woods, but no piece of any kind may use stone
                        // or brick.
                        helper.m_246336_(!stone && (!otherWood || piece == VillagePiece.SHIPYARD),
                                "the savanna's " + piece + " has " + block);
                    }
                }
                if (look == VillageLook.TAIGA && piece.dressed()) {
                    // No brick, stone brick, deepslate or andesite, nor other looks' chimney caps.
                    for (String block : palette(file.get())) {
                        // For the taiga, "andesite" and "deepslate" are matched anywhere in the
                        // name, so polished variants and slabs are caught too. The stone chimney
                        // cap is the one cap not banned, because it is the taiga's own.
                        helper.m_246336_(!block.equals("minecraft:bricks") && !block.startsWith("minecraft:brick_")
                                        && !block.equals("minecraft:white_concrete")
                                        && !block.contains("stone_brick") && !block.contains("deepslate")
                                        && !block.contains("andesite")
                                        && !block.equals("inocruise:chimney_cap")
                                        && !block.equals("inocruise:sandstone_chimney_cap")
                                        && !block.equals("inocruise:terracotta_chimney_cap"),
                                "the taiga's " + piece + " has " + block);
                    }
                }
                if (look == VillageLook.DESERT && piece.dressed()) {
                    // No wood, except in the shipyard and the noble garden's palm logs, and no
                    // brick, glass pane, grass or dirt path.
                    for (String block : palette(file.get())) {
                        // The wood test is broad on purpose. "_log" also matches
                        // "inocruise:palm_log", which is why the noble garden's palm logs need the
                        // separate exemption below.
                        boolean wood = block.contains("planks") || block.contains("_log")
                                || block.contains("_wood") || block.contains("_fence")
                                || block.contains("spruce_") || block.contains("oak_")
                                || block.contains("birch_") || block.contains("barrel");
                        // contains("brick") rejects every brick kind, including stone bricks and
                        // mud bricks. It does not reject sandstone, whose name holds no "brick".
                        boolean other = block.contains("brick") || block.equals("minecraft:glass_pane")
                                || block.equals("minecraft:white_concrete")
                                || block.equals("minecraft:grass_block")
                                || block.equals("minecraft:dirt_path")
                                || block.equals("inocruise:chimney_cap");
                        // The palm exemption covers one block in one piece only: palm logs
                        // anywhere else, or other woods in the noble garden, still fail.
                        boolean palm = piece == VillagePiece.NOBLE_GARDEN && block.equals("inocruise:palm_log");
                        helper.m_246336_(!other && (!wood || piece == VillagePiece.SHIPYARD || palm),
                                "the desert's " + piece + " has " + block);
                    }
                }
            }
        }
        // Files outside the village's own, unknown keys and unknown ids are not taken for a look.
        helper.m_246336_(VillagePiece.of(new ResourceLocation("minecraft", "village/desert/forge")) == null
                        && VillagePiece.of(new ResourceLocation("inocruise", "village/desert/nothing")) == null
                        && VillageLook.of(new ResourceLocation("inocruise", "village/snow/forge")) == VillageLook.PLAINS
                        && VillageLook.byKey("desert") == VillageLook.DESERT && VillageLook.byKey("snow") == null
                        && VillageLook.byId(99) == VillageLook.PLAINS,
                "a file that is no village's is taken for one");
        // The closing check before this line, on ids outside the village set, runs once after the
        // loops, because it does not depend on any look or piece.
        helper.m_177412_();
    }

    /**
     * Every look's chimneys carry that look's own cap, each cap standing on the look's stack
     * block, and every house, the tavern and the restaurant have exactly one.
     */
    @GameTest(m_177046_ = FLOOR)
    public static void everyLooksChimneysSmoke(GameTestHelper helper) {
        // For each look, checks that its cap block is one the chimney cap block entity type
        // accepts, and that no dressed file holds another look's cap. It checks that each cap sits
        // directly on the look's stack block, that houses, the tavern and the restaurant have
        // exactly one cap each, and that the look has enough caps in total.
        ServerLevel level = helper.m_177100_();
        // The snowy look and the taiga share the stone chimney cap, and they also share a stack
        // block below. The loop below relies on that pairing.
        Map<VillageLook, Block> caps = new EnumMap<>(VillageLook.class);
        caps.put(VillageLook.PLAINS, CruiseBlocks.CHIMNEY_CAP.get());
        caps.put(VillageLook.DESERT, CruiseBlocks.SANDSTONE_CHIMNEY_CAP.get());
        caps.put(VillageLook.SNOWY, CruiseBlocks.STONE_CHIMNEY_CAP.get());
        caps.put(VillageLook.SAVANNA, CruiseBlocks.TERRACOTTA_CHIMNEY_CAP.get());
        caps.put(VillageLook.TAIGA, CruiseBlocks.STONE_CHIMNEY_CAP.get());
        Map<VillageLook, Block> stacks = new EnumMap<>(VillageLook.class);
        stacks.put(VillageLook.PLAINS, Blocks.f_50076_);
        stacks.put(VillageLook.DESERT, Blocks.f_50064_);
        stacks.put(VillageLook.SNOWY, Blocks.f_50652_);
        stacks.put(VillageLook.SAVANNA, Blocks.f_50301_);
        stacks.put(VillageLook.TAIGA, Blocks.f_50652_);
        // Default settings with no rotation, so the block positions found in a template are
        // relative to its own origin, and "one below" means the same thing in every file.
        StructurePlaceSettings plain = new StructurePlaceSettings();
        for (VillageLook look : VillageLook.values()) {
            // Fails early with a clear message if a look is added to the enum without an entry in
            // both maps. Without this, the get calls below would return null.
            helper.m_246336_(caps.containsKey(look) && stacks.containsKey(look),
                    look + " has no chimney cap of its own");
            // The cap's default state is passed to the CHIMNEY_CAP block entity type's m_155262_
            // check, so a cap block the type does not accept fails here.
            helper.m_246336_(CruiseBlockEntities.CHIMNEY_CAP.get().m_155262_(caps.get(look).m_49966_()),
                    look + ": its cap is no cap to what makes the smoke");
            // Counts this look's own caps across all of its dressed pieces, for the total checked
            // after the loop.
            int smoking = 0;
            for (VillagePiece piece : VillagePiece.values()) {
                // Undressed pieces share the common file, which is checked when the look is the
                // plains, so they are skipped for every look.
                if (!piece.dressed()) {
                    continue;
                }
                StructureTemplate file = level.m_215082_().m_230407_(piece.template(look)).orElseThrow();
                for (VillageLook other : VillageLook.values()) {
                    // Finds every block in this file that is the cap of the look `other`. The same
                    // search is reused both to forbid foreign caps and to count this look's own
                    // caps.
                    List<StructureTemplate.StructureBlockInfo> found =
                            file.m_74603_(BlockPos.f_121853_, plain, caps.get(other));
                    // With a shared cap, the other look's search finds this look's own caps.
                    // Checking them as foreign would fail the snowy files because of the taiga,
                    // and the taiga files because of the snowy look.
                    if (caps.get(other) == caps.get(look) && other != look) {
                        continue; // another look with the same cap is checked as this look's own
                    }
                    if (other != look) {
                        helper.m_246336_(found.isEmpty(),
                                look + ": " + piece + " has the cap of " + other);
                        continue;
                    }
                    // Every cap must stand right on top of this look's stack block.
                    Set<BlockPos> stack = new HashSet<>();
                    // Collects every position of this look's stack block, so each cap can be
                    // matched against the block directly below it.
                    file.m_74603_(BlockPos.f_121853_, plain, stacks.get(look))
                            .forEach(b -> stack.add(b.f_74675_()));
                    // A cap passes only if the position one block below it is in the stack set. An
                    // empty list of caps passes this check, and the count checks below catch that
                    // case.
                    helper.m_246336_(found.stream().allMatch(cap -> stack.contains(cap.f_74675_().m_7495_())),
                            look + ": a cap of " + piece + " is not on its stack");
                    // Only these pieces need exactly one cap. Other dressed pieces may have none
                    // or several, and those still count toward the total.
                    boolean must = VillagePiece.HOUSES.contains(piece) || piece == VillagePiece.TAVERN
                            || piece == VillagePiece.RESTAURANT;
                    helper.m_246336_(!must || found.size() == 1,
                            look + ": " + piece + " has " + found.size() + " chimney caps");
                    // Only this look's own caps are added, because the foreign-cap branch
                    // continues before this line. For example, with five houses the total must
                    // reach at least 5 + 2 = 7.
                    smoking += found.size();
                }
            }
            // At least one per house, plus the tavern's and the restaurant's.
            helper.m_246336_(smoking >= VillagePiece.HOUSES.size() + 2,
                    look + ": " + smoking + " chimneys smoke");
        }
        helper.m_177412_();
    }

    /**
     * The game hides a child's hat layer, so a child's skin must keep nothing on it; the
     * desert's and the taiga's mayor keep their headgear there.
     */
    @GameTest(m_177046_ = FLOOR)
    public static void aChildsSkinKeepsNothingOnItsHatLayer(GameTestHelper helper) throws IOException {
        for (VillageLook look : VillageLook.values()) {
            for (CivilianEntity.Look who : CivilianEntity.Look.values()) {
                ResourceLocation skin = who.texture(look);
                BufferedImage image;
                // The texture id's namespace and path are joined under "/assets/" to form the
                // classpath location, the same layout the game reads.
                try (InputStream in = CruiseMod.class.getResourceAsStream(
                        "/assets/" + skin.m_135827_() + "/" + skin.m_135815_())) {
                    // A missing resource gives a null stream. This check names the skin before
                    // ImageIO.read is handed null.
                    helper.m_246336_(in != null, "no skin " + skin);
                    image = ImageIO.read(in);
                }
                // The hat layer: x 32 to 64, y 0 to 16 of a 64-wide skin, scaled with it.
                int scale = image.getWidth() / 64;
                // The width is divided by 64 to get a scale, so larger skins are checked in
                // proportion. A 128-wide skin has scale 2 and is scanned over x 64 to 127 and y 0
                // to 31.
                int worn = 0;
                for (int x = 32 * scale; x < 64 * scale; x++) {
                    for (int y = 0; y < 16 * scale; y++) {
                        // getRGB returns packed ARGB, so the unsigned shift by 24 leaves the alpha
                        // byte alone. A texel counts as worn whenever it is not fully transparent.
                        if (image.getRGB(x, y) >>> 24 != 0) {
                            worn++;
                        }
                    }
                }
                // Adult skins pass whatever their hat layer holds. Only children must keep the
                // layer fully transparent.
                helper.m_246336_(!who.child() || worn == 0,
                        skin + ": a child's skin with " + worn + " texels on its hat layer,"
                                + " which the game hides");
                // These two mayors draw their headgear on the hat layer, so a near-empty layer
                // means the headgear was lost. 100 texels is the smallest amount this check
                // accepts as still worn.
                if (who == CivilianEntity.Look.MAYOR && (look == VillageLook.DESERT || look == VillageLook.TAIGA)) {
                    helper.m_246336_(worn > 100,
                            skin + ": the head's headgear is gone from his hat layer (" + worn + " texels)");
                }
            }
        }
        helper.m_177412_();
    }

    /**
     * Clearing a village's plot fells the trees right by it and by its lanes, leaves those
     * further off and the village's own blocks standing, and a second pass finds nothing more.
     */
    @GameTest(m_177046_ = FLOOR, m_177042_ = 200)
    public static void aVillageStandsInAClearing(GameTestHelper helper) {
        ServerLevel level = helper.m_177100_();
        BlockPos origin = site(helper);
        // The taiga's spruce house is used because it has many logs of its own, which the clearing
        // has to tell apart from a tree's logs.
        VillageBuildingPiece house = new VillageBuildingPiece(level.m_215082_(),
                VillagePiece.SMALL_HOUSE_SPRUCE, origin, Rotation.NONE, false,
                VillagePlaces.NONE, VillageLook.TAIGA);
        BoundingBox box = house.m_73547_();
        // All counting, clearing and sweeping is bounded by the house's box grown by 14. That is
        // large enough to hold the lane, both trees and the log below the post.
        BoundingBox around = box.m_191961_(14);
        BlockState log = Blocks.f_50000_.m_49966_();
        BlockState leaf = Blocks.f_50051_.m_49966_();
        try {
            // Sweeping before placing makes sure the log counts start from only the house's own
            // blocks.
            sweep(level, around);
            put(level, house, origin);
            // Counts the blocks inside a box that are in the tag f_13106_. It is run on the
            // house's box before and after clearing, so any loss of the house's own timber shows
            // up as a change in the count.
            ToIntFunction<BoundingBox> logs = in -> {
                int n = 0;
                for (BlockPos spot : BlockPos.m_121976_(in.m_162395_(), in.m_162396_(), in.m_162398_(),
                        in.m_162399_(), in.m_162400_(), in.m_162401_())) {
                    if (level.m_8055_(spot).m_204336_(BlockTags.f_13106_)) {
                        n++;
                    }
                }
                return n;
            };
            int own = logs.applyAsInt(box);
            // The house must have logs of its own for the test to tell them from a tree's.
            helper.m_246336_(own > 20, "the taiga's house has " + own + " logs: nothing to tell from a tree");

            // The lane cell lies outside the house's box, 2 blocks in from its min x, 1 above its
            // min y and 9 before its min z.
            BlockPos cell = new BlockPos(box.m_162395_() + 2, box.m_162396_() + 1, box.m_162398_() - 9);
            // A lane with a single cell. Its box spans 2 below to 4 above the cell, and its cell
            // array holds x, z and then y.
            VillageLanePiece lane = new VillageLanePiece(
                    new BoundingBox(cell.m_123341_(), cell.m_123342_() - 2, cell.m_123343_(),
                            cell.m_123341_(), cell.m_123342_() + 4, cell.m_123343_()),
                    new int[]{cell.m_123341_(), cell.m_123343_(), cell.m_123342_()},
                    cell.m_123342_(), VillageLook.TAIGA);
            // A block is set 3 below the cell before the lane is placed, so the ground under the
            // lane is fixed instead of whatever the level held there.
            level.m_7731_(cell.m_6625_(3), Blocks.f_50069_.m_49966_(), 18);
            put(level, lane, origin);
            // This first clear runs before any tree is planted, so the only thing it could take is
            // the village's own blocks. The check that follows proves it takes none of the house's
            // logs.
            VillageClearing.clear(level, List.of(house, lane), around);
            helper.m_246336_(logs.applyAsInt(box) == own,
                    "the first look took the house's own timber: " + logs.applyAsInt(box) + " logs of " + own);

            // A tree a block from the plot, one three blocks off, a persistent bush, a log under
            // one of the house's posts and trunks by the lane.
            int y = box.m_162396_() + 1;
            int z = box.m_162398_() + 3;
            // One block past the house's max x: the closest a tree can stand to the plot. Every
            // part of this tree is expected to be removed.
            BlockPos near = new BlockPos(box.m_162399_() + 1, y, z);
            for (int up = 0; up < 5; up++) {
                level.m_7731_(near.m_6630_(up), log, 18);
            }
            // A ring of leaves at height 4 around the trunk, on the trunk's side and the far side,
            // skipping the trunk's own column. That makes five leaves.
            for (int dx = 0; dx <= 1; dx++) {
                for (int dz = -1; dz <= 1; dz++) {
                    if (dx != 0 || dz != 0) {
                        level.m_7731_(near.m_7918_(dx, 4, dz), leaf, 18);
                    }
                }
            }
            level.m_7731_(near.m_6630_(5), leaf, 18);
            level.m_7731_(near.m_6630_(6), Blocks.f_50125_.m_49966_(), 18);
            level.m_7731_(near.m_7918_(1, 2, 0), Blocks.f_50717_.m_49966_(), 18); // its beehive
            // Three blocks past max x and six further along z. Its trunk is expected to stay,
            // which sets how far the clearing reaches.
            BlockPos far = new BlockPos(box.m_162399_() + 3, y, z + 6);
            for (int up = 0; up < 5; up++) {
                level.m_7731_(far.m_6630_(up), log, 18);
            }
            // Its bough reaches both towards the plot and away from it.
            for (int dx = -1; dx <= 4; dx++) {
                if (dx != 0) {
                    level.m_7731_(far.m_7918_(dx, 4, 0), leaf, 18);
                }
            }
            // A leaf with the f_61447_ property set true. It stands as close to the plot as the
            // far tree's removed leaf, but it must stay, because the grown check below excludes
            // this state.
            BlockPos bush = new BlockPos(box.m_162399_() + 2, y, box.m_162401_());
            level.m_7731_(bush, leaf.m_61124_(BlockStateProperties.f_61447_, true), 18);
            // Finds the first log inside the house's box and keeps an immutable copy of its
            // position, because the iterator reuses one mutable position.
            BlockPos post = null;
            for (BlockPos p : BlockPos.m_121976_(box.m_162395_(), box.m_162396_(), box.m_162398_(),
                    box.m_162399_(), box.m_162400_(), box.m_162401_())) {
                if (level.m_8055_(p).m_204336_(BlockTags.f_13106_)) {
                    post = p.m_7949_();
                    break;
                }
            }
            // A log placed 3 below the box's floor under that post. It is log-tagged and near the
            // plot, yet it must stay.
            BlockPos carried = new BlockPos(post.m_123341_(), box.m_162396_() - 3, post.m_123343_());
            level.m_7731_(carried, log, 18);
            // Trunks on both sides of the lane, 2 blocks off and 3 blocks off, to show that the
            // reach from a lane matches the reach from the plot.
            for (int up = 1; up <= 4; up++) {
                level.m_7731_(cell.m_7918_(2, up, 0), log, 18);
                level.m_7731_(cell.m_7918_(-3, up, 0), log, 18);
            }
            level.m_7731_(cell.m_6630_(6), leaf, 18);
            // Counting what stands must take nothing away.
            helper.m_246336_(VillageClearing.standing(level, List.of(house, lane), around) == 18
                            && level.m_8055_(near).m_60713_(Blocks.f_50000_),
                    "counting what stands in the clearing took it away, or miscounted: "
                            + VillageClearing.standing(level, List.of(house, lane), around));
            // clear returns how many blocks it removed. That number is compared with 18 below, the
            // same total that standing had to report beforehand without changing anything.
            int gone = VillageClearing.clear(level, List.of(house, lane), around);

            // Every height of both trunks is checked, so a clearing that removed only the base, or
            // left the base standing, is caught.
            for (int up = 0; up < 5; up++) {
                helper.m_246336_(level.m_8055_(near.m_6630_(up)).m_60795_(),
                        "the trunk a block from the plot still stands at " + up);
                helper.m_246336_(level.m_8055_(far.m_6630_(up)).m_60713_(Blocks.f_50000_),
                        "the trunk three blocks from the plot was felled at " + up);
            }
            // The near tree's top leaf, the block above it, a corner leaf of the ring and the
            // beehive must all be gone. Anything belonging to a removed tree goes with it.
            helper.m_246336_(level.m_8055_(near.m_6630_(5)).m_60795_()
                            && level.m_8055_(near.m_6630_(6)).m_60795_()
                            && level.m_8055_(near.m_7918_(1, 4, 1)).m_60795_()
                            && level.m_8055_(near.m_7918_(1, 2, 0)).m_60795_(),
                    "the near tree left its leaves, its snow or its bees: "
                            + level.m_8055_(near.m_6630_(5)) + ", " + level.m_8055_(near.m_6630_(6))
                            + ", " + level.m_8055_(near.m_7918_(1, 2, 0)));
            helper.m_246336_(level.m_8055_(far.m_7918_(-1, 4, 0)).m_60795_()
                            && level.m_8055_(far.m_7918_(1, 4, 0)).m_60713_(Blocks.f_50051_)
                            && level.m_8055_(far.m_7918_(4, 4, 0)).m_60713_(Blocks.f_50051_),
                    "the far tree's bough: " + level.m_8055_(far.m_7918_(-1, 4, 0)) + " inside the clearing, "
                            + level.m_8055_(far.m_7918_(1, 4, 0)) + " outside");
            // The persistent bush and the log under the post show that the village's own blocks
            // survive, even when they look like tree material.
            helper.m_246336_(level.m_8055_(bush).m_60713_(Blocks.f_50051_)
                            && level.m_8055_(carried).m_60713_(Blocks.f_50000_),
                    "the village's own went: its bush " + level.m_8055_(bush)
                            + ", the log under its post " + level.m_8055_(carried));
            helper.m_246336_(logs.applyAsInt(box) == own,
                    "the house had " + own + " logs and has " + logs.applyAsInt(box));
            // The cell itself must still hold f_152481_, the block the later look test expects
            // from the taiga's path(). Clearing the trunks by the lane must not touch the lane.
            helper.m_246336_(level.m_8055_(cell.m_7918_(2, 1, 0)).m_60795_()
                            && level.m_8055_(cell.m_7918_(2, 4, 0)).m_60795_()
                            && level.m_8055_(cell.m_6630_(6)).m_60795_()
                            && level.m_8055_(cell.m_7918_(-3, 1, 0)).m_60713_(Blocks.f_50000_)
                            && level.m_8055_(cell).m_60713_(Blocks.f_152481_),
                    "by the lane: " + level.m_8055_(cell.m_7918_(2, 1, 0)) + " two blocks off, "
                            + level.m_8055_(cell.m_7918_(-3, 1, 0)) + " three off, "
                            + level.m_8055_(cell.m_6630_(6)) + " over it, " + level.m_8055_(cell) + " under foot");
            helper.m_246336_(gone == 18, gone + " blocks were taken away, not 18");
            // A second pass finds and takes nothing.
            helper.m_246336_(VillageClearing.standing(level, List.of(house, lane), around) == 0
                            && VillageClearing.clear(level, List.of(house, lane), around) == 0,
                    "a second look took more away");
            // Logs, ordinary leaves and beehives count as grown, while a leaf with f_61447_ set
            // and two other blocks do not. This covers the cases the clearing above depended on.
            helper.m_246336_(VillageClearing.grown(log) && VillageClearing.grown(leaf)
                            && VillageClearing.grown(Blocks.f_50717_.m_49966_())
                            && !VillageClearing.grown(leaf.m_61124_(BlockStateProperties.f_61447_, true))
                            && !VillageClearing.grown(Blocks.f_50741_.m_49966_())
                            && !VillageClearing.grown(Blocks.f_50035_.m_49966_()),
                    "what a tree is made of is told wrongly");
        } finally {
            // Runs even when a check fails, so the next test on this site starts on swept ground.
            sweep(level, around);
        }
        helper.m_177412_();
    }

    /**
     * A village's look follows the biomes it stands on, and each look lays its lanes on its
     * own ground.
     */
    @GameTest(m_177046_ = FLOOR)
    public static void aVillagesLookIsItsLands(GameTestHelper helper) {
        // The biomes are looked up as holders from the server's registry, the form that
        // VillageLook.of takes.
        Registry<Biome> biomes = helper.m_177100_().m_9598_().m_175515_(Registries.f_256952_);
        Holder<Biome> plains = biomes.m_246971_(Biomes.f_48202_);
        Holder<Biome> meadow = biomes.m_246971_(Biomes.f_186754_);
        Holder<Biome> desert = biomes.m_246971_(Biomes.f_48203_);
        Holder<Biome> beach = biomes.m_246971_(Biomes.f_48217_);
        Holder<Biome> river = biomes.m_246971_(Biomes.f_48208_);
        Holder<Biome> ocean = biomes.m_246971_(Biomes.f_48174_);
        Holder<Biome> snow = biomes.m_246971_(Biomes.f_186761_);
        Holder<Biome> coldBeach = biomes.m_246971_(Biomes.f_48148_);
        Holder<Biome> frozen = biomes.m_246971_(Biomes.f_48211_);
        Holder<Biome> savanna = biomes.m_246971_(Biomes.f_48157_);
        Holder<Biome> plateau = biomes.m_246971_(Biomes.f_48158_);
        Holder<Biome> taiga = biomes.m_246971_(Biomes.f_48206_);
        Holder<Biome> oldGrowth = biomes.m_246971_(Biomes.f_186764_);
        Holder<Biome> forest = biomes.m_246971_(Biomes.f_48205_);

        // Forest and the other biome passed here give no look, so in the first list the 3 taiga
        // entries win against 4 forest entries and 2 rivers. In the second list, 5 snowy plains
        // beat 4 taiga.
        helper.m_246336_(VillageLook.of(taiga) == VillageLook.TAIGA
                        && VillageLook.of(oldGrowth) == VillageLook.TAIGA
                        && VillageLook.of(biomes.m_246971_(Biomes.f_186763_)) == VillageLook.TAIGA
                        && VillageLook.of(forest) == null
                        && VillageLook.of(biomes.m_246971_(Biomes.f_48152_)) == null
                        && VillageLook.of(List.of(taiga, taiga, oldGrowth, forest, forest, forest,
                                forest, river, river)) == VillageLook.TAIGA
                        && VillageLook.of(List.of(taiga, taiga, taiga, taiga, snow, snow, snow,
                                snow, snow)) == VillageLook.SNOWY,
                "the taiga does not give a village its look");

        // In the second list, 5 desert entries beat 4 savanna. In the third, 4 savanna and 4
        // plains tie, with the river counting for neither, and the plains win.
        helper.m_246336_(VillageLook.of(savanna) == VillageLook.SAVANNA
                        && VillageLook.of(plateau) == VillageLook.SAVANNA
                        && VillageLook.of(biomes.m_246971_(Biomes.f_186768_)) == VillageLook.SAVANNA
                        && VillageLook.of(List.of(savanna, savanna, plateau, plateau, plateau,
                                river, river, beach, ocean)) == VillageLook.SAVANNA
                        && VillageLook.of(List.of(savanna, savanna, savanna, savanna, desert,
                                desert, desert, desert, desert)) == VillageLook.DESERT
                        && VillageLook.of(List.of(savanna, savanna, savanna, savanna, plains,
                                plains, plains, plains, river)) == VillageLook.PLAINS,
                "the savanna does not give a village its look");

        // Cold beach and the frozen biome give no look, so the first list is snowy on the strength
        // of 4 snow entries alone. In the third list, 3 snow entries beat 2 desert and 2 plains.
        helper.m_246336_(VillageLook.of(snow) == VillageLook.SNOWY
                        && VillageLook.of(coldBeach) == null
                        && VillageLook.of(frozen) == null
                        && VillageLook.of(List.of(coldBeach, coldBeach, frozen, frozen, frozen,
                                snow, snow, snow, snow)) == VillageLook.SNOWY
                        && VillageLook.of(List.of(snow, snow, snow, snow, plains, plains, plains,
                                plains, plains)) == VillageLook.PLAINS
                        && VillageLook.of(List.of(snow, snow, snow, desert, desert, plains, plains,
                                beach, ocean)) == VillageLook.SNOWY,
                "the snowy plains do not give a village their look");

        // Beach, river and ocean give no look on their own, which is what lets the lists below
        // fall through to the remaining biomes.
        helper.m_246336_(VillageLook.of(desert) == VillageLook.DESERT
                        && VillageLook.of(plains) == VillageLook.PLAINS
                        && VillageLook.of(meadow) == VillageLook.PLAINS
                        && VillageLook.of(beach) == null
                        && VillageLook.of(river) == null
                        && VillageLook.of(ocean) == null,
                "a land gives the wrong look");
        // Beaches, rivers and oceans have no look; of the rest the most wins, and no look at
        // all falls back to the plains.
        helper.m_246336_(VillageLook.of(List.of(desert, desert, desert, desert, desert, desert,
                        desert, desert, desert)) == VillageLook.DESERT
                        && VillageLook.of(List.of(beach, beach, beach, ocean, ocean, ocean,
                                desert, desert, desert)) == VillageLook.DESERT
                        && VillageLook.of(List.of(beach, river, ocean, ocean, ocean, ocean,
                                ocean, ocean, desert)) == VillageLook.DESERT
                        && VillageLook.of(List.of(plains, plains, plains, plains, plains,
                                desert, desert, desert, desert)) == VillageLook.PLAINS
                        && VillageLook.of(List.of(plains, plains, plains, plains, desert, desert,
                                desert, desert, desert)) == VillageLook.DESERT
                        && VillageLook.of(List.of(plains, plains, plains, plains, desert, desert,
                                desert, desert, beach)) == VillageLook.PLAINS
                        && VillageLook.of(List.of(beach, beach, river, ocean)) == VillageLook.PLAINS
                        && VillageLook.of(List.of()) == VillageLook.PLAINS,
                "a village's look is not its lands'");

        // In both four-to-four ties shown above, the plains win. A list whose biomes all lack a
        // look, or an empty list, also gives the plains.
        BlockState sand = Blocks.f_49992_.m_49966_();
        BlockState grass = Blocks.f_50440_.m_49966_();
        // Every look except the desert shares the path block f_152481_ and the earth f_50493_. The
        // desert uses f_50471_ and f_50062_, the same pair the desert lane test expects to find
        // placed. The savanna also accepts f_50546_ and the taiga f_50599_, and no look but the
        // desert is laid on sand.
        helper.m_246336_(VillageLook.DESERT.laidOn(sand) && !VillageLook.DESERT.laidOn(grass)
                        && VillageLook.PLAINS.laidOn(grass) && !VillageLook.PLAINS.laidOn(sand)
                        && VillageLook.DESERT.path().m_60713_(Blocks.f_50471_)
                        && VillageLook.DESERT.earth().m_60713_(Blocks.f_50062_)
                        && VillageLook.PLAINS.path().m_60713_(Blocks.f_152481_)
                        && VillageLook.PLAINS.earth().m_60713_(Blocks.f_50493_)
                        && VillageLook.SNOWY.path().m_60713_(Blocks.f_152481_)
                        && VillageLook.SNOWY.earth().m_60713_(Blocks.f_50493_) && VillageLook.SNOWY.laidOn(grass)
                        && !VillageLook.SNOWY.laidOn(sand)
                        && VillageLook.SAVANNA.path().m_60713_(Blocks.f_152481_)
                        && VillageLook.SAVANNA.earth().m_60713_(Blocks.f_50493_)
                        && VillageLook.SAVANNA.laidOn(grass) && VillageLook.SAVANNA.laidOn(Blocks.f_50546_.m_49966_())
                        && !VillageLook.SAVANNA.laidOn(sand)
                        && VillageLook.TAIGA.path().m_60713_(Blocks.f_152481_)
                        && VillageLook.TAIGA.earth().m_60713_(Blocks.f_50493_)
                        && VillageLook.TAIGA.laidOn(grass) && VillageLook.TAIGA.laidOn(Blocks.f_50599_.m_49966_())
                        && !VillageLook.TAIGA.laidOn(sand),
                "a look lays its lanes in the wrong ground");
        helper.m_177412_();
    }

    /**
     * Every look's town hall gets its mast top and one mayor dressed and titled for the look,
     * and its houses' civilians wear the look too.
     */
    @GameTest(m_177046_ = FLOOR, m_177042_ = 200)
    public static void aDesertVillageHasAGovernor(GameTestHelper helper) {
        ServerLevel level = helper.m_177100_();
        BlockPos origin = site(helper);
        for (VillageLook look : VillageLook.values()) {
            // The house is set 30 blocks along x from the hall. Each one is swept and searched
            // inside its own box.
            VillageBuildingPiece hall = new VillageBuildingPiece(level.m_215082_(),
                    VillagePiece.TOWN_HALL, origin, Rotation.NONE, false, VillagePlaces.NONE, look);
            VillageBuildingPiece house = new VillageBuildingPiece(level.m_215082_(),
                    VillagePiece.SMALL_HOUSE_BRICK, origin.m_7918_(30, 0, 0), Rotation.NONE, false,
                    VillagePlaces.NONE, look);
            try {
                // The look is checked on the pieces themselves before anything is placed,
                // including what KnownVillages reads from the pair.
                helper.m_246336_(hall.look() == look && house.look() == look
                                && hall.templateId().equals(VillagePiece.TOWN_HALL.template(look))
                                && KnownVillages.look(List.of(hall, house)) == look,
                        "a piece of " + look + " says " + hall.look() + ", file " + hall.templateId());
                // Each box is swept before placing, so civilians left from the previous look do
                // not add to this look's counts.
                sweep(level, hall.m_73547_());
                sweep(level, house.m_73547_());
                put(level, hall, origin);
                put(level, house, origin);

                StructurePlaceSettings settings = VillageBuildingPiece.settings(Rotation.NONE);
                // The mast's template-local position is transformed with the same rotation
                // settings the piece was built with, then offset by the origin. This gives the
                // world position of the mast's top.
                BlockPos mast = StructureTemplate.m_74563_(settings, VillagePiece.TOWN_HALL_MAST)
                        .m_121955_(origin);
                BlockState top = level.m_8055_(mast);
                // The desert's mast ends in two of one block, the others in one block of their own.
                helper.m_246336_(look == VillageLook.DESERT
                                ? top.m_60713_(Blocks.f_50613_)
                                        && level.m_8055_(mast.m_7495_()).m_60713_(Blocks.f_50613_)
                                : top.m_60713_(look == VillageLook.SAVANNA
                                        ? Blocks.f_50482_ : Blocks.f_50479_),
                        look + ": the mast ends in " + top + " at " + mast);
                // The place beside the mast where the flag hangs must be left empty.
                for (int along = 1; along <= 9; along++) {
                    // Covers 9 blocks out from the mast along TOWN_HALL_FLAG and 6 rows downward,
                    // 54 cells in all, every one of which must pass m_60795_.
                    for (int down = 0; down < 6; down++) {
                        BlockPos cell = mast.m_5484_(VillagePiece.TOWN_HALL_FLAG, along).m_6625_(down);
                        helper.m_246336_(level.m_8055_(cell).m_60795_(),
                                look + ": the flag's place holds " + level.m_8055_(cell) + " at " + cell);
                    }
                }

                // Exactly one mayor, dressed and titled for the look.
                List<CivilianEntity> heads = level.m_6443_(CivilianEntity.class,
                        AABB.m_82321_(hall.m_73547_()), CivilianEntity::isMayor);
                // Only civilians that report isMayor inside the hall's box are counted, and there
                // must be exactly one.
                helper.m_246336_(heads.size() == 1, look + ": " + heads.size() + " at the village's head");
                CivilianEntity head = heads.get(0);
                // The mayor must match on three things at once: the dress, the MAYOR look, and the
                // exact texture that the MAYOR look gives for this village look.
                helper.m_246336_(head.dress() == look && head.look() == CivilianEntity.Look.MAYOR
                                && head.getCurrentTexture().equals(CivilianEntity.Look.MAYOR.texture(look)),
                        look + ": its head is dressed " + head.dress() + ", " + head.getCurrentTexture());
                // The title is read from the name's translation key. A name without a translation
                // key gives "?", which fails the check below.
                String title = head.m_7755_().m_214077_() instanceof TranslatableContents t
                        ? t.m_237508_() : "?";
                // The expected key is built from the look's own key, so each look needs its own
                // translation entry.
                helper.m_246336_(title.equals("inocruise.village.head." + look.key()),
                        look + ": its head is called " + title);

                // Every civilian in the house's box must wear this look, and none may be a mayor.
                List<CivilianEntity> people = level.m_45976_(CivilianEntity.class,
                        AABB.m_82321_(house.m_73547_()));
                helper.m_246336_(!people.isEmpty() && people.stream().allMatch(person ->
                                person.dress() == look && !person.isMayor()),
                        look + ": the house's people are dressed " + people.stream().map(CivilianEntity::dress).toList());

                // A new look keeps the villager's dress.
                CivilianEntity one = people.get(0);
                // The one-argument setLook changes only the look. Compare the newcomer test, where
                // the two-argument form sets the dress as well.
                one.setLook(CivilianEntity.Look.OLD_MAN);
                helper.m_246336_(one.dress() == look && one.look() == CivilianEntity.Look.OLD_MAN,
                        look + ": a new look undressed him: " + one.getCurrentTexture());
            } finally {
                // Sweeping in finally means the next look's hall and house start on empty ground,
                // even after a failure.
                sweep(level, hall.m_73547_());
                sweep(level, house.m_73547_());
            }
        }
        // Every civilian look has a skin for every village look.
        for (CivilianEntity.Look who : CivilianEntity.Look.values()) {
            // Checks that every civilian look has a skin resource for every village look,
            // including looks whose pieces were not placed above.
            for (VillageLook look : VillageLook.values()) {
                ResourceLocation skin = who.texture(look);
                helper.m_246336_(CruiseMod.class.getResource("/assets/" + skin.m_135827_() + "/" + skin.m_135815_()) != null,
                        "no skin " + skin);
            }
        }
        helper.m_177412_();
    }

    /**
     * The place a settled villager leaves keeps his village's dress, and the newcomer who
     * takes it wears that dress; a place without one falls back to the plains.
     */
    @GameTest(m_177046_ = FLOOR)
    public static void aNewcomerDressesAsHisVillageDoes(GameTestHelper helper) {
        ServerLevel level = helper.m_177100_();
        BlockPos home = helper.m_177449_(new BlockPos(2, 2, 2));
        for (VillageLook look : VillageLook.values()) {
            // The same sequence is run twice for each look: once with the vacancy's "Dress" kept,
            // and once with it removed.
            for (boolean kept : new boolean[]{true, false}) {
                CivilianEntity dead = CruiseEntities.CIVILIAN.get().m_20615_(level);
                // The two-argument setLook sets the dress as well as the look, so the vacancy has
                // a look-specific dress to record.
                dead.setLook(CivilianEntity.Look.TOWNSWOMAN, look);
                // The civilian is placed at the centre of the home block before settle, so home
                // and position agree.
                dead.m_7678_(home.m_123341_() + 0.5, home.m_123342_(), home.m_123343_() + 0.5, 0, 0);
                dead.settle(home);
                // left builds the vacancy from the civilian and the level's CruiseClock time,
                // before the civilian is removed on the next line.
                VillageNewcomers.Vacancy place = VillageNewcomers.left(dead, CruiseClock.time(level));
                dead.m_146870_();
                // The vacancy stores the dress as the look's key string under "Dress". The check
                // also guards the null case, before place is used below.
                helper.m_246336_(place != null && look.key().equals(place.left().m_128461_("Dress")),
                        "the place a villager of " + look + " leaves says "
                                + (place == null ? null : place.left()));
                if (!kept) {
                    place.left().m_128473_("Dress"); // a place left before the look had a name
                }
                // A fresh VillageNewcomers holds only this vacancy, so whatever settle returns
                // came from it.
                VillageNewcomers waiting = new VillageNewcomers();
                waiting.open(place);
                // settle is asked at the vacancy's own due time, with a position predicate that
                // always answers false.
                List<Mob> came = waiting.settle(level, place.due(), pos -> false);
                VillageLook wanted = kept ? look : VillageLook.PLAINS;
                boolean right = came.size() == 1 && came.get(0) instanceof CivilianEntity next
                        && next.dress() == wanted && !next.isMayor();
                String said = came.stream().map(one -> one instanceof CivilianEntity civilian
                        ? civilian.dress() + " " + civilian.look() : one.toString()).toList().toString();
                // The arrivals are removed before the check below, so they do not remain in the
                // level whether the check passes or fails.
                came.forEach(Entity::m_146870_);
                helper.m_246336_(right, "after a villager of " + look
                        + (kept ? "" : ", his dress not kept") + " came " + said);
            }
        }
        helper.m_177412_();
    }

    /**
     * A desert lane paves sand and leaves grass as it is, a raised desert road stands on the
     * desert's earth, and a lane saved without a look reads back as of the plains.
     */
    @GameTest(m_177046_ = FLOOR)
    public static void aDesertLaneIsLaidInSandstone(GameTestHelper helper) {
        ServerLevel level = helper.m_177100_();
        BlockPos origin = site(helper);
        // The box is 6 blocks along x and 2 along z, and runs from 6 below to 4 above the site. It
        // bounds both lanes and the sweeps.
        BoundingBox box = new BoundingBox(origin.m_123341_(), origin.m_123342_() - 6, origin.m_123343_(),
                origin.m_123341_() + 5, origin.m_123342_() + 4, origin.m_123343_() + 1);
        // The top block of each column and its old state are recorded, so the finally block can
        // put the surface back.
        BlockPos[] tops = new BlockPos[6];
        BlockState[] before = new BlockState[6];
        try {
            // Six columns at surface height, the first three sand and the rest grass; each
            // lane cell is x, z, y.
            int[] surface = new int[3 * 6];
            // Each column takes three slots in the flat cell array: x, then z, then
            // Integer.MIN_VALUE in place of a height. The lane's own height is also passed as
            // Integer.MIN_VALUE, and the checks below expect each column to be paved at its
            // surface top.
            for (int column = 0; column < 6; column++) {
                int x = origin.m_123341_() + column;
                // The heightmap value minus one is the topmost block of the column, the block that
                // is replaced and later restored.
                tops[column] = new BlockPos(x, level.m_6924_(Heightmap.Types.WORLD_SURFACE_WG, x,
                        origin.m_123343_()) - 1, origin.m_123343_());
                before[column] = level.m_8055_(tops[column]);
                level.m_7731_(tops[column], (column < 3 ? Blocks.f_49992_ : Blocks.f_50440_).m_49966_(), 18);
                surface[3 * column] = x;
                surface[3 * column + 1] = origin.m_123343_();
                surface[3 * column + 2] = Integer.MIN_VALUE;
            }
            VillageLanePiece lane = new VillageLanePiece(box, surface, Integer.MIN_VALUE, VillageLook.DESERT);
            put(level, lane, origin);
            // Sand columns must now hold the desert path f_50471_. Grass columns must still be
            // grass, because the desert's laidOn accepts sand but not grass.
            for (int column = 0; column < 6; column++) {
                BlockState there = level.m_8055_(tops[column]);
                helper.m_246336_(column < 3 ? there.m_60713_(Blocks.f_50471_) : there.m_60713_(Blocks.f_50440_),
                        "a desert lane left " + there + " on " + (column < 3 ? "sand" : "grass"));
            }

            // The first lane is swept away, so the road below starts from an empty box.
            sweep(level, box);
            // A road raised over empty air is filled down with the desert's earth, but not
            // over the water below it.
            BlockPos high = origin.m_7918_(0, 2, 1);
            // A block is set 4 below the road. It marks where the fill must stop, and it must not
            // itself be replaced.
            level.m_7731_(high.m_6625_(4), Blocks.f_50069_.m_49966_(), 18);
            VillageLanePiece road = new VillageLanePiece(box,
                    new int[]{high.m_123341_(), high.m_123343_(), high.m_123342_()},
                    high.m_123342_(), VillageLook.DESERT);
            put(level, road, origin);
            // The road cell holds the path. The blocks 1 and 3 below it hold the desert's earth
            // f_50062_, so the fill covers the gap in between, and the preset block 4 below is
            // unchanged.
            helper.m_246336_(level.m_8055_(high).m_60713_(Blocks.f_50471_)
                            && level.m_8055_(high.m_7495_()).m_60713_(Blocks.f_50062_)
                            && level.m_8055_(high.m_6625_(3)).m_60713_(Blocks.f_50062_)
                            && level.m_8055_(high.m_6625_(4)).m_60713_(Blocks.f_50069_),
                    "a desert road stands on " + level.m_8055_(high) + " over " + level.m_8055_(high.m_7495_()));

            // The look survives saving; a lane saved without one is of the plains.
            CompoundTag saved = road.m_192644_(StructurePieceSerializationContext.m_192770_(level));
            // A lane rebuilt from its saved tag must keep the desert look.
            helper.m_246336_(new VillageLanePiece(saved).look() == VillageLook.DESERT,
                    "a desert lane read again is of " + new VillageLanePiece(saved).look());
            // With "Look" removed from the tag, the lane must read back as of the plains, the same
            // fallback the newcomer test expects when "Dress" is removed.
            saved.m_128473_("Look");
            helper.m_246336_(new VillageLanePiece(saved).look() == VillageLook.PLAINS,
                    "a lane saved before the looks is of " + new VillageLanePiece(saved).look());
        } finally {
            // Only columns whose top and old state were both recorded are restored. A failure
            // partway through the first loop leaves nulls, and those columns are skipped.
            for (int column = 0; column < 6; column++) {
                if (tops[column] != null && before[column] != null) {
                    level.m_7731_(tops[column], before[column], 18);
                }
            }
            sweep(level, box);
        }
        helper.m_177412_();
    }

    /**
     * The concert's stage has a desert file without wood; a stage with no village around it
     * uses the common file, and a village's look is told by its dressed pieces.
     */
    @GameTest(m_177046_ = FLOOR)
    public static void theConcertsStageFollowsTheLook(GameTestHelper helper) {
        ServerLevel level = helper.m_177100_();
        ResourceLocation own = new ResourceLocation("inocruise", "village/desert/concert_stage");
        helper.m_246336_(level.m_215082_().m_230407_(own).isPresent()
                && level.m_215082_().m_230407_(ConcertStage.FILE).isPresent(),
                "the concert's stage has no file of the desert's");
        // Only "spruce" and "planks" are searched for, so this check is narrower than the desert
        // wood check applied to the village pieces.
        helper.m_246336_(palette(level.m_215082_().m_230407_(own).get()).stream()
                .noneMatch(block -> block.contains("spruce") || block.contains("planks")),
                "the desert's stage is of wood: "
                        + palette(level.m_215082_().m_230407_(own).get()));

        // The test area holds no village, so the stage has nothing to take a look from and must
        // use ConcertStage.FILE.
        helper.m_246336_(ConcertStage.file(level, helper.m_177449_(new BlockPos(1, 2, 1))).equals(ConcertStage.FILE),
                "a stage with no village round it is not the common one");

        // The marine post is not dressed, so it alone says nothing of the look.
        BlockPos origin = site(helper);
        // The three pieces are only built, never placed. KnownVillages.look reads them directly.
        VillageBuildingPiece desert = new VillageBuildingPiece(level.m_215082_(),
                VillagePiece.MARKET_SQUARE, origin, Rotation.NONE, false, VillagePlaces.NONE, VillageLook.DESERT);
        VillageBuildingPiece plains = new VillageBuildingPiece(level.m_215082_(),
                VillagePiece.MARKET_SQUARE, origin, Rotation.NONE, false, VillagePlaces.NONE, VillageLook.PLAINS);
        VillageBuildingPiece post = new VillageBuildingPiece(level.m_215082_(),
                VillagePiece.MARINE_POST, origin, Rotation.NONE, false, VillagePlaces.NONE, VillageLook.DESERT);
        // The marine post is undressed, so it counts for nothing: together with a desert market
        // the village is desert, and alone it falls back to the plains, as does an empty list. Its
        // template id must equal the common file even though it was asked for the desert look.
        helper.m_246336_(KnownVillages.look(List.of(post, desert)) == VillageLook.DESERT
                        && KnownVillages.look(List.of(plains)) == VillageLook.PLAINS
                        && KnownVillages.look(List.of(post)) == VillageLook.PLAINS
                        && KnownVillages.look(List.of()) == VillageLook.PLAINS
                        && post.templateId().equals(VillagePiece.MARINE_POST.template()),
                "a village's look is not told by its pieces");
        helper.m_177412_();
    }
}
