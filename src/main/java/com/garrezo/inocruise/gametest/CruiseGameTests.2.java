package com.garrezo.inocruise.gametest;

import com.garrezo.akumalib.api.professions.AkumaProfessions;
import com.garrezo.akumalib.api.professions.ProfessionMode;
import com.garrezo.akumalib.api.professions.talents.AkumaTalents;
import com.garrezo.akumalib.api.workstations.ProfessionCraftEvent;
import com.garrezo.akumalib.api.workstations.ProfessionRecipe;
import com.garrezo.inocruise.blocks.LockerBlock;
import com.garrezo.inocruise.blocks.LockerEntity;
import com.garrezo.inocruise.init.CruiseBlocks;
import com.garrezo.inocruise.init.CruiseCreativeTabs;
import com.garrezo.inocruise.init.CruiseItems;
import com.garrezo.inocruise.init.CruiseProfessions;
import com.garrezo.inocruise.init.CruiseRecipes;
import com.garrezo.inocruise.util.BaseRecipeCondition;
import com.garrezo.inocruise.util.Masterwork;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.IntFunction;
import net.minecraft.core.BlockPos;
import net.minecraft.core.RegistryAccess;
import net.minecraft.gametest.framework.GameTest;
import net.minecraft.gametest.framework.GameTestHelper;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.crafting.Recipe;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.storage.loot.LootParams;
import net.minecraft.world.level.storage.loot.parameters.LootContextParams;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.gametest.GameTestHolder;
import net.minecraftforge.gametest.PrefixGameTestTemplate;

/**
 * Game tests for the cruise trades: lockers, the Blacksmith's Forge and the Tailor's Sewing Table.
 * The holder is registered under "inocruise", and with the template prefix turned off each test
 * names its structure as it stands, here "empty".
 */
@GameTestHolder("inocruise")
@PrefixGameTestTemplate(false)
public final class CruiseGameTests
{
    private static void lockersRest(GameTestHelper helper, List<LockerBlock> lockers)
    {
        BlockPos pos = new BlockPos(2, 1, 2);

        helper.m_177245_(pos, CruiseBlocks.ADAM_STRONGBOX.get());
        LockerEntity strongbox = (LockerEntity) helper.m_177347_(pos);

        // The block entity's slot count must match the count its block declares.
        helper.m_246336_(strongbox.m_6643_() == CruiseBlocks.ADAM_STRONGBOX.get().getSlots(),
                "the Adam Strongbox holds " + strongbox.m_6643_() + ", not what its block says");

        // Seven marble go in first, so that a drop which kept nothing would show up as an empty
        // box.
        strongbox.m_6836_(0, new ItemStack(CruiseItems.MARBLE.get(), 7));

        // The drop is computed with the strongbox passed in as the block entity, so its contents
        // can travel with the item.
        List<ItemStack> dropped = CruiseBlocks.ADAM_STRONGBOX.get().m_49635_(CruiseBlocks.ADAM_STRONGBOX.get().m_49966_(),
                new LootParams.Builder(helper.m_177100_())
                        .m_287286_(LootContextParams.f_81460_, helper.m_177227_(new Vec3(2, 1, 2)))
                        .m_287286_(LootContextParams.f_81463_, ItemStack.f_41583_)
                        .m_287289_(LootContextParams.f_81462_, strongbox));

        // Exactly one stack is expected: the box itself, with nothing dropped beside it.
        helper.m_246336_(dropped.size() == 1, "the Adam Strongbox dropped " + dropped.size() + " things");
        CompoundTag kept = BlockItem.m_186336_(dropped.get(0));
        helper.m_246336_(kept != null && kept.m_128441_("Items"),
                "the Adam Strongbox gave back an empty box");

        helper.m_177245_(pos, Blocks.f_50016_);
        // Any item entity within 4 blocks here would mean the contents were both kept in the drop
        // and spilled.
        helper.m_246336_(helper.m_177100_().m_45976_(ItemEntity.class, new AABB(helper.m_177449_(pos)).m_82400_(4)).isEmpty(),
                "the Adam Strongbox kept its contents and spilled them too");

        helper.m_177245_(pos, CruiseBlocks.SHIPS_LOCKER.get());
        LockerEntity plain = (LockerEntity) helper.m_177347_(pos);

        helper.m_246336_(plain.m_6643_() == 36, "the Ship's Locker does not hold 36");

        helper.m_246336_(lockers.stream().allMatch(locker ->
                        CruiseCreativeTabs.Category.of(locker.m_5456_()) == CruiseCreativeTabs.Category.CARPENTRY),
                "a locker is filed under the wrong trade");

        // Seven marble again, but this time removing the block must leave loose marble nearby.
        plain.m_6836_(0, new ItemStack(CruiseItems.MARBLE.get(), 7));
        helper.m_177245_(pos, Blocks.f_50016_);
        helper.m_246336_(helper.m_177100_().m_45976_(ItemEntity.class, new AABB(helper.m_177449_(pos)).m_82400_(4)).stream()
                        .anyMatch(item -> item.m_32055_().m_150930_(CruiseItems.MARBLE.get())),
                "the Ship's Locker swallowed what was in it");

        // The spilled items are removed so they stay out of the rest of the test area.
        helper.m_177100_().m_45976_(ItemEntity.class, new AABB(helper.m_177449_(pos)).m_82400_(4)).forEach(Entity::m_146870_);

        helper.m_177412_();
    }

