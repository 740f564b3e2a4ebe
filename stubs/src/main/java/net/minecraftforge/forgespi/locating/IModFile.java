// Stand-in for Forge's IModFile: a loaded mod's files, found under its root.
package net.minecraftforge.forgespi.locating;

import java.nio.file.Path;

public interface IModFile {
    Path findResource(String... path);
}
