// Stand-in for mineminenomi's GruntEntity: only the members this mod calls.
package xyz.pixelatedw.mineminenomi.entities.mobs;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.level.Level;

/** A fighter of the grunt rank; its side comes from its kind or its faction init. */
public class GruntEntity extends OPEntity {
    public GruntEntity(EntityType<? extends GruntEntity> type, Level level) {
        super(type, level);
    }

    public static AttributeSupplier.Builder createAttributes() {
        return OPEntity.createAttributes().m_22268_(Attributes.f_22276_, 20.0D).m_22268_(Attributes.f_22281_, 3.0D);
    }
}
