// Stand-in for mineminenomi's BruteEntity: only the members this mod calls.
package xyz.pixelatedw.mineminenomi.entities.mobs;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.level.Level;

/** A fighter of the brute rank; its side comes from its kind or its faction init. */
public class BruteEntity extends OPEntity {
    public BruteEntity(EntityType<? extends BruteEntity> type, Level level) {
        super(type, level);
    }

    public static AttributeSupplier.Builder createAttributes() {
        return OPEntity.createAttributes().m_22268_(Attributes.f_22276_, 40.0D).m_22268_(Attributes.f_22281_, 6.0D).m_22268_(Attributes.f_22284_, 4.0D);
    }
}
