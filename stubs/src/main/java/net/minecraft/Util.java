// Stand-in for Minecraft's Util: only the members this mod calls.
package net.minecraft;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public final class Util {
    private Util() {}
    private static final ExecutorService BACKGROUND = Executors.newCachedThreadPool(r -> { Thread t = new Thread(r, "Worker-Main"); t.setDaemon(true); return t; });
    public static long m_137550_() { return System.nanoTime() / 1_000_000L; }
    public static ExecutorService m_183991_() { return BACKGROUND; }
}
