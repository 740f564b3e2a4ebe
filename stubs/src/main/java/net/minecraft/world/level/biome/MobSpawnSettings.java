// Stand-in for Minecraft's MobSpawnSettings: the mobs a biome spawns, by category.
package net.minecraft.world.level.biome;

import java.util.List;
import java.util.Map;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.MobCategory;

public class MobSpawnSettings {
    private final Map<MobCategory, Mobs> spawners;
    public MobSpawnSettings(Map<MobCategory, Mobs> spawners) { this.spawners = Map.copyOf(spawners); }
    public Mobs m_151798_(MobCategory category) { return spawners.getOrDefault(category, new Mobs(List.of())); }

    /** The weighted list of one category. */
    public record Mobs(List<SpawnerData> m_146338_) {}
    public static class SpawnerData {
        public final EntityType<?> f_48404_;
        /**
         * The game's SpawnerData gives its weight through a method, not a public field.
         */
        public final int f_48405_, f_48406_, weight;
        public SpawnerData(EntityType<?> type, int weight, int min, int max) { this.f_48404_ = type; this.weight = weight; this.f_48405_ = min; this.f_48406_ = max; }
    }
}
