// Stand-in for Minecraft's ProfilerFiller: profiling, which does nothing here.
package net.minecraft.util.profiling;

public interface ProfilerFiller {
}
