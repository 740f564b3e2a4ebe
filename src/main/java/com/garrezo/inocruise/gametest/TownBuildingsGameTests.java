/*
 * Checks the buildings a town gets beyond a village's, and the people placed in them. The first
 * test works on plans alone: frames, plans drawn on the flat `LEVEL` ground, and language keys.
 * The second places each building for real at a spot above the test floor and inspects the
 * civilians it spawns. It clears that spot with `sweep` before and after each building, so one
 * look's leftovers never count for the next. The third spawns civilians, turns them into guards
 * and checks their weapons and who follows them.
 */
package com.garrezo.inocruise.gametest;

import com.google.gson.JsonObject;
import com.garrezo.inocruise.init.CruiseEntities;
import com.garrezo.inocruise.village.CivilianEntity;
import com.garrezo.inocruise.village.VillageBuildingPiece;
import com.garrezo.inocruise.village.VillageLayout;
import com.garrezo.inocruise.village.VillageLayouts;
import com.garrezo.inocruise.village.VillageLook;
import com.garrezo.inocruise.village.VillageNewcomers;
import com.garrezo.inocruise.village.VillagePiece;
import com.garrezo.inocruise.village.VillagePlaces;
import com.garrezo.inocruise.village.VillagePlan;
import com.garrezo.inocruise.village.VillageSize;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

import net.minecraft.core.BlockPos;
import net.minecraft.gametest.framework.GameTest;
import net.minecraft.gametest.framework.GameTestHelper;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.contents.TranslatableContents;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.Rotation;
import net.minecraft.world.level.levelgen.structure.BoundingBox;
import net.minecraft.world.phys.AABB;
import net.minecraftforge.gametest.GameTestHolder;
import net.minecraftforge.gametest.PrefixGameTestTemplate;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.tags.ITag;

/**
 * The buildings only a town has, the people that come with them, and the guards of its barracks.
 */
@GameTestHolder("inocruise")
@PrefixGameTestTemplate(false)
public final class TownBuildingsGameTests {

    private static final String FLOOR = "empty";

    /** Spreads the seeds of the planned villages apart. */
    private static final long FAR = 0x9E3779B97F4A7C15L;

    private TownBuildingsGameTests() {
    }

    /**
     * Ground for the plans: every column tops out at 70, above sea level 63, and none is water, so
     * terrain never refuses a place.
     */
    private static final VillagePlan.Ground LEVEL = new VillagePlan.Ground() {
        @Override public int top(int x, int z) { return 70; }
        @Override public boolean water(int x, int z) { return false; }
        @Override public int seaLevel() { return 63; }
    };

    /**
     * Takes the absolute position of the relative point (0, 220, 0), rounds x and z down to a
     * chunk edge and adds 40. For example, an x of -37 gives -37 >> 4 << 4 = -48, then -8. So
     * every building lands the same 40 blocks into a chunk.
     */
    private static BlockPos site(GameTestHelper helper) {
        BlockPos corner = helper.m_177449_(new BlockPos(0, 220, 0));
        return new BlockPos((corner.m_123341_() >> 4 << 4) + 40, corner.m_123342_(), (corner.m_123343_() >> 4 << 4) + 40);
    }

    /**
     * Removes every non-player entity within 6 blocks of the box, then sets to air each non-air
     * block in the box widened by 2 on every side. This keeps earlier civilians and blocks out of
     * the counts.
     */
    private static void sweep(ServerLevel level, BoundingBox box) {
        level.m_6443_(Entity.class, AABB.m_82321_(box).m_82400_(6.0),
                entity -> !(entity instanceof Player)).forEach(Entity::m_146870_);
        for (BlockPos p : BlockPos.m_121976_(box.m_162395_() - 2, box.m_162396_() - 2, box.m_162398_() - 2,
                box.m_162399_() + 2, box.m_162400_() + 2, box.m_162401_() + 2)) {
            if (!level.m_8055_(p).m_60795_()) {
                level.m_7731_(p, Blocks.f_50016_.m_49966_(), 18);
            }
        }
    }

