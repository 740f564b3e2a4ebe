// Stand-in for Minecraft's LevelStorageSource: only the world folder access the mod reaches.
package net.minecraft.world.level.storage;

import java.io.File;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import net.minecraft.core.RegistryAccess;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.NbtIo;

public class LevelStorageSource {
    public static class LevelStorageAccess {
        private final Path levelDir;
        public LevelStorageAccess(Path levelDir) { this.levelDir = levelDir; }
        public Path m_197394_(LevelResource resource) { return levelDir.resolve(resource.id()).normalize(); }
        /** Writes level.dat from the world data and the singleplayer player's tag. */
        public void m_78290_(RegistryAccess registries, WorldData data, CompoundTag player) {
            CompoundTag root = new CompoundTag();
            root.m_128365_("Data", data.save(player));
            try {
                Files.createDirectories(levelDir);
                File tmp = levelDir.resolve("level.dat_new").toFile();
                NbtIo.m_128944_(root, tmp);
                // Replaces level.dat without keeping a level.dat_old backup, unlike Minecraft;
                // write failures throw here where Minecraft logs them.
                Files.move(tmp.toPath(), levelDir.resolve("level.dat"), java.nio.file.StandardCopyOption.REPLACE_EXISTING);
            } catch (IOException e) { throw new UncheckedIOException(e); }
        }
    }
}
