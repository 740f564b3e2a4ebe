// Stand-in for mineminenomi's JollyRogerElement: only the members this mod calls.
package xyz.pixelatedw.mineminenomi.api.crew;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.player.Player;

/** One layer piece of a Jolly Roger; a copy carries its own colour and flip. */
public class JollyRogerElement {
    private final ResourceLocation id;
    private final LayerType layerType;
    private final ResourceLocation texture;
    private final boolean colorable;
    private final boolean flippable;
    private int color = 0xFFFFFF;
    private boolean flipHorizontally;

    public JollyRogerElement(ResourceLocation id, LayerType layerType, ResourceLocation texture, boolean colorable, boolean flippable) {
        this.id = id;
        this.layerType = layerType;
        this.texture = texture;
        this.colorable = colorable;
        this.flippable = flippable;
    }

    public ResourceLocation getId() {
        return this.id;
    }

    public LayerType getLayerType() {
        return this.layerType;
    }

    public ResourceLocation getTexture() {
        return this.texture;
    }

    public JollyRogerElement copy() {
        JollyRogerElement copy = new JollyRogerElement(this.id, this.layerType, this.texture, this.colorable, this.flippable);
        copy.color = this.color;
        copy.flipHorizontally = this.flipHorizontally;
        return copy;
    }

    public boolean canBeColored() {
        return this.colorable;
    }

    public void setColor(int rgb) {
        this.color = rgb;
    }

    public int getColor() {
        return this.color;
    }

    public boolean canBeFlippedHorizontally() {
        return this.flippable;
    }

    public void setFlipHorizontally(boolean flip) {
        this.flipHorizontally = flip;
    }

    /** Every element here is free to use. */
    public boolean canUse(Player player, Crew crew) {
        return true;
    }

    public CompoundTag write() {
        CompoundTag tag = new CompoundTag();
        tag.m_128359_("Id", this.id.toString());
        tag.m_128405_("Color", this.color);
        tag.m_128379_("Flip", this.flipHorizontally);
        return tag;
    }

    public enum LayerType {
        BASE, BACKGROUND, DETAIL
    }
}
