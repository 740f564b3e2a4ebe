/*
 * Holds rewards owed to helpers (Belly, one module stack and loot stacks), one per helper UUID, as
 * data found through of. award hands a reward over at once when Handing.canTake allows it, and
 * otherwise merges it into kept. The login and respawn handlers call handOver, which checks again
 * and then removes the due before give pays it out. m_7176_ writes kept as a "Dues" list, and load
 * rebuilds it from that list.
 */
package com.garrezo.inocruise.distress;

import com.garrezo.akumalib.util.AkumaAmounts;
import com.garrezo.akumalib.util.AkumaCurrency;
import com.garrezo.inocruise.util.Handing;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.minecraft.ChatFormatting;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.ComponentUtils;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.saveddata.SavedData;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

import xyz.pixelatedw.mineminenomi.api.enums.Currency;

@Mod.EventBusSubscriber(modid = "inocruise")
public class RepairDues extends SavedData {
    private static final String NAME = "inocruise_repair_dues";

    public record Due(long belly, ItemStack module, List<ItemStack> loot) {
        public Due(long belly, ItemStack module) { this(belly, module, List.of()); }

        /**
         * Example: this older (100, A, [x]) plus a newer (50, B, [y]) gives (150, B, [x, y, A]);
         * if m_41619_ held for B, it gives (150, A, [x, y]).
         */
        Due plus(Due other) {
            List<ItemStack> both = new ArrayList<>(loot);
            both.addAll(other.loot);
            // Belly adds and loot lists join, while only one module stays the module: the newer
            // due's module wins unless m_41619_ holds for it, and the older one joins the loot.
            if (!module.m_41619_() && !other.module.m_41619_()) both.add(module);
            return new Due(belly + other.belly, other.module.m_41619_() ? module : other.module, both);
        }
    }

    /**
     * keep's Map.merge passes the stored due as the receiver of plus and the new due as other, so
     * the newer module wins.
     */
    private final Map<UUID, Due> kept = new HashMap<>();

    /** The dues kept in the overworld's data storage. */
    public static RepairDues of(MinecraftServer server) {
        return server.m_129783_().m_8895_()
                .m_164861_(RepairDues::load, RepairDues::new, NAME);
    }

    /** Gives the reward now if the helper can take it, otherwise keeps it for later. */
    public static void award(MinecraftServer server, UUID helper, Due due) {
        ServerPlayer player = server.m_6846_().m_11259_(helper);
        // When canTake refuses, the due is stored rather than dropped, to be given by handOver
        // later.
        if (Handing.canTake(player)) {
            give(player, due);
        } else {
            of(server).keep(helper, due);
        }
    }

    private static void give(ServerPlayer player, Due due) {
        // Belly is capped at the room getRoom reports: with a due of 500 and room of 200, 200 is
        // given and the thanks message names 200.
        long belly = Math.min(AkumaCurrency.getRoom(player, Currency.BELLY), due.belly);

        if (belly > 0) AkumaCurrency.give(player, Currency.BELLY, belly);
        player.m_5661_(Component.m_237110_("inocruise.distress.thanks",
                ComponentUtils.m_178433_(named(due, belly), Component.m_237113_(", "))).m_130940_(ChatFormatting.GREEN), false);

        List<ItemStack> handed = new ArrayList<>();
        // The module goes first, then each loot stack, all as m_41777_ results.
        if (!due.module.m_41619_()) handed.add(due.module.m_41777_());
        due.loot.forEach(stack -> handed.add(stack.m_41777_()));

        for (ItemStack stack : handed) {
            // A stack that m_36054_ does not take goes through m_36176_ instead.
            if (!player.m_150109_().m_36054_(stack)) player.m_36176_(stack, false);
        }
    }

