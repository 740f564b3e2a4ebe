/*
 * Fills the profession drops screen for three categories, mining, captures and fishing, and adds a
 * recipe-viewer note for the upgrade bench. register hands ProfessionDrops each category's id,
 * profession, title key, icon and tool list, then a provider that takes a server and a consumer.
 * The provider builds rows from the mining table, the fishing table, every pocket fish item and
 * the hunting table, where each rare variant in VARIANTS follows its species. Every row is a
 * ProfessionDrops.Drop carrying its category id, input stacks, outputs, minimum level, xp paid
 * through the matching Pace, notes and extra lines.
 */
package com.garrezo.inocruise.util;

import com.garrezo.akumalib.api.common.BiomeNames;
import com.garrezo.akumalib.api.entities.creatures.CreatureHabitats;
import com.garrezo.akumalib.api.professions.LootSummary;
import com.garrezo.akumalib.api.professions.ProfessionDrops;
import com.garrezo.akumalib.api.traps.TrapBlock;
import com.garrezo.akumalib.compat.RecipeViewers;
import com.garrezo.inocruise.fishing.FishingEntry;
import com.garrezo.inocruise.fishing.FishingTable;
import com.garrezo.inocruise.fishing.PocketFishItem;
import com.garrezo.inocruise.hunting.HuntingTable;
import com.garrezo.inocruise.init.CruiseBlocks;
import com.garrezo.inocruise.init.CruiseItems;
import com.garrezo.inocruise.init.CruiseProfessions;
import com.garrezo.inocruise.items.BugNetItem;
import com.garrezo.inocruise.items.HullModuleItem;
import com.garrezo.inocruise.items.HuntingGearItem;
import com.garrezo.inocruise.items.RodUpgradeItem;
import com.garrezo.inocruise.mining.MiningEntry;
import com.garrezo.inocruise.mining.MiningTable;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Predicate;
import java.util.function.Supplier;

import net.minecraft.ChatFormatting;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.tags.TagKey;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.FishingRodItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.PickaxeItem;
import net.minecraft.world.level.block.Block;
import net.minecraftforge.registries.ForgeRegistries;

/**
 * Fills the profession screen's <em>Drops</em> tab for INO-cruise's three
 * professions: mining, captures and fishing.
 */
public final class CruiseDrops {

    /**
     * These ids are both the category keys passed to registerCategory and the category each Drop
     * row names, so a row lands in the tab whose id it carries.
     */
    public static final ResourceLocation MINING = new ResourceLocation("inocruise", "mining");
    public static final ResourceLocation CAPTURES = new ResourceLocation("inocruise", "captures");
    public static final ResourceLocation FISHING = new ResourceLocation("inocruise", "fishing");

    private CruiseDrops() {}

