// Stand-in for Minecraft's DimensionDataStorage: a level's saved data by name, read from and written to its data folder.
package net.minecraft.world.level.storage;

import java.io.File;
import java.io.IOException;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.function.Function;
import java.util.function.Supplier;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.NbtIo;
import net.minecraft.world.level.saveddata.SavedData;

public class DimensionDataStorage {
    private final Map<String, SavedData> cache = new LinkedHashMap<>();
    private final File dataFolder;

    /** dataFolder may be null: the data then lives in memory only. */
    public DimensionDataStorage(File dataFolder) { this.dataFolder = dataFolder; }

    public synchronized <T extends SavedData> T m_164861_(Function<CompoundTag, T> load, Supplier<T> create, String name) {
        T found = m_164858_(load, name);
        if (found != null) return found;
        T made = create.get();
        m_164855_(name, made);
        return made;
    }

    @SuppressWarnings("unchecked")
    public synchronized <T extends SavedData> T m_164858_(Function<CompoundTag, T> load, String name) {
        SavedData data = cache.get(name);
        if (data == null && !cache.containsKey(name)) {
            File file = file(name);
            if (file != null && file.exists()) {
                // A read failure throws in this stub; Minecraft logs it and returns null.
                try {
                    CompoundTag root = NbtIo.m_128937_(file);
                    data = load.apply(root.m_128469_("data"));
                } catch (IOException e) { throw new java.io.UncheckedIOException(e); }
            }
            // Only found data is cached here; Minecraft also caches a miss as null, so it reads no
            // file twice.
            if (data != null) cache.put(name, data);
        }
        return (T) data;
    }

    public synchronized void m_164855_(String name, SavedData data) { cache.put(name, data); }

    /** Writes every dirty saved data to its file. */
    public synchronized void m_78151_() {
        if (dataFolder == null) return;
        cache.forEach((name, data) -> { if (data != null) data.m_77757_(file(name)); });
    }

    private File file(String name) { return dataFolder == null ? null : new File(dataFolder, name + ".dat"); }
}