    @GameTest(m_177046_ = "empty")
    public static void theBlacksmithsForge(GameTestHelper helper)
    {
        helper.m_246336_(CruiseBlocks.FORGE.get().getProfession() == CruiseProfessions.BLACKSMITH.get(),
                "the Forge is not the Blacksmith's");
        helper.m_246336_(CruiseBlocks.FORGE.get().getRecipeType() == CruiseRecipes.FORGING.get(),
                "the Forge does not list the forging recipes");
        helper.m_246336_(CruiseCreativeTabs.Category.of(CruiseBlocks.FORGE.get().m_5456_()) == CruiseCreativeTabs.Category.SMITHING,
                "the Forge is filed under the wrong trade");
        helper.m_246336_(CruiseGameTests.class.getResource("/assets/inocruise/textures/gui/profession/blacksmith.png") != null,
                "the Blacksmith has no icon");

        // The recipe list is snapshotted once; the loops below scan it repeatedly.
        List<Recipe<?>> all = List.copyOf(helper.m_177100_().m_7465_().m_44051_());
        List<ProfessionRecipe> forging = all.stream()
                .filter(recipe -> recipe.m_6671_() == CruiseRecipes.FORGING.get())
                .map(recipe -> (ProfessionRecipe) recipe).toList();
        helper.m_246336_(forging.size() >= 12, "the Forge has only " + forging.size() + " recipes");

        List<String> wrong = new ArrayList<>();

        for (ProfessionRecipe recipe : forging)
        {
            ItemStack made = recipe.m_8043_(helper.m_177100_().m_9598_());
            ResourceLocation id = net.minecraftforge.registries.ForgeRegistries.ITEMS.getKey(made.m_41720_());

            // Every forged item must come from the "mineminenomi" namespace. A missing registry
            // key is reported too, and the other checks are skipped for it.
            if (id == null || !id.m_135827_().equals("mineminenomi"))
            {
                wrong.add("the Forge makes " + id + ", which is not the base mod's");
                continue;
            }

            // The same item made by any recipe of another type counts as a duplicate. This is
            // allowed only where BaseRecipeCondition keeps that id.
            boolean elsewhere = all.stream().anyMatch(other -> other.m_6671_() != CruiseRecipes.FORGING.get()
                    && other.m_8043_(helper.m_177100_().m_9598_()).m_150930_(made.m_41720_()));

            if (elsewhere && !BaseRecipeCondition.keeps(id))
                wrong.add(id.m_135815_() + " can already be made without him");

            // A forging recipe with an empty ingredient list fails here.
            helper.m_277053_(recipe.m_7527_().isEmpty(),
                    id + " is forged out of nothing");
        }

        // Problems are collected and reported together, so one run lists every bad recipe.
        helper.m_246336_(wrong.isEmpty(), String.join("; ", wrong));

        List<String> empty = new ArrayList<>();

        // The ten bands 1-5, 6-10, ... 46-50 must each hold at least one forging recipe. With band
        // 46, for example, levels 46 to 50 count.
        for (int band = 1; band < 50; band += 5)
        {
            // An effectively final copy of band, for use in the lambda.
            int from = band;

            if (forging.stream().noneMatch(recipe -> recipe.getLevel() >= from && recipe.getLevel() < from + 5))
                empty.add(from + "-" + (from + 4));
        }

        helper.m_246336_(empty.isEmpty(),
                "the Forge gives a Blacksmith nothing at " + String.join(", ", empty));

        helper.m_177412_();
    }

