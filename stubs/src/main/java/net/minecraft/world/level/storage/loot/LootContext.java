// Stand-in for Minecraft's LootContext: one loot roll's parameters, random source and tables.
package net.minecraft.world.level.storage.loot;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.storage.loot.parameters.LootContextParam;

/**
 * Roll parameters and random only; no visited-table tracking, unlike the game's.
 */
public class LootContext {
    private final LootParams params;
    private final RandomSource random;

    public LootContext(LootParams params, RandomSource random) { this.params = params; this.random = random; }

    public ServerLevel m_78952_() { return params.m_287258_(); }
    public RandomSource m_230907_() { return random; }
    public <T> T m_78953_(LootContextParam<T> param) { return params.m_287251_(param); }
    public LootParams params() { return params; }
}
