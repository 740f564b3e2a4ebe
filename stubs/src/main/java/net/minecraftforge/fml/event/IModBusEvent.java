// Stand-in for Forge's IModBusEvent: marks the events that go on a mod's own bus.
package net.minecraftforge.fml.event;

public interface IModBusEvent {}
