// Stand-in for Minecraft's FoodProperties: only the members this mod calls.
package net.minecraft.world.food;

import com.mojang.datafixers.util.Pair;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Supplier;
import net.minecraft.world.effect.MobEffectInstance;

public class FoodProperties {
    private final int nutrition;
    private final float saturationModifier;
    private final boolean alwaysEat, fast;
    private final List<Pair<Supplier<MobEffectInstance>, Float>> effects;

    /**
     * List.copyOf takes a snapshot, so effects added to the builder after m_38767_ never reach
     * this food; Forge's FoodProperties keeps the builder's own list.
     */
    private FoodProperties(Builder b) { nutrition = b.nutrition; saturationModifier = b.saturation; alwaysEat = b.alwaysEat; fast = b.fast; effects = List.copyOf(b.effects); }

    public int m_38744_() { return nutrition; }
    public float m_38745_() { return saturationModifier; }
    public boolean m_38747_() { return alwaysEat; }
    public boolean m_38748_() { return fast; }
    public List<Pair<MobEffectInstance, Float>> m_38749_() {
        return effects.stream().map(p -> Pair.of(p.getFirst() == null ? null : p.getFirst().get(), p.getSecond())).toList();
    }

    public static class Builder {
        private int nutrition;
        private float saturation;
        private boolean alwaysEat, fast;
        private final List<Pair<Supplier<MobEffectInstance>, Float>> effects = new ArrayList<>();

        public Builder m_38760_(int n) { nutrition = n; return this; }
        public Builder m_38758_(float s) { saturation = s; return this; }
        public Builder m_38765_() { alwaysEat = true; return this; }
        public Builder m_38766_() { fast = true; return this; }
        public Builder effect(Supplier<MobEffectInstance> effect, float chance) { effects.add(Pair.of(effect, chance)); return this; }
        public FoodProperties m_38767_() { return new FoodProperties(this); }
    }
}
