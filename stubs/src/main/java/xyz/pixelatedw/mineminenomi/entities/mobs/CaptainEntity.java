// Stand-in for mineminenomi's CaptainEntity: only the members this mod calls.
package xyz.pixelatedw.mineminenomi.entities.mobs;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.level.Level;

/** A fighter of the captain rank; its side comes from its kind or its faction init. */
public class CaptainEntity extends OPEntity {
    public CaptainEntity(EntityType<? extends CaptainEntity> type, Level level) {
        super(type, level);
    }

    public static AttributeSupplier.Builder createAttributes() {
        return OPEntity.createAttributes().m_22268_(Attributes.f_22276_, 60.0D).m_22268_(Attributes.f_22281_, 8.0D).m_22268_(Attributes.f_22284_, 8.0D);
    }
}
