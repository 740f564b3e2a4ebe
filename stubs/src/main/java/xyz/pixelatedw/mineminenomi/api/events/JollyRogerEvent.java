// Stand-in for mineminenomi's JollyRogerEvent: only the members this mod calls.
package xyz.pixelatedw.mineminenomi.api.events;

import net.minecraftforge.eventbus.api.Event;
import xyz.pixelatedw.mineminenomi.api.crew.Crew;

/** Posted when a crew's Jolly Roger changes. */
public class JollyRogerEvent extends Event {
    private final Crew crew;

    public JollyRogerEvent(Crew crew) {
        this.crew = crew;
    }

    public Crew getCrew() {
        return this.crew;
    }

    /** The flag was edited. */
    public static class Update extends JollyRogerEvent {
        public Update(Crew crew) {
            super(crew);
        }
    }
}
