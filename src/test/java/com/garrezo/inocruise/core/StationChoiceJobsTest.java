// Jobs of a trade's station: its use opens the menu of the recipes the player may make there, he chooses one by its button and it is made (or he is told there is nothing to make); the library's texts are in its language file.
package com.garrezo.inocruise.core;

import static com.garrezo.inocruise.core.Core.LEVEL;
import static com.garrezo.inocruise.core.Core.PLAYER;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.garrezo.akumalib.api.professions.AkumaProfessions;
import com.garrezo.akumalib.api.professions.Profession;
import com.garrezo.akumalib.api.professions.ProfessionMode;
import com.garrezo.akumalib.api.workstations.WorkstationMenu;
import com.garrezo.akumalib.client.WorkstationScreen;
import com.garrezo.akumalib.config.AkumaServerConfig;
import com.garrezo.inocruise.init.CruiseBlocks;
import com.garrezo.inocruise.init.CruiseProfessions;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Stream;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.components.Button;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.Blocks;
import net.minecraftforge.registries.ForgeRegistries;
import org.junit.jupiter.api.Test;

/**
 * One test drives the station through its screen as a player would; the other checks that every
 * akumalib text key found in sources has an English text.
 */
class StationChoiceJobsTest {
    static { Core.GAME.tick(); } // the game starts before any registry entry is read

    /** Presses the open station screen's button that shows the item. */
    private static void choose(Item item) {
        // Buttons are found by their label, so the item's display name must be exactly the text
        // the screen puts on its button.
        String name = new ItemStack(item).m_41786_().getString();
        // Fails with its own message unless the screen shown now is a WorkstationScreen.
        WorkstationScreen screen = assertInstanceOf(WorkstationScreen.class, Minecraft.m_91087_().f_91080_, "no station screen is shown");
        // Takes the first button whose label equals the name and presses it; a missing button is
        // an AssertionError naming the item.
        screen.m_6702_().stream().filter(w -> w instanceof Button b && b.m_6035_().getString().equals(name)).map(Button.class::cast)
                .findFirst().orElseThrow(() -> new AssertionError("no button shows " + name)).m_5691_();
    }

    @Test
    void atTheForgeTheSmithChoosesTheKatanaThenTheBroadswordAndIsToldWhenHeHasNothingLeft() {
        // The player stands at x 2700 holding four of one item, and gets two of another below;
        // these are what the choices are made from.
        BlockPos at = Core.stand(2700, 0F, new ItemStack(Items.f_42416_, 4));
        PLAYER.m_150109_().m_36054_(new ItemStack(Items.f_42398_, 2));
        Item katana = ForgeRegistries.ITEMS.getValue(new ResourceLocation("mineminenomi", "katana"));
        Item broadsword = ForgeRegistries.ITEMS.getValue(new ResourceLocation("mineminenomi", "broadsword"));
        Item axe = ForgeRegistries.ITEMS.getValue(new ResourceLocation("mineminenomi", "axe"));
        Profession smith = CruiseProfessions.BLACKSMITH.get();
        // Level and mode are saved here and restored in finally, since the player and the server
        // config are shared.
        int level = AkumaProfessions.getLevel(PLAYER, smith);
        ProfessionMode was = AkumaServerConfig.MODE.get();
        // SOLO mode and level 1 are set so the player alone may make the smith's recipes.
        AkumaServerConfig.MODE.set(ProfessionMode.SOLO);
        AkumaProfessions.setLevel(PLAYER, smith, 1);
        // The forge goes two blocks along z from where the player stands, and is cleared in
        // finally.
        BlockPos forge = at.m_7918_(0, 0, 2);
        LEVEL.m_46597_(forge, CruiseBlocks.FORGE.get().m_49966_());
        try {
            // Using the forge must answer CONSUME and leave a WorkstationMenu open on the player.
            assertEquals(InteractionResult.CONSUME, Core.useOn(forge));
            assertInstanceOf(WorkstationMenu.class, PLAYER.f_36096_, "using the forge opened no menu");
            choose(katana);
            assertEquals(1, PLAYER.m_150109_().m_18947_(katana), "choosing the katana made none");
            choose(broadsword);
            assertEquals(1, PLAYER.m_150109_().m_18947_(broadsword), "choosing the broadsword made none");
            // No axe must appear, so a choice makes only the item pressed.
            assertEquals(0, PLAYER.m_150109_().m_18947_(axe), "an axe was made unasked");
            // What the player was told so far is read and dropped; the check after the third
            // choice expects the nothing key as its only message.
            Core.told();
            choose(katana);
            // After a katana and a broadsword the materials are expected to be spent, so the third
            // choice must make nothing and say so.
            assertEquals(List.of("akumalib.workstation.nothing"), Core.told());
            assertEquals(1, PLAYER.m_150109_().m_18947_(katana), "a katana was made of nothing");
        } finally {
            // The finally block undoes every step above in reverse, down to the mode.
            PLAYER.m_6915_();
            LEVEL.m_46597_(forge, Blocks.f_50016_.m_49966_());
            AkumaProfessions.setLevel(PLAYER, smith, level);
            AkumaServerConfig.MODE.set(was);
        }
    }

    @Test
    void everyLibraryTextTheModOrTheLibrarySendsHasItsEnglish() throws Exception {
        // Matches quoted keys that start with akumalib. and end in a letter or underscore, so a
        // prefix ending in a dot, joined to a word at run time, is not matched.
        Pattern key = Pattern.compile("\"(akumalib\\.[a-z_.]*[a-z_])\"");
        // Both the mod's sources and the library's stub sources are walked; try-with-resources
        // closes the joined stream.
        try (Stream<Path> files = Stream.concat(Files.walk(Path.of("src/main/java")), Files.walk(Path.of("stubs/src/main/java/com/garrezo/akumalib")))) {
            // The cast to Iterable lets the for loop take the filtered stream one path at a time.
            for (Path file : (Iterable<Path>) files.filter(f -> f.toString().endsWith(".java"))::iterator) {
                Matcher m = key.matcher(Files.readString(file));
                while (m.find()) assertTrue(!Component.m_237115_(m.group(1)).getString().equals(m.group(1)), m.group(1) + " in " + file + " has no text");
            }
        }
        // These three keys are built by joining a prefix and a word, which the pattern above
        // cannot see, so each is checked here.
        for (String reading : List.of("learned", "already_known", "no_recipe"))
            assertTrue(!Component.m_237115_("akumalib.recipe." + reading).getString().startsWith("akumalib."), reading + " has no text");
    }
}
