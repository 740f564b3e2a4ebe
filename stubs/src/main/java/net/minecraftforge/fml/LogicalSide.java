// Stand-in for Forge's LogicalSide: the logical client or server an event happens on.
package net.minecraftforge.fml;

public enum LogicalSide {
    CLIENT, SERVER
}
