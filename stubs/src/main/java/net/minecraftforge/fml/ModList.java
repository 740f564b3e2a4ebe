// Stand-in for Forge's ModList: the mods present in this process, and the inocruise mod's files.
package net.minecraftforge.fml;

import java.net.URL;
import java.nio.file.FileSystemAlreadyExistsException;
import java.nio.file.FileSystems;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Map;
import java.util.Set;

import net.minecraftforge.fml.javafmlmod.FMLJavaModLoadingContext;
import net.minecraftforge.forgespi.language.IModFileInfo;
import net.minecraftforge.forgespi.locating.IModFile;

public class ModList {
    private static final ModList INSTANCE = new ModList();
    private final Set<String> loaded = Set.of("minecraft", "forge", "inocruise", "mineminenomi", "akumalib", "valkyrienskies");

    public static ModList get() { return INSTANCE; }

    public boolean isLoaded(String modId) { return loaded.contains(modId); }

    /** The mod's file: the root its META-INF/mods.toml sits under (a folder or a jar). */
    public IModFileInfo getModFileById(String modId) {
        if (!isLoaded(modId)) return null;
        Path root = root();
        IModFile file = path -> root.resolve(String.join("/", path));
        return () -> file;
    }

    private static Path root() {
        // the folder or jar holding META-INF/mods.toml, else the one holding the mod's own classes
        URL url = ModList.class.getClassLoader().getResource("META-INF/mods.toml");
        Class<?> mod = FMLJavaModLoadingContext.get().getModClass();
        try {
            if (url != null && "jar".equals(url.getProtocol())) {
                try { return FileSystems.newFileSystem(url.toURI(), Map.of()).getPath("/"); }
                catch (FileSystemAlreadyExistsException e) { return FileSystems.getFileSystem(url.toURI()).getPath("/"); }
            }
            if (url != null) return Path.of(url.toURI()).getParent().getParent();
            Path where = Path.of((mod == null ? ModList.class : mod).getProtectionDomain().getCodeSource().getLocation().toURI());
            return Files.isDirectory(where) ? where : FileSystems.newFileSystem(where).getPath("/");
        } catch (Exception e) {
            throw new IllegalStateException("cannot open the mod's files", e);
        }
    }
}
