/*
 * Carries a snapshot of bestiary pages grouped by kind and converts it to and from a
 * FriendlyByteBuf. write emits a section count, then for each section its kind, tiers paid and
 * page count, followed by each page's fields and its count-prefixed list of where-lines. read
 * consumes exactly the same sequence to rebuild the records. The two methods must stay in
 * lockstep: adding, removing or reordering a field on one side only misaligns every value read
 * after it.
 */
package com.garrezo.inocruise.bestiary;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.Item;

/**
 * A snapshot of one player's bestiary, one section per kind, as sent over the
 * network. Items travel as registry ids.
 */
public record BestiaryView(List<Section> sections) {

    public record Section(Bestiary.Kind kind, int tiersPaid, List<Page> pages) {
        /**
         * Counts only pages flagged known, so a section with 5 pages of which 2 are known returns
         * 2 while pages().size() stays 5.
         */
        public int known() {
            return (int) pages.stream().filter(Page::known).count();
        }
    }

    public record Page(Item item, boolean known, int count, float best,
                       int level, long xp, List<Component> where) {}

    /**
     * Returns the first section whose kind matches, so a repeated kind is unreachable here. When
     * none matches it returns an empty section with zero tiers paid rather than null, so callers
     * can ask for any kind.
     */
    public Section section(Bestiary.Kind kind) {
        for (Section section : sections) {
            if (section.kind() == kind) return section;
        }
        return new Section(kind, 0, List.of());
    }

    public void write(FriendlyByteBuf buf) {
        buf.m_130130_(sections.size());
        for (Section section : sections) {
            buf.m_130068_(section.kind());
            buf.m_130130_(section.tiersPaid());
            buf.m_130130_(section.pages().size());
            for (Page page : section.pages()) {
                // The item goes through the item registry, and read resolves it with the same
                // registry.
                buf.m_236818_(BuiltInRegistries.f_257033_, page.item());
                buf.writeBoolean(page.known());
                buf.m_130130_(page.count());
                buf.writeFloat(page.best());
                buf.m_130130_(page.level());
                buf.m_130103_(page.xp());
                // The size is written first so read knows how many components to consume for this
                // page.
                buf.m_130130_(page.where().size());
                page.where().forEach(buf::m_130083_);
            }
        }
    }

    /**
     * Rebuilds sections and pages in the order they were written, collecting them into new
     * ArrayLists.
     */
    public static BestiaryView read(FriendlyByteBuf buf) {
        int sectionCount = buf.m_130242_();
        List<Section> sections = new ArrayList<>();
        for (int s = 0; s < sectionCount; s++) {
            Bestiary.Kind kind = buf.m_130066_(Bestiary.Kind.class);
            int tiersPaid = buf.m_130242_();
            int pageCount = buf.m_130242_();
            List<Page> pages = new ArrayList<>();
            for (int p = 0; p < pageCount; p++) {
                Item item = buf.m_236816_(BuiltInRegistries.f_257033_);
                boolean known = buf.readBoolean();
                int count = buf.m_130242_();
                float best = buf.readFloat();
                int level = buf.m_130242_();
                long xp = buf.m_130258_();
                int lines = buf.m_130242_();
                List<Component> where = new ArrayList<>();
                // Reads exactly the announced number of components; a mismatch with write would
                // shift every following field.
                for (int l = 0; l < lines; l++) {
                    where.add(buf.m_130238_());
                }
                pages.add(new Page(item, known, count, best, level, xp, where));
            }
            sections.add(new Section(kind, tiersPaid, pages));
        }
        return new BestiaryView(sections);
    }
}
