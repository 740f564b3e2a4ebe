// The jobs that rest on Forge's data: the global loot modifier, the structure modifier and Forge's common tags.
package com.garrezo.inocruise.forge;

import static org.junit.jupiter.api.Assertions.*;

import com.garrezo.inocruise.distress.ShipRepair;
import com.garrezo.inocruise.util.CruiseConfig;
import com.garrezo.inocruise.village.KnownVillages;
import com.garrezo.inocruise.village.VillagePlaces;
import com.garrezo.inocruise.village.VillageSize;
import host.Host;
import host.Singleplayer;
import java.nio.file.Path;
import java.util.List;
import java.util.Optional;
import java.util.function.Consumer;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.core.HolderSet;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.GameType;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.biome.Biomes;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.levelgen.GenerationStep;
import net.minecraft.world.level.levelgen.structure.BoundingBox;
import net.minecraft.world.level.levelgen.structure.Structure;
import net.minecraft.world.level.levelgen.structure.StructureType;
import net.minecraft.world.level.levelgen.structure.TerrainAdjustment;
import net.minecraft.world.level.storage.loot.LootContext;
import net.minecraft.world.level.storage.loot.LootPool;
import net.minecraft.world.level.storage.loot.LootTable;
import net.minecraft.world.level.storage.loot.entries.LootPoolEntryContainer;
import net.minecraft.world.phys.AABB;
import net.minecraftforge.server.ServerLifecycleHooks;
import org.junit.jupiter.api.Test;

class ForgeDataJobsTest {
    /**
     * Host.start uses the same run directory as Trading, so this test works on the same game.
     */
    private static final Singleplayer GAME = Host.start(Path.of("target/run"));

    /** A loot entry that gives one iron ingot: the table a block's data would give it. */
    private static final class Ingot extends LootPoolEntryContainer.Builder<Ingot> {
        /**
         * Builds an entry whose expand gives one iron ingot every time it runs, so a broken block
         * leaves one item entity.
         */
        @Override public LootPoolEntryContainer m_7512_() {
            return new LootPoolEntryContainer() {
                @Override public void expand(LootContext context, Consumer<ItemStack> out) { out.accept(new ItemStack(Items.f_42416_)); }
            };
        }
    }

    /**
     * Counts the item entities within 2 blocks of pos, that is, the drops of a block broken there.
     */
    private static int dropsAt(BlockPos pos) {
        return GAME.level.m_45976_(ItemEntity.class, new AABB(pos).m_82400_(2)).size();
    }

    @Test
    void aVillageBlockBrokenByHandDropsNothingWhileOneOutsideDrops() {
        var level = GAME.level;
        // Survival mode, so breaking a block by hand would drop its loot.
        GAME.player.m_143403_(GameType.SURVIVAL);
        ResourceLocation table = Blocks.f_50058_.m_60589_();
        // Puts a one-pool table holding the Ingot entry under this block's loot table id in the
        // server's loot data, so a normal break drops exactly one item.
        level.m_7654_().m_278653_().put(table, new LootTable(List.of(LootPool.m_79043_().m_79076_(new Ingot()).m_79082_())));
        try {
            // The square sits 8 blocks into its chunk. inside is 3 blocks off on x and z, within
            // the 40-block ground box; outside is 200 blocks away on x, beyond it.
            BlockPos square = new BlockPos(-6000 + 8, 64, 6000 + 8), inside = square.m_7918_(3, 0, 3), outside = square.m_7918_(200, 0, 0);
            level.m_46597_(inside, Blocks.f_50058_.m_49966_());
            level.m_46597_(outside, Blocks.f_50058_.m_49966_());
            // The village is keyed by the packed position of the square's chunk.
            long id = new ChunkPos(square).m_45588_();
            KnownVillages known = KnownVillages.of(level);
            known.note(id, new VillagePlaces(square, null, null, null, List.of(), VillageSize.VILLAGE), 6);
            // The ground box spans 40 blocks each way from the square on x and z, and y 60 to 80.
            // It holds inside at y 64 but not outside.
            known.ground(id, new BoundingBox(square.m_123341_() - 40, 60, square.m_123343_() - 40, square.m_123341_() + 40, 80, square.m_123343_() + 40));

            // Both breaks succeed, but only the block outside the box drops its ingot.
            assertTrue(GAME.player.f_8941_.m_9280_(outside));
            assertEquals(1, dropsAt(outside), "a block outside any village drops its loot");
            assertTrue(GAME.player.f_8941_.m_9280_(inside));
            assertEquals(0, dropsAt(inside), "the village's own block dropped its loot");
        } finally {
            // Puts the empty loot table back under the id and flushes, so later tests do not see
            // the ingot table.
            level.m_7654_().m_278653_().put(table, LootTable.f_79105_);
            GAME.flush();
        }
    }

