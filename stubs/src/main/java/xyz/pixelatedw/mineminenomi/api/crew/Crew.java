// Stand-in for mineminenomi's Crew: only the members this mod calls.
package xyz.pixelatedw.mineminenomi.api.crew;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.UUID;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.world.entity.player.Player;

/** A pirate crew: its name, its members (one of them captain) and its Jolly Roger. */
public class Crew {
    private final String name;
    private final long creationDate;
    private final List<Member> members = new ArrayList<>();
    private JollyRoger jollyRoger = new JollyRoger().of(this);

    public Crew(String name, UUID captainId, String captainName, long creationDate) {
        this.name = name;
        this.creationDate = creationDate;
        this.addMember(captainId, captainName, true);
    }

    public Crew(String name, Player captain) {
        this(name, captain.m_20148_(), captain.m_7755_().getString(), System.currentTimeMillis());
    }

    public String getName() {
        return this.name;
    }

    public JollyRoger getJollyRoger() {
        return this.jollyRoger;
    }

    public Member getCaptain() {
        for (Member member : this.members) if (member.isCaptain()) return member;
        return null;
    }

    public List<Member> getMembers() {
        return Collections.unmodifiableList(this.members);
    }

    public boolean hasMember(UUID id) {
        for (Member member : this.members) if (member.getUUID().equals(id)) return true;
        return false;
    }

    public boolean isEmpty() {
        return this.members.isEmpty();
    }

    public void addMember(Player player, boolean captain) {
        this.addMember(player.m_20148_(), player.m_7755_().getString(), captain);
    }

    public void addMember(UUID id, String username) {
        this.addMember(id, username, false);
    }

    /** Adds a member; a second captain is taken as a plain member. */
    public void addMember(UUID id, String username, boolean captain) {
        if (this.hasMember(id)) return;
        this.members.add(new Member(id, username, captain && this.getCaptain() == null));
    }

    public void removeMember(UUID id) {
        this.members.removeIf(member -> member.getUUID().equals(id));
    }

    public CompoundTag write() {
        CompoundTag tag = new CompoundTag();
        tag.m_128359_("Name", this.name);
        tag.m_128356_("CreationDate", this.creationDate);
        ListTag list = new ListTag();
        for (Member member : this.members) {
            CompoundTag one = new CompoundTag();
            one.m_128362_("Id", member.id);
            one.m_128359_("Username", member.username);
            one.m_128379_("Captain", member.captain);
            list.add(one);
        }
        tag.m_128365_("Members", list);
        tag.m_128365_("JollyRoger", this.jollyRoger.write());
        return tag;
    }

    public static Crew from(CompoundTag tag) {
        ListTag list = tag.m_128437_("Members", 10);
        Crew crew = null;
        for (int i = 0; i < list.size(); i++) {
            CompoundTag one = list.m_128728_(i);
            if (crew == null) crew = new Crew(tag.m_128461_("Name"), one.m_128342_("Id"), one.m_128461_("Username"), tag.m_128454_("CreationDate"));
            else crew.addMember(one.m_128342_("Id"), one.m_128461_("Username"), one.m_128471_("Captain"));
        }
        if (crew == null) return null;
        crew.jollyRoger = JollyRoger.from(tag.m_128469_("JollyRoger")).of(crew);
        return crew;
    }

    /** A member of a crew. */
    public static class Member {
        private final UUID id;
        private final String username;
        private final boolean captain;

        public Member(UUID id, String username, boolean captain) {
            this.id = id;
            this.username = username;
            this.captain = captain;
        }

        public UUID getUUID() {
            return this.id;
        }

        public String getUsername() {
            return this.username;
        }

        public boolean isCaptain() {
            return this.captain;
        }
    }
}
