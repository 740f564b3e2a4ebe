// Stand-in for mineminenomi's FactionsWorldData: only the members this mod calls.
package xyz.pixelatedw.mineminenomi.data.world;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.level.saveddata.SavedData;
import net.minecraftforge.server.ServerLifecycleHooks;
import xyz.pixelatedw.mineminenomi.api.crew.Crew;

/** The world's crews, saved with the overworld. */
public class FactionsWorldData extends SavedData {
    private static final String NAME = "mineminenomi-factions";
    private final List<Crew> crews = new ArrayList<>();

    /** The running server's data, or null when no server runs. */
    public static FactionsWorldData get() {
        MinecraftServer server = ServerLifecycleHooks.getCurrentServer();
        if (server == null || server.m_129783_() == null) return null;
        return server.m_129783_().m_8895_().m_164861_(FactionsWorldData::load, FactionsWorldData::new, NAME);
    }

    public synchronized Crew getCrewWithMember(UUID id) {
        for (Crew crew : this.crews) if (crew.hasMember(id)) return crew;
        return null;
    }

    public synchronized Crew getCrewByName(String name) {
        for (Crew crew : this.crews) if (crew.getName().equalsIgnoreCase(name)) return crew;
        return null;
    }

    public synchronized void addCrew(Crew crew) {
        if (!this.crews.contains(crew)) this.crews.add(crew);
        this.m_77762_();
    }

    public synchronized void removeCrew(Crew crew) {
        this.crews.remove(crew);
        this.m_77762_();
    }

    @Override
    public synchronized CompoundTag m_7176_(CompoundTag tag) {
        ListTag list = new ListTag();
        for (Crew crew : this.crews) list.add(crew.write());
        tag.m_128365_("Crews", list);
        return tag;
    }

    public static FactionsWorldData load(CompoundTag tag) {
        FactionsWorldData data = new FactionsWorldData();
        ListTag list = tag.m_128437_("Crews", 10);
        for (int i = 0; i < list.size(); i++) {
            Crew crew = Crew.from(list.m_128728_(i));
            if (crew != null) data.crews.add(crew);
        }
        return data;
    }
}
