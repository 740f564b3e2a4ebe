// Stand-in for Minecraft's XoroshiroRandomSource: a seeded generator (java.util.Random underneath here).
package net.minecraft.world.level.levelgen;

public class XoroshiroRandomSource extends LegacyRandomSource {
    public XoroshiroRandomSource(long seed) { super(seed); }
    public XoroshiroRandomSource(long seedLo, long seedHi) { super(seedLo ^ seedHi); }
}
