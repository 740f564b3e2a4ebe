// Stand-in for Forge's ModLoadingContext: where a mod registers its configs (a common or client config read from and written to config/<file> under the game folder, and read again when the file changes; a server config at its defaults, kept in memory).
package net.minecraftforge.fml;

import com.electronwill.nightconfig.core.file.FileWatcher;
import java.io.IOException;
import java.nio.file.Path;
import net.minecraftforge.common.ForgeConfigSpec;
import net.minecraftforge.fml.config.ModConfig;

public class ModLoadingContext {
    private static final ModLoadingContext INSTANCE = new ModLoadingContext();
    /** the game folder's config/, set by the host as Forge's loader knows it; null: configs stay in memory */
    public static Path configDir;

    public static ModLoadingContext get() { return INSTANCE; }

    public void registerConfig(ModConfig.Type type, ForgeConfigSpec spec, String fileName) {
        if (type == ModConfig.Type.SERVER || configDir == null) {
            if (!spec.isLoaded()) spec.load();
            return;
        }
        Path file = configDir.resolve(fileName);
        spec.load(file);
        try {
            FileWatcher.defaultInstance().addWatch(file, () -> spec.load(file));
        } catch (IOException e) {
            throw new IllegalStateException("Could not watch config " + file, e);
        }
    }
}
