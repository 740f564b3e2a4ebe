// Stand-in for Minecraft's HolderSet: only the members this mod calls.
package net.minecraft.core;

import java.util.Iterator;
import java.util.List;
import java.util.stream.Stream;
import net.minecraft.tags.TagKey;

/**
 * Every set reads size, iteration, membership and stream from one list; the empty set is a named
 * set with a null tag key.
 */
public interface HolderSet<T> extends Iterable<Holder<T>> {
    int m_203632_();
    boolean m_203333_(Holder<T> holder);
    Stream<Holder<T>> m_203614_();
    static <T> HolderSet<T> m_205809_() { return new Named<>(null, List.of()); }

    abstract class ListBacked<T> implements HolderSet<T> {
        protected abstract List<Holder<T>> m_203661_();
        @Override public int m_203632_() { return m_203661_().size(); }
        @Override public Iterator<Holder<T>> iterator() { return m_203661_().iterator(); }
        @Override public boolean m_203333_(Holder<T> holder) { return m_203661_().contains(holder); }
        @Override public Stream<Holder<T>> m_203614_() { return m_203661_().stream(); }
    }

    class Named<T> extends ListBacked<T> {
        private final TagKey<T> key;
        private final List<Holder<T>> contents;
        public Named(TagKey<T> key, List<Holder<T>> contents) { this.key = key; this.contents = contents; }
        @Override protected List<Holder<T>> m_203661_() { return contents; }
    }
}
