// Stand-in for Minecraft's GameEvent: the game events this mod names (vibrations are plain).
package net.minecraft.world.level.gameevent;

public class GameEvent {
    public static final GameEvent f_157792_ = new GameEvent("block_change");
    public static final GameEvent f_157803_ = new GameEvent("entity_interact");
    public static final GameEvent f_157810_ = new GameEvent("item_interact_finish");
    public static final GameEvent f_223706_ = new GameEvent("entity_damage");
    private final String name;
    public GameEvent(String name) { this.name = name; }
    @Override public String toString() { return "Game Event{ " + name + "}"; }
}
