/*
 * Places a hull boat that carries this item's fixed hull and pattern at the point where the
 * player's view ray meets a block, and lists the hull's traits in the tooltip. Use traces the view
 * ray, refuses if the eye is inside a nearby entity's box, builds the boat facing the player's
 * yaw, and only then checks that the spot is free. Spawning the boat, the place event and using up
 * the item happen on the server only. The use stat and the sided success result happen on both
 * sides. The tooltip reads the fitted modules from the stack's NBT through HullModule.on.
 */
package com.garrezo.inocruise.entities;

import java.util.List;

import javax.annotation.Nullable;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.stats.Stats;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntitySelector;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.gameevent.GameEvent;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;

/**
 * Item that places a {@link HullBoatEntity} with a fixed hull and pattern.
 */
public class HullBoatItem extends Item {

    /**
     * Set once in the constructor and given to every boat this item places and to the tooltip.
     */
    private final HullBoatEntity.Hull hull;
    private final HullBoatEntity.Pattern pattern;

    public HullBoatItem(HullBoatEntity.Hull hull, HullBoatEntity.Pattern pattern, Item.Properties properties) {
        // Hulls don't stack.
        super(properties.m_41487_(1));
        this.hull = hull;
        this.pattern = pattern;
    }

    public HullBoatEntity.Hull getHull() {
        return this.hull;
    }

    public HullBoatEntity.Pattern getPattern() {
        return this.pattern;
    }

    @Override
    public InteractionResultHolder<ItemStack> m_7203_(Level level, Player player, InteractionHand hand) {
        ItemStack stack = player.m_21120_(hand);
        // Counting any fluid lets the ray stop on a fluid surface, so the boat is placed on top of
        // the water rather than on the bed beneath it.
        HitResult hit = m_41435_(level, player, ClipContext.Fluid.ANY);
        if (hit.m_6662_() != HitResult.Type.BLOCK) {
            return InteractionResultHolder.m_19098_(stack);
        }
        // Don't place while the player's eye is inside a nearby pickable entity.
        Vec3 look = player.m_20252_(1.0F);
        // The search box is the player's box stretched 5 blocks along the look vector, then grown
        // by 1 on every side, so only entities near the line of sight are checked.
        List<Entity> between = level.m_6249_(player,
                player.m_20191_().m_82369_(look.m_82490_(5.0D)).m_82400_(1.0D),
                EntitySelector.f_20408_);
        Vec3 eye = player.m_146892_();
        for (Entity e : between) {
            // Each entity's box is grown by that entity's own pick radius before the test for
            // whether it contains the eye position.
            if (e.m_20191_().m_82400_(e.m_6143_()).m_82390_(eye)) {
                return InteractionResultHolder.m_19098_(stack);
            }
        }
        HullBoatEntity boat = new HullBoatEntity(level, hit.m_82450_().f_82479_, hit.m_82450_().f_82480_,
                hit.m_82450_().f_82481_, this.hull, this.pattern);
        boat.m_146922_(player.m_146908_());
        boat.launchedBy(player, stack);
        // The boat is already placed and turned, so this test uses its final box at the hit point;
        // a blocked spot returns fail and keeps the stack.
        if (!level.m_45756_(boat, boat.m_20191_())) {
            // No room for the boat there.
            return InteractionResultHolder.m_19100_(stack);
        }
        if (!level.m_5776_()) {
            level.m_7967_(boat);
            level.m_220400_(player, GameEvent.f_157810_, hit.m_82450_());
            if (!player.m_150110_().f_35937_) {
                stack.m_41774_(1);
            }
        }
        player.m_36246_(Stats.f_12982_.m_12902_(this));
        return InteractionResultHolder.m_19092_(stack, level.m_5776_());
    }

    @Override
    public void m_7373_(ItemStack stack, @Nullable Level level, List<Component> tooltip, TooltipFlag flag) {
        tooltip.add(Component.m_237110_("inocruise.hull.blows", this.hull.timbers())
                .m_130940_(ChatFormatting.GREEN));
        tooltip.add(Component.m_237110_("inocruise.hull.seats", this.pattern.seats())
                .m_130940_(ChatFormatting.GREEN));
        if (this.pattern.slots() > 0) {
            tooltip.add(Component.m_237110_("inocruise.hull.hold", this.pattern.slots())
                    .m_130940_(ChatFormatting.GREEN));
        }
        if (this.pattern == HullBoatEntity.Pattern.FISHING) {
            // Always 25, shown as the fishing percentage for the fishing pattern only.
            int lurePct = Math.round(25.0F);
            tooltip.add(Component.m_237110_("inocruise.hull.fishing", lurePct)
                    .m_130940_(ChatFormatting.GREEN));
        }
        // Only hulls with a speed above 1.0 get this line; a speed of exactly 1.0 does not.
        if (this.hull.speed() > 1.0F) {
            tooltip.add(Component.m_237115_("inocruise.hull.buoyant").m_130940_(ChatFormatting.GREEN));
        }
        // List the modules fitted on this hull item.
        for (HullModule module : HullModule.on(stack)) {
            tooltip.add(Component.m_237110_("inocruise.hull_module.fitted",
                    Component.m_237115_(module.getDescriptionId())).m_130940_(ChatFormatting.BLUE));
        }
    }
}
