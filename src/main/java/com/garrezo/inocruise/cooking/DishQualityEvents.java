package com.garrezo.inocruise.cooking;

import com.garrezo.akumalib.api.professions.ProfessionXpEvent;
import com.garrezo.akumalib.api.workstations.ProfessionCraftEvent;
import com.garrezo.inocruise.init.CruiseProfessions;

import java.util.List;

import net.minecraft.network.chat.Component;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.food.FoodProperties;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.event.entity.living.LivingEntityUseItemEvent;
import net.minecraftforge.event.entity.player.ItemTooltipEvent;
import net.minecraftforge.eventbus.api.EventPriority;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/**
 * Everything a dish quality and the cook's talents <em>do</em>: stamped on the
 * dish at the bench, and paid out when it is eaten.
 */
@Mod.EventBusSubscriber(modid = "inocruise", bus = Mod.EventBusSubscriber.Bus.FORGE)
public final class DishQualityEvents
{
    /**
     * Chef's Touch flag: a dish carrying it and no {@link #BUFFS_TAG} gets 1.25x
     * buff duration.
     */
    public static final String CHEF_TAG = "CruiseChef";

    /** How much longer this dish's effects last. */
    public static final String BUFFS_TAG = "CruiseBuffs";

    /** Bonus nutrition the cook baked into this dish. */
    public static final String HEARTY_TAG = "CruiseHearty";

    /**
     * Multiplier on the dish's Doriki prize, set at the bench ({@link #dishMade});
     * absent means 1.0.
     */
    public static final String DORIKI_TAG = "CruiseDoriki";

    private DishQualityEvents() {}

    /**
     * Grades the dish from its ingredients and, at the cook's station, applies the
     * upgrade roll, the buff, hearty and Doriki talents and the second serving.
     *
     * @param event the craft
     */
    @SubscribeEvent
    public static void dishMade(ProfessionCraftEvent event)
    {
        ItemStack output = event.getOutput();
        if(!output.m_41614_())
            return;

        DishQuality quality = DishQuality.fromIngredients(event.getIngredients());
        Player chef = event.getEntity();
        // Talents only count at the cook's own workstation.
        boolean cooking = event.getWorkstation().getProfession() == CruiseProfessions.COOK.get();
        // SUPERB is skipped, so ordinal + 1 never runs past the last constant. The upgrade is one
        // step only. A roll below the summed chance wins, so a chance of 1 or more always
        // upgrades.
        if(cooking && quality != DishQuality.SUPERB)
        {
            float roll = chef.m_217043_().m_188501_();
            if(roll < CookTalents.better(chef))
                quality = DishQuality.values()[quality.ordinal() + 1];
        }

        // Away from the cook's workstation every talent value is neutral, and the second-serving
        // roll is never drawn.
        float buffScale = cooking ? CookTalents.buffs(chef) : 1.0F;
        int hearty = cooking ? CookTalents.hearty(chef) : 0;
        // nourishing lifts the dish's Doriki prize; second_dish may add a serving.
        float dorikiScale = cooking ? CookTalents.doriki(chef) : 1.0F;
        boolean luckyServing = cooking && chef.m_217043_().m_188501_() < CookTalents.secondDish(chef);
        // A NORMAL dish with no talent effect is left as made, with no tags added.
        if(quality != DishQuality.NORMAL || buffScale > 1.0F || hearty > 0
                || dorikiScale > 1.0F || luckyServing)
        {
            // Work on a copy, then hand it back as the output.
            ItemStack upgraded = output.m_41777_();
            DishQuality.set(upgraded, quality);
            if(buffScale > 1.0F)
                upgraded.m_41784_().m_128350_(BUFFS_TAG, buffScale);
            if(hearty > 0)
                upgraded.m_41784_().m_128405_(HEARTY_TAG, hearty);
            if(dorikiScale > 1.0F)
                // Written only past the neutral 1.0, like its siblings.
                upgraded.m_41784_().m_128350_(DORIKI_TAG, dorikiScale);
            // The extra serving grows the stack; a full stack sends it to the inventory.
            if(luckyServing)
            {
                // Grows the stack only while it is below the max stack size, so the output never
                // exceeds it.
                if(upgraded.m_41613_() < upgraded.m_41741_())
                    upgraded.m_41769_(1);
                else
                    chef.m_150109_().m_150079_(upgraded.m_255036_(1)); // a copy, not the whole stack
            }
            event.setOutput(upgraded);
        }
    }

    /**
     * thrifty_kitchen — on a lucky roll, hand back a copy of one random
     * non-damageable ingredient.
     * <p>
     * Runs at {@link EventPriority#LOWEST}, after the other craft listeners.
     *
     * @param event the craft
     */
    @SubscribeEvent(priority = EventPriority.LOWEST)
    public static void ingredientSaved(ProfessionCraftEvent event)
    {
        Player chef = event.getEntity();
        // Runs after the other listeners, so it checks the output stack dishMade may have
        // replaced.
        if(event.getWorkstation().getProfession() != CruiseProfessions.COOK.get()
                || !event.getOutput().m_41614_())
            return;

        // Independent of the rolls drawn in dishMade.
        float cookRoll = chef.m_217043_().m_188501_();
        if(cookRoll >= CookTalents.thrift(chef))
            return;

        // Damageable items are never handed back.
        List<ItemStack> spent = event.getIngredients().stream()
                .filter(stack -> !stack.m_41763_()).toList();
        if(spent.isEmpty())
            return;

        // One non-damageable stack is picked uniformly and copied, so the craft's own ingredient
        // list is left as it was.
        ItemStack returned = spent.get(chef.m_217043_().m_188503_(spent.size())).m_41777_();
        chef.m_5661_(Component.m_237110_("inocruise.cook.saved", returned.m_41786_()), true);
        chef.m_150109_().m_150079_(returned);
    }

