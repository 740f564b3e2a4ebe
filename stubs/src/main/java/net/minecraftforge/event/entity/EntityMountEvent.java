// Stand-in for Forge's EntityMountEvent: an entity gets on or off another; canceled, it does not.
package net.minecraftforge.event.entity;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.Level;
import net.minecraftforge.eventbus.api.Cancelable;

@Cancelable
public class EntityMountEvent extends EntityEvent {
    private final Entity mounting, beingMounted;
    private final boolean isMounting;

    /**
     * The level argument is dropped in this stub and there is no getLevel(), unlike Forge, which
     * keeps the level and returns it.
     */
    public EntityMountEvent(Entity mounting, Entity beingMounted, Level level, boolean isMounting) {
        super(mounting);
        this.mounting = mounting; this.beingMounted = beingMounted; this.isMounting = isMounting;
    }

    public Entity getEntityMounting() { return mounting; }

    public Entity getEntityBeingMounted() { return beingMounted; }

    public boolean isMounting() { return isMounting; }
}
