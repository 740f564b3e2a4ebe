// Stand-in for mineminenomi's BarkeeperEntity: only the members this mod calls.
package xyz.pixelatedw.mineminenomi.entities.mobs;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.Level;

/** The tavern's barkeeper, a civilian. */
public class BarkeeperEntity extends OPEntity {
    public BarkeeperEntity(EntityType<? extends BarkeeperEntity> type, Level level) {
        super(type, level);
    }
}