    /** What a reward came to, like stacks folded together, one component per part. */
    public static List<Component> named(Due due, long belly) {
        List<Component> named = new ArrayList<>();
        named.add(Component.m_237110_("inocruise.distress.thanks.belly", AkumaAmounts.grouped(belly)));
        if (!due.module.m_41619_()) named.add(due.module.m_41786_().m_6881_().m_130940_(ChatFormatting.GOLD));

        List<ItemStack> kinds = new ArrayList<>();
        for (ItemStack stack : due.loot) {
            ItemStack same = null;
            for (ItemStack kind : kinds) if (ItemStack.m_150942_(kind, stack)) same = kind;

            if (same != null) same.m_41769_(stack.m_41613_());
            else kinds.add(stack.m_41777_());
        }
        for (ItemStack kind : kinds)
            named.add(Component.m_237113_(kind.m_41613_() + " ").m_7220_(kind.m_41786_()));

        return named;
    }

    public void keep(UUID helper, Due due) {
        kept.merge(helper, due, Due::plus);
        m_77762_();
    }

    public Due waiting(UUID helper) {
        // Never returns null; an absent helper gets a zero, module-less due, and nothing is
        // removed.
        return kept.getOrDefault(helper, new Due(0, ItemStack.f_41583_));
    }

    @SubscribeEvent
    public static void aHelperComesIn(PlayerEvent.PlayerLoggedInEvent event) {
        if (event.getEntity() instanceof ServerPlayer player && player.m_20194_() != null) handOver(player);
    }

    @SubscribeEvent
    public static void aHelperRisesAgain(PlayerEvent.PlayerRespawnEvent event) {
        if (event.getEntity() instanceof ServerPlayer player && player.m_20194_() != null) handOver(player);
    }

    /** Gives a waiting reward if its helper can take it; returns whether one was given. */
    public static boolean handOver(ServerPlayer player) {
        // Checked before removal, so a helper who can't take the reward keeps it stored for the
        // next login or respawn.
        if (!Handing.canTake(player)) return false;

        RepairDues dues = of(player.m_20194_());
        // Removal happens before give, so a repeated call finds nothing and returns false.
        Due due = dues.kept.remove(player.m_20148_());
        if (due == null) return false;

        dues.m_77762_();
        give(player, due);
        return true;
    }

    @Override
    public CompoundTag m_7176_(CompoundTag tag) {
        ListTag list = new ListTag();
        kept.forEach((helper, due) -> {
            CompoundTag one = new CompoundTag();
            one.m_128362_("Helper", helper);
            one.m_128356_("Belly", due.belly);
            // Module and Loot are written only when present; load reads them back as f_41583_ and
            // an empty list.
            if (!due.module.m_41619_()) one.m_128365_("Module", due.module.m_41739_(new CompoundTag()));
            if (!due.loot.isEmpty()) {
                ListTag loot = new ListTag();
                due.loot.forEach(stack -> loot.add(stack.m_41739_(new CompoundTag())));
                one.m_128365_("Loot", loot);
            }
            list.add(one);
        });
        tag.m_128365_("Dues", list);
        return tag;
    }

    public static RepairDues load(CompoundTag tag) {
        RepairDues dues = new RepairDues();
        ListTag list = tag.m_128437_("Dues", 10);
        for (int i = 0; i < list.size(); i++) {
            CompoundTag one = list.m_128728_(i);
            // Entries without a Helper UUID are skipped.
            if (!one.m_128403_("Helper")) continue;

            List<ItemStack> loot = new ArrayList<>();
            ListTag held = one.m_128437_("Loot", 10);
            for (int j = 0; j < held.size(); j++) {
                ItemStack stack = ItemStack.m_41712_(held.m_128728_(j));
                // Loot stacks for which m_41619_ holds after reading are dropped.
                if (!stack.m_41619_()) loot.add(stack);
            }

            dues.kept.put(one.m_128342_("Helper"), new Due(one.m_128454_("Belly"),
                    one.m_128441_("Module") ? ItemStack.m_41712_(one.m_128469_("Module")) : ItemStack.f_41583_, loot));
        }
        return dues;
    }
}