    /** Registers the three categories, the upgrade bench note and every drop. */
    public static void register() {
        // Icons and tool lists are passed as suppliers, so the registry scan in tools runs only
        // when a supplier is called, not while registering.
        ProfessionDrops.registerCategory(new ProfessionDrops.Category(MINING,
                CruiseProfessions.MINER.getId(), "inocruise.drops.mining",
                () -> new ItemStack(Items.f_42385_),
                () -> tools(PickaxeItem.class::isInstance)));
        // Because && binds tighter than ||, an item matches if it is a bug net, or if it is a
        // BlockItem whose placed block is a TrapBlock; the pattern variable block exists only on
        // that second branch.
        ProfessionDrops.registerCategory(new ProfessionDrops.Category(CAPTURES,
                CruiseProfessions.HUNTER.getId(), "inocruise.drops.captures",
                () -> new ItemStack(CruiseItems.BUG_CATCHER_NET.get()),
                // Bug nets, and every block item that places a trap.
                () -> tools(item -> item instanceof BugNetItem
                        || item instanceof BlockItem block && block.m_40614_() instanceof TrapBlock)));
        ProfessionDrops.registerCategory(new ProfessionDrops.Category(FISHING,
                CruiseProfessions.FISHER.getId(), "inocruise.drops.fishing",
                () -> new ItemStack(CruiseItems.WHOPPER_FISHING_ROD.get()),
                () -> tools(FishingRodItem.class::isInstance)));

        // The note's stack list always starts with the bench itself, followed by each matching
        // item in registry iteration order.
        RecipeViewers.note(() -> {
            List<ItemStack> items = new ArrayList<>();
            items.add(new ItemStack(CruiseBlocks.UPGRADE_BENCH.get()));
            // Every rod upgrade, hull module and hunting kit the bench works with.
            for (Item item : ForgeRegistries.ITEMS.getValues()) {
                if (item instanceof RodUpgradeItem || item instanceof HullModuleItem
                        || item instanceof HuntingGearItem) {
                    items.add(new ItemStack(item));
                }
            }
            return items;
        }, Component.m_237115_("inocruise.note.upgrade_bench"),
                Component.m_237115_("inocruise.note.upgrade_bench.rods"),
                Component.m_237115_("inocruise.note.upgrade_bench.hulls"),
                Component.m_237115_("inocruise.note.upgrade_bench.kit"));

        // Rows reach the consumer in a fixed order: mining, then fishing, then opened pocket fish,
        // then captures.
        ProfessionDrops.register((server, out) -> {
            mining().forEach(out);
            fishing(server).forEach(out);
            opened(server).forEach(out);

            // Captures, sorted by minimum level, then by entity id.
            for (var found : HuntingTable.INSTANCE.entries().entrySet().stream()
                    .sorted(Comparator.comparingInt(
                            (Map.Entry<ResourceLocation, HuntingTable.Entry> found) ->
                                    found.getValue().minLevel())
                            .thenComparing(found -> found.getKey().toString()))
                    .toList()) {
                ResourceLocation entity = found.getKey();
                HuntingTable.Entry entry = found.getValue();
                // The capture loot table sits under the entity's own namespace, so
                // inocruise:hercules_beetle reads from inocruise:capture/hercules_beetle.
                ResourceLocation table = new ResourceLocation(entity.m_135827_(),
                        "capture/" + entity.m_135815_());
                // Entities missing from the registry get no habitat lines.
                List<Component> where = ForgeRegistries.ENTITY_TYPES.containsKey(entity)
                        ? CreatureHabitats.describe(server,
                                ForgeRegistries.ENTITY_TYPES.getValue(entity))
                        : List.of();

                // The species row pays the entry's base xp; a rare variant instead pays the base
                // xp times rareVariantMultiplier, rounded, so base 10 with multiplier 2.5 pays
                // Pace on 25.
                out.accept(capture(new ItemStack(CruisePerks.creatureIcon(entity)),
                        LootSummary.summarize(server, table), entry,
                        Pace.HUNTER.paid(entry.xp()), where));

                // Rare variants follow their species' row, with the xp scaled
                // by the entry's rare variant multiplier.
                for (Variant variant : VARIANTS) {
                    // Each variant is compared with every hunting entry, so a variant whose
                    // species has no entry gets no row; a matching variant reuses the species'
                    // entry for level, tool and first-catch xp, and reuses its habitat lines.
                    if (variant.entity().equals(entity)) {
                        out.accept(capture(new ItemStack(variant.item().get()),
                                LootSummary.summarize(server, variant.table()), entry,
                                Pace.HUNTER.paid(Math.round(entry.xp() * entry.rareVariantMultiplier())),
                                where));
                    }
                }
            }

        });
    }

    /** One captures row: the creature, its loot, first-catch xp and the tool it needs, if any. */
    private static ProfessionDrops.Drop capture(ItemStack creature,
                                                List<ProfessionDrops.Output> outputs,
                                                HuntingTable.Entry entry, long xp,
                                                List<Component> where) {
        // First-catch xp goes into notes, while habitat and tool text go into lines.
        List<Component> notes = new ArrayList<>();
        notes.add(Component.m_237110_("inocruise.drops.first_catch", entry.firstCaptureXp()));
        // The habitat list is copied before the tool line is added, because the same list is
        // shared by a species and its variants, and may be the immutable List.of().
        List<Component> lines = new ArrayList<>(where);
        if (entry.tool() != null) {
            lines.add(Component.m_237110_("inocruise.drops.only_with", entry.tool().m_41466_())
                    .m_130940_(ChatFormatting.GOLD));
        }
        // The row's minimum level is the hunting entry's, with the creature as its only input
        // stack.
        return new ProfessionDrops.Drop(CAPTURES, List.of(creature),
                outputs, entry.minLevel(), xp, notes, lines);
    }

