// Stand-in for Minecraft's FishingRodItem: only the members this mod calls or overrides; casts and reels in a hook.
package net.minecraft.world.item;

import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.projectile.FishingHook;
import net.minecraft.world.level.Level;

public class FishingRodItem extends Item {
    public FishingRodItem(Properties p) { super(p); }

    @Override public InteractionResultHolder<ItemStack> m_7203_(Level level, Player player, InteractionHand hand) {
        ItemStack stack = player.m_21120_(hand);
        if (player.f_36083_ != null) {
            if (!level.m_5776_()) stack.m_41622_(player.f_36083_.retrieve(stack), player, p -> p.m_21190_(hand));
        } else if (!level.m_5776_()) {
            // Luck and lure are fixed at 0 here; Minecraft reads them from the rod's enchantments.
            level.m_7967_(new FishingHook(player, level, 0, 0));
        }
        return InteractionResultHolder.m_19092_(stack, level.m_5776_());
    }
}
