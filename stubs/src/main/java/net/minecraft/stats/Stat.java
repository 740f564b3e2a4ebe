// Stand-in for Minecraft's Stat: one statistic, a type and a value of it.
package net.minecraft.stats;

public record Stat<T>(StatType<T> m_12859_, T m_12867_) {
}
