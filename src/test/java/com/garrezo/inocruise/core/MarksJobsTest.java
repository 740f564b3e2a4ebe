// Jobs of the makers' marks: what a smith forges at the Forge bears his stamp in its tooltip; a tailor's master piece is tougher in its own slot only and says so.
package com.garrezo.inocruise.core;

import static com.garrezo.inocruise.core.Core.PLAYER;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.garrezo.akumalib.api.professions.ProfessionMode;
import com.garrezo.akumalib.api.workstations.ProfessionRecipe;
import com.garrezo.akumalib.api.workstations.Workstations;
import com.garrezo.akumalib.config.AkumaServerConfig;
import com.garrezo.inocruise.init.CruiseBlocks;
import com.garrezo.inocruise.init.CruiseRecipes;
import com.garrezo.inocruise.util.Forged;
import com.garrezo.inocruise.util.Masterwork;
import com.google.gson.JsonParser;
import com.google.common.collect.Multimap;
import java.util.ArrayList;
import java.util.List;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.contents.TranslatableContents;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.entity.player.ItemTooltipEvent;
import org.junit.jupiter.api.Test;

/**
 * Crafts recipes built on the spot at the Forge in SOLO mode and reads the smith's stamp on the
 * results. It also marks a chest piece with a masterwork grade and checks its attribute modifiers.
 * Tooltips are read through ItemTooltipEvent, so the lines come from the event's listeners.
 */
class MarksJobsTest {
    static { Core.GAME.tick(); } // the game starts before any registry entry is read

    /**
     * Builds a forging recipe from JSON: level 0, xp 5, one iron_ingot as ingredient, and the
     * named result in the given count. The recipe is passed straight to Workstations.craft, not
     * looked up by its id.
     */
    private static ProfessionRecipe forging(String result, int count) {
        return CruiseRecipes.FORGING_SERIALIZER.get().m_6729_(new ResourceLocation("inocruise", "test_" + result), JsonParser.parseString(
                "{\"level\": 0, \"xp\": 5, \"ingredients\": [{\"item\": \"minecraft:iron_ingot\", \"count\": 1}], \"result\": {\"item\": \"minecraft:"
                        + result + "\", \"count\": " + count + "}}").getAsJsonObject());
    }

    /**
     * Starts the list with the stack's name line and then posts the event, so index 0 is the name
     * and index 1 is the first line a listener added.
     */
    private static List<Component> tooltip(ItemStack stack) {
        List<Component> lines = new ArrayList<>(List.of(stack.m_41786_()));
        MinecraftForge.EVENT_BUS.post(new ItemTooltipEvent(stack, PLAYER, lines, null));
        return lines;
    }

    /**
     * Returns the translation key when the line is translatable, and the plain text otherwise.
     */
    private static String key(Component c) {
        return c.m_214077_() instanceof TranslatableContents t ? t.m_237508_() : c.getString();
    }

    @Test
    void aSwordForgedAtTheForgeBearsItsSmithsStampButAStackOfBarsNone() {
        Core.stand(-860, 0F, new ItemStack(Items.f_42416_, 2));
        ProfessionMode was = AkumaServerConfig.MODE.get();
        AkumaServerConfig.MODE.set(ProfessionMode.SOLO);
        try {
            // A result count of 1 must be stamped with the crafter's name.
            assertEquals(Workstations.CraftCheck.OK, Workstations.craft(PLAYER, CruiseBlocks.FORGE.get(), forging("iron_sword", 1)));
            ItemStack sword = held(Items.f_42383_);
            assertTrue(Forged.isForged(sword), "the forged sword bears no stamp");
            // The stamp is expected to hold the player's profile name.
            String name = PLAYER.m_36316_().getName();
            assertEquals(name, Forged.smith(sword));
            List<Component> lines = tooltip(sword);
            assertEquals("tooltip.inocruise.forged", key(lines.get(1)), () -> "tooltip: " + lines);
            // The smith's name is the first argument of the forged tooltip line.
            assertEquals(name, ((TranslatableContents) lines.get(1).m_214077_()).m_237523_()[0]);

            // A result count of 2 is a stackable craft and must carry no stamp.
            assertEquals(Workstations.CraftCheck.OK, Workstations.craft(PLAYER, CruiseBlocks.FORGE.get(), forging("iron_ingot", 2)));
            assertFalse(Forged.isForged(held(Items.f_42416_)), "a stackable craft was stamped");
            assertFalse(Forged.mark(ItemStack.f_41583_, name), "an empty stack took a stamp");
            // An unstamped stack of the same item gets no lines beyond its name.
            assertEquals(1, tooltip(new ItemStack(Items.f_42383_)).size(), "an unstamped sword credits a smith");
        } finally {
            AkumaServerConfig.MODE.set(was);
        }
    }