    @GameTest(m_177046_ = "empty")
    public static void theTailorsSewingTable(GameTestHelper helper)
    {
        helper.m_246336_(CruiseBlocks.SEWING_TABLE.get().getProfession() == CruiseProfessions.TAILOR.get()
                        && CruiseBlocks.SEWING_TABLE.get().getRecipeType() == CruiseRecipes.TAILORING.get(),
                "the Sewing Table is not the Tailor's, or does not list his recipes");
        helper.m_246336_(CruiseCreativeTabs.Category.of(CruiseBlocks.SEWING_TABLE.get().m_5456_()) == CruiseCreativeTabs.Category.TAILORING
                        && CruiseCreativeTabs.Category.of(CruiseItems.SCRAP_OF_CLOAK.get()) == CruiseCreativeTabs.Category.TAILORING
                        && CruiseCreativeTabs.Category.of(CruiseItems.MASK_FRAGMENT.get()) == CruiseCreativeTabs.Category.TAILORING,
                "the Tailor's things are filed under the wrong trade");
        helper.m_246336_(CruiseGameTests.class.getResource("/assets/inocruise/textures/gui/profession/tailor.png") != null,
                "the Tailor has no icon");

        RegistryAccess access = helper.m_177100_().m_9598_();
        List<Recipe<?>> all = List.copyOf(helper.m_177100_().m_7465_().m_44051_());
        List<ProfessionRecipe> sewing = all.stream()
                .filter(recipe -> recipe.m_6671_() == CruiseRecipes.TAILORING.get())
                .map(recipe -> (ProfessionRecipe) recipe).toList();
        helper.m_246336_(sewing.size() >= 30, "the Sewing Table has only " + sewing.size() + " recipes");

        // Besides base mod items, the Tailor may make only these materials of this mod.
        Set<String> ours = Set.of("scrap_of_cloak", "mask_fragment", "boat_sail", "fine_sail", "masters_sail");
        List<String> wrong = new ArrayList<>();
        Set<String> made = new HashSet<>();

        for (ProfessionRecipe recipe : sewing)
        {
            Item item = recipe.m_8043_(access).m_41720_();
            net.minecraft.resources.ResourceLocation id = net.minecraftforge.registries.ForgeRegistries.ITEMS.getKey(item);
            // Only the path is recorded, so the name checks further down ignore the namespace.
            made.add(id.m_135815_());

            if (!id.m_135827_().equals("mineminenomi") && !(id.m_135827_().equals("inocruise") && ours.contains(id.m_135815_())))
            {
                wrong.add("the Sewing Table makes " + id + ", neither the base mod's nor his own material");
                continue;
            }

            boolean elsewhere = all.stream().anyMatch(other -> other.m_6671_() != CruiseRecipes.TAILORING.get()
                    && other.m_8043_(access).m_150930_(item)
                    // recipes that take the item itself as an ingredient do not count
                    && other.m_7527_().stream().noneMatch(ingredient -> ingredient.test(new ItemStack(item))));

            if (elsewhere && !BaseRecipeCondition.keeps(id))
                wrong.add(id.m_135815_() + " can already be made without him");

            // XP must be 10 plus twice the level; at level 29 that is 68. The long literal keeps
            // the sum in long arithmetic.
            if (recipe.getXp() != 10 + 2L * recipe.getLevel())
                wrong.add(id.m_135815_() + " pays " + recipe.getXp() + " XP at level " + recipe.getLevel());
        }

        helper.m_246336_(wrong.isEmpty(), String.join("; ", wrong));

        // Each of these must be the output of some tailoring recipe.
        for (String prize : List.of("plume_hat", "bicorne", "big_red_nose", "heart_glasses", "wide_brim_hat",
                "cabajis_scarf", "mh5_gas_mask", "fluffy_cape", "sogeking_mask", "umbrella", "medic_bag", "flag"))
            helper.m_246336_(made.contains(prize), "the Tailor does not sew the " + prize);

        // These are metal and must never be sewn.
        for (String metal : List.of("iron_jaw", "wootz_steel_armor", "pearl_body_armor"))
            helper.m_277053_(made.contains(metal), "the Tailor sews the " + metal + ", which is metal");

        // If no recipe makes the mask, orElseThrow makes the test error out instead of reporting a
        // message.
        ProfessionRecipe mask = sewing.stream()
                .filter(recipe -> net.minecraftforge.registries.ForgeRegistries.ITEMS.getKey(recipe.m_8043_(access).m_41720_()).m_135815_().equals("sogeking_mask"))
                .findFirst().orElseThrow();
        long clay = mask.m_7527_().stream().filter(i -> i.test(new ItemStack(Items.f_42461_))).count();
        long scrap = mask.m_7527_().stream().filter(i -> i.test(new ItemStack(CruiseItems.SCRAP_OF_CLOAK.get()))).count();
        long fragment = mask.m_7527_().stream().filter(i -> i.test(new ItemStack(CruiseItems.MASK_FRAGMENT.get()))).count();
        // The counts are 5 clay, 3 scrap and 1 fragment, which makes 9. Requiring exactly 9
        // ingredients therefore rules out anything else.
        helper.m_246336_(mask.getLevel() == 29 && clay == 5 && scrap == 3 && fragment == 1 && mask.m_7527_().size() == 9,
                "the Sogeking Mask is level " + mask.getLevel() + ", " + clay + " clay, " + scrap + " scrap, " + fragment + " fragment");

        // Each of these garments must take the item that fits its theme.
        Map<String, Item> coherent = Map.of(
                "fleet_admirals_hat", CruiseItems.SEAGULL.get(),
                "bastille_mask", CruiseItems.SHARK.get(),
                "kizarus_glasses", CruiseItems.LANTERN_FIREFLY.get(),
                "aces_hat", CruiseItems.FLAME_POWDER.get(),
                "fluffy_cape", CruiseItems.MOLE.get(),
                "straw_hat", CruiseBlocks.ANCIENT_RICE.produce().get());

        for (var pinned : coherent.entrySet())
        {
            // Each pinned garment must have a recipe, or orElseThrow ends the test.
            ProfessionRecipe garment = sewing.stream()
                    .filter(recipe -> net.minecraftforge.registries.ForgeRegistries.ITEMS.getKey(recipe.m_8043_(access).m_41720_()).m_135815_().equals(pinned.getKey()))
                    .findFirst().orElseThrow();
            helper.m_246336_(garment.m_7527_().stream().anyMatch(i -> i.test(new ItemStack(pinned.getValue()))),
                    "the " + pinned.getKey() + " is sewn without its " + net.minecraftforge.registries.ForgeRegistries.ITEMS.getKey(pinned.getValue()).m_135815_());
        }

        // Each of these outfit pieces must take the item tied to its wearer.
        Map<String, Item> outfits = Map.of(
                "arlongs_shirt", CruiseItems.SHARK.get(),
                "kuroobis_pants", CruiseItems.MISSILE_MANTA_RAY.get(),
                "mr_5s_shoes", CruiseItems.EXPLOSIVE_ROCK_FRAGMENT.get(),
                "mr_3s_shirt", Items.f_42784_,
                "frankys_shirt", net.minecraftforge.registries.ForgeRegistries.ITEMS.getValue(new net.minecraft.resources.ResourceLocation("mineminenomi", "cola")),
                "crocodiles_shoes", CruiseItems.ROCK_LIZARD.get());

        for (var pinned : outfits.entrySet())
        {
            ProfessionRecipe garment = sewing.stream()
                    .filter(recipe -> net.minecraftforge.registries.ForgeRegistries.ITEMS.getKey(recipe.m_8043_(access).m_41720_()).m_135815_().equals(pinned.getKey()))
                    .findFirst().orElseThrow();
            helper.m_246336_(garment.m_7527_().stream().anyMatch(i -> i.test(new ItemStack(pinned.getValue()))),
                    "the " + pinned.getKey() + " is sewn without its " + net.minecraftforge.registries.ForgeRegistries.ITEMS.getKey(pinned.getValue()).m_135815_());
        }

        // Every armour item of the base mod is sewn somewhere, apart from those listed as not cloth.
        Set<String> notCloth = Set.of("iron_jaw", "wootz_steel_armor", "pearl_body_armor", "pearl_head_armor",
                "pearl_legs_armor", "tomoe_drums", "celestial_dragon_bubble", "cola_backpack");
        List<String> unsewn = new ArrayList<>();

        // Only base mod items that are ArmorItems are considered. Anything not recorded in "made"
        // and not listed in notCloth is reported.
        for (var entry : net.minecraftforge.registries.ForgeRegistries.ITEMS.getEntries())
        {
            var id = entry.getKey().m_135782_();

            if (!id.m_135827_().equals("mineminenomi") || !(entry.getValue() instanceof net.minecraft.world.item.ArmorItem))
                continue;

            if (!made.contains(id.m_135815_()) && !notCloth.contains(id.m_135815_()))
                unsewn.add(id.m_135815_());
        }

        helper.m_246336_(unsewn.isEmpty(), unsewn.size() + " of the base mod's garments nobody sews: " + unsewn);

        // The Flag must be reachable at level 1, the lowest level.
        helper.m_246336_(sewing.stream().anyMatch(recipe -> recipe.getLevel() == 1
                        && recipe.m_8043_(access).m_150930_(net.minecraftforge.registries.ForgeRegistries.ITEMS.getValue(new net.minecraft.resources.ResourceLocation("mineminenomi", "flag")))),
                "the Flag is not sewn at level 1");

        helper.m_177412_();
    }

