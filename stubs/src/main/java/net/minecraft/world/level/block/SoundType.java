// Stand-in for Minecraft's SoundType: only the members this mod calls (sounds themselves are plain).
package net.minecraft.world.level.block;

public class SoundType {
    public static final SoundType f_56736_ = new SoundType("wood");
    public static final SoundType f_56740_ = new SoundType("grass");
    public static final SoundType f_56742_ = new SoundType("stone");
    public static final SoundType f_56744_ = new SoundType("metal");
    public static final SoundType f_56726_ = new SoundType("wool");
    public static final SoundType f_56758_ = new SoundType("crop");
    public static final SoundType f_154660_ = new SoundType("amethyst");
    public static final SoundType f_243772_ = new SoundType("cherry_wood");
    private final String name;
    /**
     * Holds only a name; Minecraft's SoundType holds volume, pitch and sound events.
     */
    public SoundType(String name) { this.name = name; }
    @Override public String toString() { return name; }
}
