/*
 * Defines a consumable remedy whose effects come from a Remedy record and are scaled by a
 * per-stack potency multiplier. The finish-using step and the tooltip both call potency, so heal,
 * boost duration and nutrition scale the same way in what is applied and in what is shown. On
 * finishing use it heals, removes each cured effect, grants the boost and, for potent stacks eaten
 * by a player, adds extra nutrition before handing off to the base Item behaviour. The remedy's
 * kind picks between drink and eat for the animation and sounds.
 */
package com.garrezo.inocruise.chemistry;

import com.garrezo.inocruise.cooking.DishTooltips;

import java.util.List;

import javax.annotation.Nullable;

import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.util.StringUtil;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.item.UseAnim;
import net.minecraft.world.level.Level;

/**
 * A remedy: cures effects, heals, adds nutrition and can grant a brief effect.
 * Heal, nutrition and the effect's duration scale with the stack's potency.
 */
public class RemedyItem extends Item {

    public static final String POTENT_TAG = "CruisePotent";
    /** Float potency multiplier; takes precedence over the {@link #POTENT_TAG} flag. */
    public static final String POTENCY_TAG = "CruisePotency";
    /**
     * The multiplier a stack gets when it carries only the POTENT_TAG flag.
     */
    private static final float POTENT_OF_BEFORE = 1.5F;

    /** Effective multiplier for a remedy's heal, boost duration and nutrition — 1.0 if untouched. */
    public static float potency(ItemStack stack) {
        // A stack with no tag data is untouched and keeps the base multiplier 1.0.
        if (stack.m_41783_() == null) return 1.0F;
        // A stored float wins even when it is below 1, so 0.5 halves heal and boost duration.
        // Without it, the POTENT_TAG flag gives 1.5, and anything else gives 1.0.
        return stack.m_41783_().m_128441_(POTENCY_TAG) ? stack.m_41783_().m_128457_(POTENCY_TAG)
                : stack.m_41783_().m_128471_(POTENT_TAG) ? POTENT_OF_BEFORE : 1.0F;
    }

    private final Remedy remedy;

    public RemedyItem(Remedy remedy, Properties properties) {
        // The remedy's food properties go on the item properties, and only the extra nutrition is
        // added by hand below.
        super(properties.m_41489_(remedy.food()));
        this.remedy = remedy;
    }

    public Remedy getRemedy() {
        return remedy;
    }

    /** Whether this stack's potency is above the base multiplier. */
    public static boolean isPotent(ItemStack stack) {
        // The test is strictly greater, so a potency of exactly 1.0 or a reduced one such as 0.8
        // is not potent: it gets no extra nutrition and no potent tooltip line.
        return potency(stack) > 1.0F;
    }

    @Override
    public ItemStack m_5922_(ItemStack stack, Level level, LivingEntity entity) {
        boolean potent = isPotent(stack);
        if (!level.m_5776_()) {
            float potency = potency(stack);

            if (remedy.heal() > 0F) {
                // Example: heal 4 at potency 1.5 heals 6.
                entity.m_5634_(remedy.heal() * potency);
            }

            for (MobEffect effect : remedy.cures()) {
                entity.m_21195_(effect);
            }

            Remedy.Boost boost = remedy.boost();
            if (boost != null) {
                // Only the duration scales and is rounded, so 200 ticks at 1.5 gives 300; the
                // amplifier stays as given.
                entity.m_7292_(new MobEffectInstance(boost.effect(),
                        Math.round(boost.ticks() * potency), boost.amplifier()));
            }

            // Potent remedies add the extra share of nutrition on top of the food value.
            if (potent && remedy.nutrition() > 0 && entity instanceof Player player) {
                // Only the share above 1.0 is added here. Example: nutrition 4 at potency 1.5 adds
                // round(4 × 0.5) = 2, with the remedy's saturation unscaled.
                player.m_36324_().m_38707_(Math.round(remedy.nutrition() * (potency - 1F)), remedy.saturation());
            }
        }
        return super.m_5922_(stack, level, entity);
    }

    @Override
    public UseAnim m_6164_(ItemStack stack) {
        return remedy.kind() == Remedy.Kind.TONIC ? UseAnim.DRINK : UseAnim.EAT;
    }

    @Override
    public SoundEvent m_6023_() {
        return SoundEvents.f_11911_;
    }

    @Override
    public SoundEvent m_6061_() {
        return remedy.kind() == Remedy.Kind.TONIC ? SoundEvents.f_11911_ : super.m_6061_();
    }

    @Override
    public void m_7373_(ItemStack stack, @Nullable Level level, List<Component> tooltip, TooltipFlag flag) {
        float potency = potency(stack);
        if (remedy.heal() > 0F) {
            // Heal is shown as half the health value, in hearts: heal 3 at potency 1.5 is 4.5,
            // shown as 2.25.
            tooltip.add(Component.m_237110_("tooltip.inocruise.remedy.heal", format(remedy.heal() * potency / 2F))
                    .m_130940_(DishTooltips.BONUS));
        }
        if (remedy.nutrition() > 0) {
            // Shows the full scaled nutrition, so 4 at potency 1.5 appears as 6.
            tooltip.add(Component.m_237110_("tooltip.inocruise.remedy.hunger",
                    Math.round(remedy.nutrition() * potency)).m_130940_(DishTooltips.BONUS));
        }
        if (!remedy.cures().isEmpty()) {
            MutableComponent names = Component.m_237119_();
            // Joins the cured effects' names with ", ", with no separator before the first name.
            for (int i = 0; i < remedy.cures().size(); i++) {
                if (i > 0) names.m_130946_(", ");
                names.m_7220_(remedy.cures().get(i).m_19482_());
            }
            tooltip.add(Component.m_237110_("tooltip.inocruise.remedy.cures", names).m_130940_(DishTooltips.BONUS));
        }
        Remedy.Boost boost = remedy.boost();
        if (boost != null) {
            MutableComponent effect = Component.m_237115_(boost.effect().m_19481_());
            if (boost.amplifier() > 0) {
                // Amplifier 0 adds no suffix; a higher amplifier appends the potion.potency
                // translation for that number.
                effect.m_130946_(" ").m_7220_(Component.m_237115_("potion.potency." + boost.amplifier()));
            }
            tooltip.add(Component.m_237110_("tooltip.inocruise.remedy.boost",
                    effect, StringUtil.m_14404_(Math.round(boost.ticks() * potency))).m_130940_(DishTooltips.BONUS));
        }
        if (isPotent(stack)) {
            tooltip.add(Component.m_237115_("tooltip.inocruise.remedy.potent").m_130940_(DishTooltips.BONUS));
        }
    }

    /**
     * Whole values print without a decimal point, so 3.0 prints as 3, while 2.25 prints as is.
     */
    private static String format(float hearts) {
        // Shown in hearts: whole numbers without a decimal point.
        return hearts == Math.round(hearts) ? String.valueOf(Math.round(hearts)) : String.valueOf(hearts);
    }
}