    @GameTest(m_177046_ = "empty")
    public static void aMasterTailorsWorkIsBetter(GameTestHelper helper)
    {
        RegistryAccess access = helper.m_177100_().m_9598_();
        ProfessionRecipe hatRecipe = helper.m_177100_().m_7465_().m_44051_().stream()
                .filter(recipe -> recipe.m_6671_() == CruiseRecipes.TAILORING.get()
                        && net.minecraftforge.registries.ForgeRegistries.ITEMS.getKey(recipe.m_8043_(access).m_41720_()).m_135815_().equals("marine_hat"))
                .map(recipe -> (ProfessionRecipe) recipe)
                .findFirst().orElseThrow();
        // Each ingredient is represented by element 0 of its array. An ingredient with an empty
        // array makes this throw.
        List<ItemStack> ingredients = hatRecipe.m_7527_().stream().map(i -> i.m_43908_()[0].m_41777_()).toList();

        IntFunction<ItemStack> sew = level -> {
            ServerPlayer tailor = player(helper);
            // The profession is chosen only when the player is not already in SOLO mode. The
            // second call then keeps the choice made by the first.
            if (AkumaProfessions.getMode(tailor) != ProfessionMode.SOLO)
                AkumaProfessions.choose(tailor, CruiseProfessions.TAILOR.get());
            // Talents are settled after the level is set and before the event is posted, so that
            // listeners see the player at that level.
            AkumaProfessions.setLevel(tailor, CruiseProfessions.TAILOR.get(), level);
            AkumaTalents.settle(tailor);

            ProfessionCraftEvent event = new ProfessionCraftEvent(tailor, hatRecipe,
                    CruiseBlocks.SEWING_TABLE.get(), ingredients, hatRecipe.m_8043_(access).m_41777_());
            MinecraftForge.EVENT_BUS.post(event);
            // The output is read back from the event, so any stack a listener sets there is what
            // gets checked.
            return event.getOutput();
        };

        // Levels 29 and 30 sit on either side of the master threshold.
        ItemStack journeyman = sew.apply(29);
        ItemStack master = sew.apply(30);

        // Level 29 sews a plain hat; level 30 sews a master's work signed by the tailor.
        helper.m_246336_(!Masterwork.isMaster(journeyman), "a level 29 Tailor sewed a master's work");
        // The signature is compared with the literal "cruise-test".
        helper.m_246336_(Masterwork.isMaster(master) && "cruise-test".equals(Masterwork.tailor(master)),
                "a level 30 Tailor's work is not a master's, signed by him");

        // A master's hat adds one armour and half a point of toughness on the head.
        EquipmentSlot head = EquipmentSlot.HEAD;
        // Returns the summed armour and toughness modifiers the stack gives in the given slot.
        java.util.function.BiFunction<ItemStack, EquipmentSlot, double[]> stats = (stack, slot) -> {
            var modifiers = stack.m_41638_(slot);
            double armor = modifiers.get(net.minecraft.world.entity.ai.attributes.Attributes.f_22284_).stream()
                    .mapToDouble(net.minecraft.world.entity.ai.attributes.AttributeModifier::m_22218_).sum();
            double toughness = modifiers.get(net.minecraft.world.entity.ai.attributes.Attributes.f_22285_).stream()
                    .mapToDouble(net.minecraft.world.entity.ai.attributes.AttributeModifier::m_22218_).sum();
            return new double[] { armor, toughness };
        };

        double[] plain = stats.apply(journeyman, head);
        double[] better = stats.apply(master, head);
        // The differences are compared within 1e-9 because they are double sums. For example, if
        // the plain hat gives 2 armour and 0 toughness, the master's must give 3 and 0.5.
        helper.m_246336_(Math.abs(better[0] - plain[0] - 1) < 1.0E-9
                        && Math.abs(better[1] - plain[1] - 0.5) < 1.0E-9,
                "a master's Marine Hat adds " + (better[0] - plain[0]) + " armour and "
                        + (better[1] - plain[1]) + " toughness");

        // The bonus does not apply on another slot.
        double[] wrongSlot = stats.apply(master, EquipmentSlot.CHEST);
        // Only armour is compared on the chest; toughness is not checked there.
        helper.m_246336_(wrongSlot[0] == stats.apply(journeyman, EquipmentSlot.CHEST)[0],
                "a master's hat adds armour on the chest");

        // A material that is not a garment cannot be marked as a master's work.
        helper.m_277053_(Masterwork.mark(new ItemStack(CruiseItems.SCRAP_OF_CLOAK.get()), "x"),
                "a Scrap of Cloak became a master's work");

        helper.m_177412_();
    }

}