    /**
     * One row per mining entry: the blocks it covers, directly or by tag,
     * and its finds. Sorted by the lowest level a find drops at, then by xp,
     * then by id.
     */
    private static List<ProfessionDrops.Drop> mining() {
        // Sorting a copy leaves the mining table's own list untouched.
        List<MiningEntry> entries = new ArrayList<>(MiningTable.INSTANCE.getEntries());
        // An entry with no finds gets Integer.MAX_VALUE from firstFindLevel and so sorts after all
        // others.
        entries.sort(Comparator.comparingInt(CruiseDrops::firstFindLevel)
                .thenComparingLong(MiningEntry::xp)
                .thenComparing(entry -> entry.id().toString()));
        List<ProfessionDrops.Drop> drops = new ArrayList<>();
        for (MiningEntry entry : entries) {
            // A LinkedHashSet keeps first-seen order and drops repeats, so a block both listed
            // directly and reached through a tag shows once.
            Set<Item> blocks = new LinkedHashSet<>();
            for (Block block : entry.blocks()) blocks.add(block.m_5456_());
            for (TagKey<Block> tag : entry.tags()) {
                BuiltInRegistries.f_256975_.m_206058_(tag)
                        .forEach(holder -> blocks.add(holder.m_203334_().m_5456_()));
            }
            blocks.remove(Items.f_41852_); // blocks without an item form
            // Each find becomes its own output with its count range, chance and minimum level, and
            // its xp paid through the miner's Pace.
            List<ProfessionDrops.Output> outputs = entry.finds().stream()
                    .map(find -> new ProfessionDrops.Output(new ItemStack(find.item()),
                            find.min(), find.max(), find.chance(), find.minLevel(),
                            Pace.MINER.paid(find.xp())))
                    .toList();
            List<Component> notes = entry.replacesDrops()
                    ? List.of(Component.m_237115_("inocruise.drops.replaces"))
                    : List.of();
            // The row itself is fixed at level 1; the level gates live on each output instead.
            drops.add(new ProfessionDrops.Drop(MINING, blocks.stream().map(ItemStack::new).toList(),
                    outputs, 1, Pace.MINER.paid(entry.xp()), notes));
        }
        return drops;
    }

    /** Where a fish is caught, what comes up and which rods catch it. */
    private static List<ProfessionDrops.Drop> fishing(MinecraftServer server) {
        // Rows run from the lowest minimum level up, with ties broken by the entry id's string
        // form.
        List<FishingEntry> entries = new ArrayList<>(FishingTable.INSTANCE.getEntries());
        entries.sort(Comparator.comparingInt(FishingEntry::minLevel)
                .thenComparing(entry -> entry.id().toString()));
        // Every fishing rod.
        List<ItemStack> rods = tools(FishingRodItem.class::isInstance);
        List<ProfessionDrops.Drop> drops = new ArrayList<>();
        for (FishingEntry entry : entries) {
            // Entries for which livesSomewhere answers false get no row at all.
            if (!entry.livesSomewhere(server)) continue;

            List<Component> notes = new ArrayList<>();
            notes.add(Component.m_237110_("inocruise.drops.first_catch",
                    entry.firstCatchXp()));
            // A max size of zero or less means no size line; sizes print through size, so 12.0
            // shows as 12.
            if (entry.maxSize() > 0) {
                notes.add(Component.m_237110_("inocruise.drops.fish_size",
                        size(entry.minSize()), size(entry.maxSize())));
            }
            // Every rule the biome filter applies, written as words.
            List<Component> where = new ArrayList<>();
            where.add(Component.m_237115_("inocruise.drops.waters")
                    .m_130940_(ChatFormatting.GOLD));
            where.addAll(fishWhere(server, entry));

            // The fish output always yields exactly one item and carries no xp of its own; the
            // catch xp sits on the row.
            ProfessionDrops.Output fish = new ProfessionDrops.Output(new ItemStack(entry.item()),
                    1, 1, entry.chance(), entry.minLevel(), 0);

            // Lava fish are caught only with the Sea King rod.
            List<ItemStack> tools = entry.lava()
                    ? List.of(new ItemStack(CruiseItems.SEA_KING_FISHING_ROD.get()))
                    : rods;
            // Lava entries list only the Sea King rod as their tool, while every other entry
            // shares the one rods list built above.
            drops.add(new ProfessionDrops.Drop(FISHING, tools, List.of(fish),
                    entry.minLevel(), Pace.FISHER.paid(entry.xp()), notes, where));
        }
        return drops;
    }

