/*
 * Deciphers a torn treasure map when a player uses it, but only on the server, by passing the
 * item's fixed grade to TreasureHunts.decipher. Any result other than DONE shows a red message and
 * leaves the stack untouched. DONE removes one map, plays a sound and shows a gold message.
 */
package com.garrezo.inocruise.treasure;

import com.garrezo.inocruise.init.CruiseProfessions;

import java.util.List;
import java.util.Locale;

import javax.annotation.Nullable;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.level.Level;

/**
 * A torn treasure map that is deciphered on use.
 *
 * <p>Each piece knows the grade of its treasure, whose level in the merchant
 * profession is shown in the tooltip and in the failure messages. A
 * successful decipher consumes one map.</p>
 */
public class TornTreasureMapItem extends Item {

    /**
     * Set once per item instance, so every stack of this item shares the same grade.
     */
    private final TreasureHunts.Grade grade;

    public TornTreasureMapItem(Properties properties, TreasureHunts.Grade grade) {
        super(properties);
        this.grade = grade;
    }

    public TreasureHunts.Grade getGrade() {
        return grade;
    }

    @Override
    public InteractionResultHolder<ItemStack> m_7203_(Level level, Player player, InteractionHand hand) {
        ItemStack scrap = player.m_21120_(hand);

        if (player instanceof ServerPlayer server) {
            TreasureHunts.Result result = TreasureHunts.decipher(server, grade);

            // The message key comes from the lowercased result name, so a result named FOO reads
            // "inocruise.treasure.foo". The merchant profession name and grade level fill its
            // arguments.
            if (result != TreasureHunts.Result.DONE) {
                player.m_5661_(
                        Component.m_237110_("inocruise.treasure." + result.name().toLowerCase(Locale.ROOT),
                                CruiseProfessions.MERCHANT.get().getDisplayName(),
                                grade.level()).m_130940_(ChatFormatting.RED),
                        true);

                return InteractionResultHolder.m_19100_(scrap);
            }

            // Shrinks only the held stack, by one map per successful decipher.
            scrap.m_41774_(1);

            level.m_5594_(null, player.m_20183_(), SoundEvents.f_11713_, SoundSource.PLAYERS, 1.0F, 0.8F);
            player.m_5661_(Component.m_237115_("inocruise.treasure.deciphered").m_130940_(ChatFormatting.GOLD), true);

            return InteractionResultHolder.m_19096_(scrap);
        }

        // On the client nothing is deciphered or consumed; the stack is returned as it is.
        return InteractionResultHolder.m_19090_(scrap);
    }

    @Override
    public void m_7373_(ItemStack stack, @Nullable Level level, List<Component> tooltip, TooltipFlag flag) {
        // The same line is added whatever the stack, level or flag is, so a null level is harmless
        // here.
        tooltip.add(Component.m_237110_("tooltip.inocruise.torn_map",
                CruiseProfessions.MERCHANT.get().getDisplayName(), grade.level())
                .m_130940_(ChatFormatting.GRAY));
    }
}
