// Stand-in for Minecraft's Unit: the one value of a result that carries none (a bed lain in).
package net.minecraft.util;

public enum Unit { INSTANCE }
