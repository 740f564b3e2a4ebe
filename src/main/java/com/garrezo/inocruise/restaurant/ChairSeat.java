package com.garrezo.inocruise.restaurant;

import com.garrezo.akumalib.api.entities.UnseenSeat;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.Level;

/** The seat entity a chair puts its sitter on. */
public class ChairSeat extends UnseenSeat {
    public ChairSeat(EntityType<? extends ChairSeat> type, Level level) {
        super(type, level);
    }

    /** Presses you into the seat rather than above it. */
    @Override
    public double m_6048_() {
        // Zero keeps the sitter at the seat's own base height.
        return 0;
    }
}