    /**
     * Where a fish lives, as lines for the drops screen; a creature the catch
     * summons is shown in red.
     */
    public static List<Component> fishWhere(MinecraftServer server, FishingEntry entry) {
        // Lines come in a fixed order: the summoned creature, lava rules, biome lines, then depth
        // and height limits.
        List<Component> where = new ArrayList<>();
        if (entry.summons() != null) {
            where.add(BiomeNames.indent(Component.m_237110_("inocruise.drops.summons",
                    entry.summons().m_20676_()).m_130940_(ChatFormatting.RED)));
        }
        if (entry.lava()) {
            where.add(BiomeNames.indent(Component.m_237115_("inocruise.drops.in_lava")
                    .m_130940_(ChatFormatting.GOLD)));
            where.add(BiomeNames.indent(Component.m_237110_("inocruise.drops.only_with",
                    CruiseItems.SEA_KING_FISHING_ROD.get().m_41466_())
                    .m_130940_(ChatFormatting.GOLD)));
        }
        where.addAll(BiomeNames.lines(server, entry.biomeIds(), entry.biomeTags()));
        // Values at the unbounded defaults are skipped: a minimum depth of 1 adds nothing while 3
        // adds a line, and likewise a maximum depth of 256 or more, or Y limits at the int
        // extremes.
        if (entry.minDepth() > 1) {
            where.add(BiomeNames.indent(Component.m_237110_("inocruise.drops.min_depth",
                    entry.minDepth())));
        }
        if (entry.maxDepth() < 256) {
            where.add(BiomeNames.indent(Component.m_237110_("inocruise.drops.max_depth",
                    entry.maxDepth())));
        }
        if (entry.minY() != Integer.MIN_VALUE) {
            where.add(BiomeNames.indent(Component.m_237110_("inocruise.drops.min_y",
                    entry.minY())));
        }
        // The max-height line uses the library's habitat key rather than one of this mod's keys.
        if (entry.maxY() != Integer.MAX_VALUE) {
            where.add(BiomeNames.indent(Component.m_237110_("akumalib.habitat.max_y",
                    entry.maxY())));
        }
        return where;
    }

    /** Pocket fish and what opening one yields; opening pays no xp. */
    private static List<ProfessionDrops.Drop> opened(MinecraftServer server) {
        List<ProfessionDrops.Drop> drops = new ArrayList<>();
        // Each PocketFishItem in the registry gets one row whose outputs come from its own loot
        // table.
        for (var item : ForgeRegistries.ITEMS.getValues()) {
            if (!(item instanceof PocketFishItem pocket)) continue;
            // The row's level comes from the fishing entry for this item, or 1 when find returns
            // none; xp is always 0.
            FishingEntry entry = FishingTable.INSTANCE.find(item);
            drops.add(new ProfessionDrops.Drop(FISHING, List.of(new ItemStack(item)),
                    LootSummary.summarize(server, pocket.table()),
                    entry == null ? 1 : entry.minLevel(), 0, List.of(
                            Component.m_237115_("inocruise.drops.opened")),
                    List.of()));
        }
        return drops;
    }

    /**
     * Whole values drop the decimal: 12.0 prints as 12, while 12.5 stays 12.5.
     */
    private static String size(float centimetres) {
        // Whole centimetres print without a trailing ".0".
        return centimetres == Math.rint(centimetres)
                ? String.valueOf((int) centimetres)
                : String.valueOf(centimetres);
    }

    /** The lowest level at which any of the entry's finds drops. */
    private static int firstFindLevel(MiningEntry entry) {
        // Finds at levels 5 and 2 give 2; an entry with no finds gives Integer.MAX_VALUE.
        return entry.finds().stream().mapToInt(MiningEntry.Find::minLevel).min().orElse(Integer.MAX_VALUE);
    }

    /** Every registered item matching {@code kind}, as stacks. */
    private static List<ItemStack> tools(Predicate<Item> kind) {
        // Stacks follow registry iteration order, and Stream.toList returns an unmodifiable list.
        return ForgeRegistries.ITEMS.getValues().stream()
                .filter(kind)
                .map(ItemStack::new)
                .toList();
    }

    /** A rare variant of a creature: its item and its capture loot table. */
    private record Variant(ResourceLocation entity, Supplier<? extends Item> item,
                           ResourceLocation table) {}

    /**
     * Each variant ties a species' entity id to the item shown for its rare form and the loot
     * table read for that form.
     */
    private static final List<Variant> VARIANTS = List.of(
            new Variant(new ResourceLocation("inocruise", "hercules_beetle"),
                    CruiseItems.GOLDEN_HERCULES,
                    new ResourceLocation("inocruise", "capture/golden_hercules")),
            new Variant(new ResourceLocation("inocruise", "swallowtail_butterfly"),
                    CruiseItems.INVISIBLE_SWALLOWTAIL,
                    new ResourceLocation("inocruise", "capture/invisible_swallowtail")));

}