    /**
     * Scales cook XP by the cook's {@linkplain CookTalents#xp XP multiplier}.
     *
     * @param event the XP payment
     */
    @SubscribeEvent
    public static void cookPaid(ProfessionXpEvent event)
    {
        if(event.getProfession() != CruiseProfessions.COOK.get())
            return;

        Player chef = event.getEntity();
        // Example: 40 XP with a 1.15 multiplier pays 46. The result is rounded to the nearest
        // whole amount.
        event.setAmount(Math.round(event.getAmount() * CookTalents.xp(chef)));
    }

    /**
     * The buff-duration multiplier the cook stamped on this dish.
     *
     * @param stack the dish
     *
     * @return its duration multiplier
     */
    public static float chefsTouch(ItemStack stack)
    {
        if(stack.m_41783_() == null)
            return 1.0F;
        // A stamped multiplier wins over the flag. The flag alone means a fixed 1.25, and neither
        // means 1.0.
        return stack.m_41783_().m_128441_(BUFFS_TAG) ? stack.m_41783_().m_128457_(BUFFS_TAG)
                : stack.m_41783_().m_128471_(CHEF_TAG) ? 1.25F : 1.0F;
    }

    public static float buffDuration(ItemStack stack)
    {
        // Quality and cook multiply together. FINE 1.25 with a stamped 1.35 gives about 1.69, so a
        // 600-tick effect runs 1013 ticks.
        return DishQuality.of(stack).getBuffDuration() * chefsTouch(stack);
    }

    /**
     * Bonus nutrition the cook baked into this dish.
     *
     * @param stack the dish
     * @return the hearty bonus, 0 if none
     */
    public static int hearty(ItemStack stack)
    {
        return stack.m_41783_() == null ? 0 : stack.m_41783_().m_128451_(HEARTY_TAG);
    }

    /**
     * The Doriki multiplier this dish was cooked with — 1.0 if it carries none.
     *
     * @param stack the dish
     *
     * @return its multiplier on the dish prize
     */
    public static float doriki(ItemStack stack)
    {
        return stack.m_41783_() != null && stack.m_41783_().m_128441_(DORIKI_TAG)
                ? stack.m_41783_().m_128457_(DORIKI_TAG) : 1.0F;
    }

    /**
     * Pays a dish's bonus nutrition and stretches the effects it granted by its
     * buff duration. Server side only.
     *
     * @param event the consumption
     */
    @SubscribeEvent
    public static void dishEaten(LivingEntityUseItemEvent.Finish event)
    {
        ItemStack stack = event.getItem();

        DishQuality quality = DishQuality.of(stack);
        LivingEntity eater = event.getEntity();
        float buffScale = buffDuration(stack);
        int hearty = hearty(stack);

        // A plain dish with no stamped bonus needs no extra work, and only the server applies
        // hunger and effects.
        if((quality == DishQuality.NORMAL && buffScale == 1.0F && hearty == 0) || eater.m_9236_().m_5776_())
            return;

        FoodProperties food = stack.getFoodProperties(eater);
        if(food == null) //not food -> nothing to scale
            return;

        // This nutrition and saturation come on top of what the dish itself already gave.
        if(eater instanceof Player player && quality.getBonusNutrition()+hearty > 0) // bonus nutrition at the dish's saturation
            player.m_36324_().m_38707_(quality.getBonusNutrition()+hearty, food.m_38745_());

        // Re-apply each effect the dish granted, with its duration scaled.
        food.m_38749_().forEach(pair ->
        {
            MobEffectInstance base = pair.getFirst();
            // Only effects the eater already has are rewritten, relying on the dish having just
            // applied them. An effect of the same type from another source is also reset to the
            // scaled dish duration.
            if(base != null && eater.m_21023_(base.m_19544_()))
                eater.m_7292_(new MobEffectInstance(base.m_19544_(),
                        Math.round(base.m_19557_() * buffScale), base.m_19564_(),
                        base.m_19571_(), base.m_19572_(), base.m_19575_()));
        });
    }

    /* ---- tooltip ---- */

    /**
     * Names the quality on the line under the dish's name.
     *
     * @param event the tooltip
     */
    @SubscribeEvent
    public static void tooltip(ItemTooltipEvent event)
    {
        DishQuality quality = DishQuality.of(event.getItemStack());
        if(quality == DishQuality.NORMAL)
            return;
        // Index 1: right under the name.
        event.getToolTip().add(1, Component.m_237115_(quality.getTranslationKey())
                .m_130940_(quality.getColour()));
    }
}
