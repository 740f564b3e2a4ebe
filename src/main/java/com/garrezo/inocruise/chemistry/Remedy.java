package com.garrezo.inocruise.chemistry;

import java.util.List;

import javax.annotation.Nullable;

import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.food.FoodProperties;

/**
 * One of the Chemist's remedies: how much it heals, what it feeds, which
 * effects it cures and an optional effect it leaves behind.
 */
public record Remedy(Remedy.Kind kind, float heal, int nutrition, float saturation,
                     List<MobEffect> cures, @Nullable Remedy.Boost boost)
{
    public enum Kind { TONIC, CANDY, POWDER }

    /** The effect a remedy leaves behind: its amplifier and duration in ticks. */
    public record Boost(MobEffect effect, int amplifier, int ticks)
    {
    }

    /**
     * The cures are placed in an unmodifiable list; no cures gives an empty list, and a null cure
     * throws.
     */
    public static Remedy tonic(float heal, int nutrition, float saturation, MobEffect... cures)
    {
        return new Remedy(Kind.TONIC, heal, nutrition, saturation, List.of(cures), null);
    }

    public static Remedy candy(float heal, int nutrition, float saturation, MobEffect... cures)
    {
        return new Remedy(Kind.CANDY, heal, nutrition, saturation, List.of(cures), null);
    }

    public static Remedy powder(MobEffect... cures)
    {
        // Powders heal and feed nothing: heal, nutrition and saturation are all 0.
        return new Remedy(Kind.POWDER, 0.0F, 0, 0.0F, List.of(cures), null);
    }

    /**
     * Returns a new remedy; a second call replaces the boost instead of adding another.
     */
    public Remedy withBoost(MobEffect effect, int amplifier, int ticks)
    {
        return new Remedy(kind, heal, nutrition, saturation, cures, new Boost(effect, amplifier, ticks));
    }

    public FoodProperties food()
    {
        // m_38765_ is set for every kind, powders with zero nutrition included.
        FoodProperties.Builder food = new FoodProperties.Builder()
                .m_38760_(nutrition)
                .m_38758_(saturation)
                .m_38765_();
        // Only candy gets this extra builder setting.
        if (kind == Kind.CANDY)
        {
            food.m_38766_();
        }
        return food.m_38767_();
    }
}
