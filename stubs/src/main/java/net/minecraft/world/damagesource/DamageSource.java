// Stand-in for Minecraft's DamageSource: only the members this mod calls.
package net.minecraft.world.damagesource;

import java.util.Map;
import java.util.Set;
import javax.annotation.Nullable;
import net.minecraft.resources.ResourceKey;
import net.minecraft.tags.TagKey;
import net.minecraft.world.entity.Entity;

public class DamageSource {
    /** the vanilla damage-type tags the mod asks about, by tag path: the damage types in them */
    private static final Map<String, Set<String>> TAGS = Map.of(
            "bypasses_invulnerability", Set.of("out_of_world", "generic_kill"),
            "is_fire", Set.of("in_fire", "on_fire", "lava", "hot_floor", "fireball", "unattributed_fireball"),
            "is_projectile", Set.of("arrow", "trident", "mob_projectile", "fireball", "unattributed_fireball", "wither_skull", "thrown"),
            "bypasses_armor", Set.of("on_fire", "in_wall", "cramming", "drown", "fly_into_wall", "generic", "wither", "dragon_breath", "starve", "fall", "freeze", "stalagmite", "magic", "indirect_magic", "out_of_world", "generic_kill", "sonic_boom"));

    private final ResourceKey<DamageType> type;
    @Nullable private final Entity direct, causing;

    public DamageSource(ResourceKey<DamageType> type, @Nullable Entity direct, @Nullable Entity causing) { this.type = type; this.direct = direct; this.causing = causing; }

    @Nullable public Entity m_7639_() { return causing; }
    @Nullable public Entity m_7640_() { return direct; }
    public boolean m_276093_(ResourceKey<DamageType> key) { return type.equals(key); }
    /**
     * Only the four tag paths in the table answer, and namespaces are ignored; any other tag gives
     * false, while vanilla checks the type's holder against loaded tags, which data packs can
     * change.
     */
    public boolean m_269533_(TagKey<DamageType> tag) {
        Set<String> in = TAGS.get(tag.f_203868_().m_135815_());
        return in != null && in.contains(type.m_135782_().m_135815_());
    }
    /** whether armour lets this damage through unreduced (vanilla's bypasses_armor tag) */
    public boolean bypassesArmor() { return TAGS.get("bypasses_armor").contains(typeName()); }
    private String typeName() { return type.m_135782_().m_135815_(); }

    @Override public String toString() { return "DamageSource (" + typeName() + ")"; }
}