    /**
     * Places the piece one chunk at a time. For each chunk column the piece's box overlaps, it
     * calls the piece's placing method with a box spanning that chunk at full world height. For
     * example, a box from x = 5 to x = 40 covers chunks 0 to 2.
     */
    private static void put(ServerLevel level, VillageBuildingPiece piece, BlockPos pivot) {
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

    /** Whether two outlines overlap or lie side by side. */
    private static boolean touch(int[] first, int[] second) {
        // Indices 0 and 2 are one axis's low and high, 1 and 3 the other's. The +1 counts
        // neighbours as touching: x 0..4 against x 5..9 gives 4 + 1 >= 5. So buildings need a gap
        // of at least one block.
        return first[2] + 1 >= second[0] && second[2] + 1 >= first[0]
                && first[3] + 1 >= second[1] && second[3] + 1 >= first[1];
    }

    /** A town has four buildings of its own, each once, and a village has none of them. */
    @GameTest(m_177046_ = FLOOR)
    public static void aTownHasFourBuildingsOfItsOwn(GameTestHelper helper) {
        // The four buildings, in this order.
        List<VillagePiece> own = VillagePiece.TOWNS_OWN;
        // The order matters, not just the members: the people counts in the second test and the
        // language placeholders follow this list.
        helper.m_246336_(own.equals(List.of(VillagePiece.MARKET_HALL, VillagePiece.BARRACKS,
                VillagePiece.WAREHOUSE, VillagePiece.INN)), "a town's own buildings are " + own);

        // A town's frame has each of them once, the village's frame of the same kind none.
        for (VillageLayout.Frame town : List.of(VillageLayouts.COASTAL_TOWN, VillageLayouts.INLAND_TOWN)) {
            // Each town frame is compared with the village frame of the same coastal or inland
            // kind.
            VillageLayout.Frame village = town.coastal() ? VillageLayouts.COASTAL : VillageLayouts.INLAND;
            for (VillagePiece piece : own) {
                // Counting matches rather than using `anyMatch` catches a building placed twice as
                // well as one left out.
                helper.m_246336_(town.fixed().stream().filter(f -> f.piece() == piece).count() == 1L,
                        "a town's frame has not one " + piece);
                helper.m_246336_(village.fixed().stream().noneMatch(f -> f.piece() == piece),
                        "a village's frame has a " + piece);
                // None of them is drawn for a plot or stands in the water, and each changes with the look.
                helper.m_246336_(!VillagePiece.TRADES.contains(piece) && !VillagePiece.HOUSES.contains(piece)
                        && !piece.inWater() && piece.dressed(), piece + " is drawn for a plot, stands in the water or keeps one look");
            }
        }

        // On level land, a town brings each of them once, and no two of its buildings touch.
        Set<Integer> turns = new HashSet<>();
        // Village and town come from the same seed each round, so the size argument is the only
        // difference between them.
        for (int seed = 0; seed < 40; seed++) {
            VillagePlan village = VillagePlan.plan(LEVEL, 0, 0, RandomSource.m_216335_(seed * FAR));
            VillagePlan town = VillagePlan.plan(LEVEL, 0, 0, RandomSource.m_216335_(seed * FAR), VillageSize.TOWN);
            helper.m_246336_(village != null && town != null, "level land refused a place, seed " + seed);
            // Collected across all forty towns; the check after the loop needs all four distinct
            // turns.
            turns.add(town.turn);
            for (VillagePiece piece : own) {
                helper.m_246336_(town.buildings.stream().filter(b -> b.piece() == piece).count() == 1L,
                        "a town with not one " + piece + ", seed " + seed);
                helper.m_246336_(village.buildings.stream().noneMatch(b -> b.piece() == piece),
                        "a village with a " + piece + ", seed " + seed);
            }
            // Starting `j` at `i + 1` compares each pair once and never a building with itself.
            for (int i = 0; i < town.buildings.size(); i++) {
                for (int j = i + 1; j < town.buildings.size(); j++) {
                    VillagePlan.Building first = town.buildings.get(i);
                    VillagePlan.Building second = town.buildings.get(j);
                    helper.m_246336_(!touch(first.box(), second.box()), "seed " + seed + ": a town's "
                            + first.piece() + " touches its " + second.piece());
                }
            }
        }
        // Across the seeds, the towns take all four turns.
        helper.m_246336_(turns.size() == 4, "towns on level land turned only " + turns);

        // Each building has a name in every look, under its own key, and none shares its name with another or with the hall.
        JsonObject lang = TestSupport.lang();
        // Key form: `inocruise.village.<fileName>.<look key>`. The set gathers the displayed
        // names, not the keys, so two keys with one text collapse into one entry.
        for (VillageLook look : VillageLook.values()) {
            Set<String> names = new HashSet<>();
            for (VillagePiece piece : own) {
                String key = "inocruise.village." + piece.fileName() + "." + look.key();
                // The key must exist and its text must not be blank.
                helper.m_246336_(lang.has(key) && !lang.get(key).getAsString().isBlank(), "no name for " + key);
                // The look's name for the building must be a translatable component under exactly
                // this key, not one built another way.
                helper.m_246336_(look.own(piece).m_214077_() instanceof TranslatableContents translated
                                && translated.m_237508_().equals(key),
                        look + " names its " + piece + " by another key");
                // Only reached once the key was checked, so `get` returns the entry.
                names.add(lang.get(key).getAsString());
            }
            // The hall's lower-case name joins the set. Four buildings plus the hall must give
            // five distinct names, or `size` comes up short.
            names.add(lang.get("inocruise.village.hall." + look.key() + ".lower").getAsString());
            // For example, a look naming both the warehouse and the inn "store" leaves four
            // entries and fails.
            helper.m_246336_(names.size() == own.size() + 1, look + ": two of its buildings have one name: " + names);
        }

        // The town hall's line for a town has a placeholder for each of the town's own buildings.
        String line = lang.get("inocruise.town_hall.village.town").getAsString();
        // Expects `%1$s` to `%4$s`, one per building in the order of `TOWNS_OWN`.
        for (int n = 1; n <= own.size(); n++) {
            helper.m_246336_(line.contains("%" + n + "$s"), "the head's window names no building " + n + " of a town's own");
        }
        // Reached only when every check above held.
        helper.m_177412_();
    }

    /** Each of a town's own buildings comes with its people, dressed for the look, and the barracks with its guards. */
    @GameTest(m_177046_ = FLOOR, m_177042_ = 400)
    public static void aTownsBarracksHasGuards(GameTestHelper helper) {
        // The 400 in the annotation gives this test room, since it places sixteen buildings, four
        // per look.
        ServerLevel level = helper.m_177100_();
        BlockPos origin = site(helper);
        // People expected per building, indexed like `TOWNS_OWN`: market hall 3, barracks 3,
        // warehouse 2, inn 2.
        int[] people = {3, 3, 2, 2};
        for (VillageLook look : VillageLook.values()) {
            for (int n = 0; n < VillagePiece.TOWNS_OWN.size(); n++) {
                VillagePiece which = VillagePiece.TOWNS_OWN.get(n);
                // Each building is built unturned at the shared site, so every placement lands on
                // the same cleared spot.
                VillageBuildingPiece piece = new VillageBuildingPiece(level.m_215082_(), which, origin, Rotation.NONE,
                        false, VillagePlaces.NONE, look);
                // The `finally` clears the spot even when a check fails mid-building.
                try {
                    // The template must be the one the building names for this look, and the
                    // piece's own count of inhabitants must match the table.
                    helper.m_246336_(piece.templateId().equals(which.template(look)) && piece.inhabitants() == people[n],
                            look + ": the " + which + " is of " + piece.templateId() + ", with " + piece.inhabitants() + " people");

                    sweep(level, piece.m_73547_());
                    put(level, piece, origin);
                    // Civilians are looked for within 1 block of the piece's box; `sweep` just
                    // removed any from before.
                    List<CivilianEntity> there = level.m_45976_(CivilianEntity.class, AABB.m_82321_(piece.m_73547_()).m_82400_(1.0));
                    helper.m_246336_(there.size() == people[n], look + ": " + there.size() + " people came with the " + which);
                    // An inn has four beds and one innkeeper.
                    if (which == VillagePiece.INN) {
                        // The first innkeeper's name key, "?" if the name is not translatable, or
                        // "nobody" if there is no innkeeper.
                        String keeper = there.stream().filter(CivilianEntity::isInnkeeper).findFirst()
                                .map(one -> one.m_7755_().m_214077_() instanceof TranslatableContents name ? name.m_237508_() : "?").orElse("nobody");
                        helper.m_246336_(piece.beds() == 4 && there.stream().filter(CivilianEntity::isInnkeeper).count() == 1L
                                        && keeper.equals("entity.inocruise.civilian.innkeeper"),
                                look + ": the inn has " + piece.beds() + " beds, and for a keeper " + keeper);
                    }
                    for (CivilianEntity one : there) {
                        // Each civilian wears this look and has a home inside the building's box.
                        helper.m_246336_(one.dress() == look && one.home() != null && piece.m_73547_().m_71051_(one.home()),
                                look + ": one of the " + which + " is dressed " + one.dress() + ", at home at " + one.home());
                        ItemStack held = one.m_21205_();
                        if (which == VillagePiece.BARRACKS) {
                            // A barracks holds only guards, in the guard texture of this look.
                            helper.m_246336_(one.isGuard() && one.getCurrentTexture().equals(CivilianEntity.Look.GUARD.texture(look))
                                            && !one.m_6162_(), look + ": the barracks has a " + one.look() + ", " + one.getCurrentTexture());
                            // A guard starts at his post.
                            helper.m_246336_(one.home().equals(one.work()), look + ": a guard's post " + one.work() + " is not where he was put, " + one.home());
                            List<BlockPos> posts = piece.guardPosts();
                            // Three distinct posts that include this guard's. A second call must
                            // return an equal list, so the posts do not change between calls.
                            helper.m_246336_(posts.size() == 3 && new HashSet<>(posts).size() == 3 && posts.contains(one.work())
                                            && posts.equals(piece.guardPosts()),
                                    look + ": the barracks' posts are " + posts + ", a guard's " + one.work());
                            String name = one.m_7755_().m_214077_() instanceof TranslatableContents key ? key.m_237508_() : "?";
                            helper.m_246336_(name.equals("entity.inocruise.civilian.guard"), look + ": a guard is called " + name);
                            // His weapon is one of the guards' tag, from the base mod, and does not drop.
                            helper.m_246336_(!held.m_41619_() && held.m_204117_(CivilianEntity.GUARD_WEAPONS)
                                    && "mineminenomi".equals(ForgeRegistries.ITEMS.getKey(held.m_41720_()).m_135827_()), look + ": a guard holds " + held);
                            // Reads the saved entity data: list type 5 is a list of floats, and
                            // its first entry is the main hand's drop chance, which must be 0.
                            CompoundTag saved = one.m_20240_(new CompoundTag());
                            helper.m_246336_(saved.m_128437_("HandDropChances", 5).m_128775_(0) == 0.0F,
                                    look + ": a guard's weapon may fall with him");
                        } else {
                            // Outside the barracks, no one is a guard or mayor and every hand is
                            // empty.
                            helper.m_246336_(!one.isGuard() && !one.isMayor() && held.m_41619_(),
                                    look + ": the " + which + " has a " + one.look() + " holding " + held);
                            // Only the building's own post holder stands at his post, at work where he lives, in his trade's clothes.
                            List<BlockPos> counter = piece.posts("innkeeper");
                            boolean behind = counter.contains(one.home());
                            helper.m_246336_(counter.size() == (which == VillagePiece.INN ? 1 : 0)
                                            && one.isInnkeeper() == behind
                                            && (!behind || one.home().equals(one.work())
                                            && one.getCurrentTexture().equals(CivilianEntity.Look.INNKEEPER.texture(look))),
                                    look + ": the " + which + " has its counter at " + counter + ", a " + one.look()
                                            + " at home at " + one.home() + ", at work at " + one.work() + ", in " + one.getCurrentTexture());
                            List<BlockPos> table = piece.posts("storekeeper");
                            boolean clerk = table.contains(one.home());
                            // Read once and used by both the storekeeper and the clerk checks.
                            String called = one.m_7755_().m_214077_() instanceof TranslatableContents t ? t.m_237508_() : "?";
                            helper.m_246336_(table.size() == (which == VillagePiece.WAREHOUSE ? 1 : 0)
                                            && one.isStorekeeper() == clerk
                                            && (!clerk || one.home().equals(one.work())
                                            && one.getCurrentTexture().equals(CivilianEntity.Look.STOREKEEPER.texture(look))
                                            && called.equals("entity.inocruise.civilian.storekeeper")),
                                    look + ": the " + which + " has its table at " + table + ", a " + one.look()
                                            + " called " + called + " at home at " + one.home() + ", in " + one.getCurrentTexture());
                            List<BlockPos> way = piece.posts("clerk");
                            boolean lets = way.contains(one.home());
                            helper.m_246336_(way.size() == (which == VillagePiece.MARKET_HALL ? 1 : 0)
                                            && one.isClerk() == lets
                                            && (!lets || one.home().equals(one.work())
                                            && one.getCurrentTexture().equals(CivilianEntity.Look.CLERK.texture(look))
                                            && called.equals("entity.inocruise.civilian.clerk")),
                                    look + ": the " + which + " has its clerk at " + way + ", a " + one.look()
                                            + " called " + called + " at home at " + one.home() + ", in " + one.getCurrentTexture());
                        }
                    }
                } finally {
                    // Clears again so the next building or look starts from an empty spot.
                    sweep(level, piece.m_73547_());
                }
            }
        }
        helper.m_177412_();
    }

    /** A guard is followed by a guard, carries a weapon of the base mod's whatever his dress, and leaves none behind. */
    @GameTest(m_177046_ = FLOOR)
    public static void aGuardFollowsAGuard(GameTestHelper helper) {
        ServerLevel level = helper.m_177100_();
        // Fixed seed, so the 60 draws per look are the same on every run.
        RandomSource random = RandomSource.m_216335_(638L);

        // The guard's look is kept by who follows him, and is never drawn by chance.
        helper.m_246336_(VillageNewcomers.keepsLook(CivilianEntity.Look.GUARD) && !CivilianEntity.Look.GUARD.child()
                        && !CivilianEntity.Look.ADULTS.contains(CivilianEntity.Look.GUARD)
                        && !VillageNewcomers.TRADES.contains(CivilianEntity.Look.GUARD),
                "the guard's look is drawn by chance, is a trade, or is not kept by who follows him");
        // For every look that dies, 60 draws: a guard must be followed by a guard, and any other
        // look by a non-guard.
        for (CivilianEntity.Look dead : CivilianEntity.Look.values()) {
            for (int n = 0; n < 60; n++) {
                CivilianEntity.Look next = VillageNewcomers.lookAfter(dead, random);
                helper.m_246336_((next == CivilianEntity.Look.GUARD) == (dead == CivilianEntity.Look.GUARD),
                        "after a " + dead + " comes a " + next);
            }
        }

        // The guards' weapons are many, all of the base mod's, and leave out the bisento and the pipe.
        ITag<Item> tag = ForgeRegistries.ITEMS.tags().getTag(CivilianEntity.GUARD_WEAPONS);
        // At least ten weapons, every one registered under `mineminenomi` and giving a non-empty
        // stack.
        helper.m_246336_(tag.size() >= 10, "the guards have " + tag.size() + " weapons to choose from");
        tag.forEach(weapon -> helper.m_246336_("mineminenomi".equals(ForgeRegistries.ITEMS.getKey(weapon).m_135827_())
                && !new ItemStack(weapon).m_41619_(), "a guard's weapon that is not the base mod's: " + weapon));
        // Compares only the path part of the item key, so a bisento or pipe under any namespace
        // fails.
        tag.forEach(weapon -> helper.m_246336_(!List.of("bisento", "pipe").contains(ForgeRegistries.ITEMS.getKey(weapon).m_135815_()),
                "a guard may carry a " + ForgeRegistries.ITEMS.getKey(weapon).m_135815_()));
        Set<Item> carried = new HashSet<>();
        for (int n = 0; n < 60; n++) {
            // Spawned at relative (1, 2, 1) on the empty template.
            CivilianEntity born = helper.m_177176_(CruiseEntities.CIVILIAN.get(), new BlockPos(1, 2, 1));
            // A civilian born by chance is no guard and holds nothing.
            helper.m_246336_(!born.isGuard() && !born.isMayor() && born.m_21205_().m_41619_(),
                    "a civilian born to chance is a " + born.look() + " holding " + born.m_21205_());
            // Cycles the dress through every look, `n` modulo the number of looks.
            born.setLook(CivilianEntity.Look.GUARD, VillageLook.values()[n % VillageLook.values().length]);
            // A copy, so the later comparison is against the weapon as first given even if the
            // held stack is changed.
            ItemStack held = born.m_21205_().m_41777_();
            helper.m_246336_(born.isGuard() && held.m_204117_(CivilianEntity.GUARD_WEAPONS), "one made a guard holds " + held);
            carried.add(held.m_41720_());
            // He keeps his weapon when his dress changes.
            born.setLook(CivilianEntity.Look.GUARD, VillageLook.TAIGA);
            // Re-dressing in taiga must leave the weapon the same, compared with the copy.
            helper.m_246336_(ItemStack.m_41728_(held, born.m_21205_()), "a guard's weapon changed with his dress: " + born.m_21205_());
            // Only the first 12 are killed, to check drops without dying all 60.
            if (n < 12) {
                // The search box is taken before death, around where the guard stood, grown by 3
                // blocks.
                AABB about = born.m_20191_().m_82400_(3.0);
                born.m_6074_();
                List<ItemEntity> fallen = level.m_6443_(ItemEntity.class, about, item -> item.m_32055_().m_204117_(CivilianEntity.GUARD_WEAPONS));
                helper.m_246336_(fallen.isEmpty(), "a guard left his " + held + " on the ground");
            }
            // Removes each civilian, dead or not, so the next spawn starts with no earlier body or
            // guard nearby.
            born.m_146870_();
        }
        // The weapons are drawn at random, so sixty guards carry several kinds.
        helper.m_246336_(carried.size() >= 5, "sixty guards carry only " + carried);
        helper.m_177412_();
    }
}
