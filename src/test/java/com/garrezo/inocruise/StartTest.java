// Test of the host's start: the mod loads as in the game, a typed /cruise seaking summons a Sea King, every entry resolves.
package com.garrezo.inocruise;

import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.garrezo.inocruise.entities.SeaKingEntity;
import com.garrezo.inocruise.init.CruiseLootModifiers;
import com.garrezo.inocruise.init.CruisePlacements;
import com.garrezo.inocruise.init.CruiseStructures;
import com.garrezo.inocruise.init.CruiseWorldFeatures;
import com.garrezo.inocruise.mixins.MinecraftServerAccessor;
import com.garrezo.inocruise.util.CruiseRegistry;
import host.Host;
import host.Singleplayer;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.List;
import net.minecraft.network.chat.Component;
import net.minecraft.world.level.chunk.LevelChunk;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.RegistryObject;
import org.junit.jupiter.api.Test;

/**
 * Both tests start the game through game() on the same run directory, and neither stops it
 * afterwards.
 */
class StartTest {
    private static Singleplayer game() {
        // The run directory is relative to the working directory the tests are run from.
        return Host.start(Path.of("target/run"));
    }

    @Test
    void typedSeakingSummonsOne() {
        Singleplayer game = game();
        // If the accessor mixin were not applied, this cast would throw; the assertion also fails
        // on a null storage source.
        assertNotNull(((MinecraftServerAccessor) game.server).inocruise$storageSource(), "accessor mixin not applied");
        // Checks by reflection that LevelChunk declares a method whose name contains
        // villagesRemember, which can only come from the mixin.
        assertTrue(Arrays.stream(LevelChunk.class.getDeclaredMethods()).anyMatch(m -> m.getName().contains("villagesRemember")),
                "LevelChunkMixin not applied");
        // type returns the lines printed while the command ran; the feedback check searches them.
        List<String> printed = game.type("/cruise seaking");
        // reduce keeps the last match, so with several Sea Kings in the level the last one in the
        // stream is checked; with none, king is null and the next assertion fails.
        SeaKingEntity king = (SeaKingEntity) game.level.entities().stream().filter(e -> e instanceof SeaKingEntity)
                .reduce((first, second) -> second).orElse(null);
        assertNotNull(king, "no Sea King in the level");
        // The feedback the command gives, built as the command builds it, must have been printed.
        String told = Component.m_237110_("commands.inocruise.seaking.summoned", king.m_5446_(), king.m_20183_().m_123344_()).getString();
        // contains needs one printed line equal to the whole text; the message supplier runs only
        // on failure.
        assertTrue(printed.contains(told), () -> "feedback: " + printed + ", awaited " + told);
    }

    @Test
    void everyRegistryEntryResolves() {
        // The returned game is not needed; starting it is what fills the registers checked below.
        game();
        // The list of registers is written out by hand, so a register left out of it is never
        // checked.
        for (DeferredRegister<?> register : List.of(CruiseRegistry.ABILITIES, CruiseRegistry.ATTRIBUTES, CruiseRegistry.BLOCKS,
                CruiseRegistry.BLOCK_ENTITY_TYPES, CruisePlacements.PLACEMENT_MODIFIERS, CruiseWorldFeatures.FEATURES,
                CruiseStructures.STRUCTURE_TYPES, CruiseStructures.STRUCTURE_PIECES, CruiseStructures.STRUCTURE_MODIFIERS,
                CruiseRegistry.CREATIVE_MODE_TABS, CruiseRegistry.EFFECTS, CruiseRegistry.ENTITY_TYPES, CruiseRegistry.ITEMS,
                CruiseRegistry.MENUS, CruiseRegistry.PARTICLE_TYPES, CruiseRegistry.SOUNDS, CruiseRegistry.PROFESSIONS,
                CruiseRegistry.RECIPE_TYPES, CruiseRegistry.RECIPE_SERIALIZERS, CruiseLootModifiers.LOOT_MODIFIERS)) {
            // isPresent is false when the registry holds no value under the entry's id, for
            // example when its register never took part in registration.
            for (RegistryObject<?> entry : register.getEntries()) assertTrue(entry.isPresent(), () -> entry + " has no value");
        }
    }
}