    @Test
    void aMasterPieceAddsItsGradeToArmourAndToughnessInItsOwnSlotAndNamesItsTailor() {
        ItemStack coat = new ItemStack(Items.f_42408_);
        // Sums the chest armour before marking, so the bonus can be measured against it.
        double plain = armour(coat.m_41638_(EquipmentSlot.CHEST), Attributes.f_22284_);
        assertTrue(Masterwork.mark(coat, "Ama", 2));
        Multimap<Attribute, AttributeModifier> worn = coat.m_41638_(EquipmentSlot.CHEST);
        // Grade 2 adds twice Masterwork.ARMOR to the chest armour. The comparison allows a
        // tolerance of 1e-9.
        assertEquals(plain + 2 * Masterwork.ARMOR, armour(worn, Attributes.f_22284_), 1e-9, "the royal bonus is not on the coat's own armour");
        // A single armour modifier means the bonus was merged into the piece's own modifier, not
        // added beside it.
        assertEquals(1, worn.get(Attributes.f_22284_).size(), "the bonus went in beside the coat's armour, not onto it");
        // All of the chest toughness is the bonus: 2 × Masterwork.TOUGHNESS.
        assertEquals(2 * Masterwork.TOUGHNESS, armour(worn, Attributes.f_22285_), 1e-9);
        // The bonus appears only in the piece's own slot; the feet slot gets no modifiers.
        assertTrue(coat.m_41638_(EquipmentSlot.FEET).isEmpty(), "the coat gives armour on the feet");

        List<String> lines = tooltip(coat).stream().map(MarksJobsTest::key).toList();
        // After the name line, the royal grade line comes first and the tailor line second.
        assertEquals(List.of("tooltip.inocruise.masterwork.royal", "tooltip.inocruise.masterwork.tailor"), lines.subList(1, 3));
        // Marking again with grade 1 and an empty name still returns true, but it must keep grade
        // 2 and credit no tailor. The tooltip therefore shrinks to the name line and the grade
        // line.
        assertTrue(Masterwork.mark(coat, "", 1));
        assertEquals(2, Masterwork.grade(coat), "marking again at grade 1 took the royal grade away");
        assertEquals(2, tooltip(coat).size(), "a nameless tailor is credited");
        // The two-argument mark refuses the item that the message calls a sword.
        assertFalse(Masterwork.mark(new ItemStack(Items.f_42383_), "Ama"), "a sword became a master piece of tailoring");
    }

    /**
     * Returns the first inventory slot holding the item, or the empty stack if none does.
     */
    private static ItemStack held(net.minecraft.world.item.Item item) {
        for (int slot = 0; slot < PLAYER.m_150109_().m_6643_(); slot++)
            if (PLAYER.m_150109_().m_8020_(slot).m_150930_(item)) return PLAYER.m_150109_().m_8020_(slot);
        return ItemStack.f_41583_;
    }

    /**
     * Adds up the amounts of all modifiers on the attribute, whatever their operation.
     */
    private static double armour(Multimap<Attribute, AttributeModifier> modifiers, Attribute attribute) {
        return modifiers.get(attribute).stream().mapToDouble(AttributeModifier::m_22218_).sum();
    }
}
