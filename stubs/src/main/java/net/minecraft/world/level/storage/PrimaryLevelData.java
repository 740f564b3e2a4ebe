// Stand-in for Minecraft's PrimaryLevelData: a level's clocks, weather and game rules, kept for real.
package net.minecraft.world.level.storage;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.level.GameRules;

public class PrimaryLevelData implements ServerLevelData, WorldData {
    public long gameTime, dayTime;
    public boolean raining, thundering;
    public int clearWeatherTime, rainTime, thunderTime;
    private final GameRules rules = new GameRules();
    public net.minecraft.core.BlockPos spawn = net.minecraft.core.BlockPos.f_121853_;
    public float spawnAngle;

    public GameRules gameRules() { return rules; }
    @Override public long m_6793_() { return gameTime; }
    @Override public long m_6792_() { return dayTime; }
    @Override public boolean m_6533_() { return raining; }
    @Override public boolean m_6534_() { return thundering; }
    @Override public int m_6537_() { return clearWeatherTime; }
    @Override public int m_6558_() { return thunderTime; }
    @Override public int m_6531_() { return rainTime; }
    @Override public void m_7250_(net.minecraft.core.BlockPos spawn, float angle) { this.spawn = spawn.m_7949_(); this.spawnAngle = angle; }
    /** Sets the weather as the weather command does. */
    public void setWeather(int clear, int rain, boolean raining, boolean thundering) {
        clearWeatherTime = clear; rainTime = rain; thunderTime = rain; this.raining = raining; this.thundering = thundering;
    }
    /**
     * Only the clocks, rain and thunder flags and player are written here; Minecraft's level.dat
     * also holds spawn, weather timers, game rules and more.
     */
    @Override public CompoundTag save(CompoundTag player) {
        CompoundTag tag = new CompoundTag();
        tag.m_128356_("Time", gameTime);
        tag.m_128356_("DayTime", dayTime);
        tag.m_128379_("raining", raining);
        tag.m_128379_("thundering", thundering);
        if (player != null) tag.m_128365_("Player", player);
        return tag;
    }
}