    @Test
    void vanillaVillagesLoseTheirBiomesUnlessTheConfigKeepsThem() {
        // The structure registry, and the ocean biome used as the stub's only biome.
        Registry<Structure> structures = GAME.level.m_9598_().m_175515_(Registries.f_256944_);
        Holder<Biome> ocean = GAME.level.m_9598_().m_175515_(Registries.f_256952_).m_246971_(Biomes.f_48174_);
        // Made here, not in a helper: a Structure in a test method's signature would load the class before the game applies its mixin.
        ResourceLocation id = new ResourceLocation("minecraft", "village_plains");
        // Uses the registered plains village when it exists. Otherwise it registers a stub under
        // that id, with ocean as its one biome, so the modifier has biomes to strip.
        Structure plains = structures.m_7745_(id) != null ? structures.m_7745_(id) : Registry.m_122965_(structures, id, new Structure(new Structure.StructureSettings(
                new HolderSet.Named<>(null, List.of(ocean)), GenerationStep.Decoration.SURFACE_STRUCTURES, TerrainAdjustment.NONE)) {
            // The stub has no type and never generates; only its biome set is looked at.
            @Override public StructureType<?> m_213658_() { return null; }
            @Override protected Optional<GenerationStub> m_214086_(GenerationContext context) { return Optional.empty(); }
        });
        try {
            // Running the structure modifiers strips the plains village's biomes while Cruise's
            // own village keeps its biomes.
            ServerLifecycleHooks.runStructureModifiers(GAME.server);
            assertEquals(0, plains.m_226559_().m_203632_(), "the game's village still has biomes");
            assertTrue(structures.m_6246_(KnownVillages.STRUCTURE).m_226559_().m_203632_() > 0, "Cruise's village lost its biomes");
            // With the config flag set, running the modifiers again leaves the plains village with
            // biomes.
            CruiseConfig.VANILLA_VILLAGES.set(true);
            ServerLifecycleHooks.runStructureModifiers(GAME.server);
            assertTrue(plains.m_226559_().m_203632_() > 0, "the config's vanilla villages were removed");
        } finally {
            // Clears the flag and runs the modifiers once more, so later tests see the default
            // structures.
            CruiseConfig.VANILLA_VILLAGES.set(false);
            ServerLifecycleHooks.runStructureModifiers(GAME.server);
        }
    }

    @Test
    void theShipCountsIronIngotsOnlyAsIron() {
        var inventory = GAME.player.m_150109_();
        // Empties the inventory first, so only the three stacks added below are counted.
        inventory.m_6211_();
        try {
            inventory.m_36054_(new ItemStack(Items.f_42416_, 5));
            // Two other item kinds, 7 and 9 of them, that must not count as iron.
            inventory.m_36054_(new ItemStack(Items.f_42417_, 7));
            inventory.m_36054_(new ItemStack(Items.f_151050_, 9));
            // carried answers counts indexed by the Need ordinal. The iron slot must hold only the
            // 5 ingots.
            assertEquals(5, ShipRepair.carried(inventory)[ShipRepair.Need.IRON.ordinal()], "iron ingots alone are the ship's iron");
        } finally {
            // Empties the inventory again even when the assertion fails.
            inventory.m_6211_();
        }
    }
}
