package com.garrezo.inocruise.client;

import com.garrezo.inocruise.distress.ShipCaptainEntity;
import com.garrezo.inocruise.economy.ship.BoatswainEntity;
import com.garrezo.inocruise.economy.ship.DeckhandEntity;
import com.garrezo.inocruise.economy.ship.ShipHouse;

import java.util.EnumMap;
import java.util.Map;

import net.minecraft.resources.ResourceLocation;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.RenderLivingEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

import xyz.pixelatedw.mineminenomi.renderers.entities.mobs.OPHumanoidRenderer;

/**
 * Skins for the ship crew, one per role and ship house colour.
 *
 * <p>Before a crew member is rendered, the texture of its mineminenomi humanoid renderer is
 * swapped to the skin for its role and its ship's house.
 */
@Mod.EventBusSubscriber(modid = "inocruise", value = Dist.CLIENT)
public final class ShipCrewSkins {
  /**
   * Built once per role, with one texture per house named role plus colour, e.g. deckhand_
   * followed by the colour.
   */
  private static final Map<ShipHouse, ResourceLocation> DECKHANDS = skins("deckhand_");
  private static final Map<ShipHouse, ResourceLocation> BOATSWAINS = skins("boatswain_");

  private ShipCrewSkins() {}

  private static Map<ShipHouse, ResourceLocation> skins(String role) {
    Map<ShipHouse, ResourceLocation> skins = new EnumMap<>(ShipHouse.class);
    for (ShipHouse house : ShipHouse.values()) {
      skins.put(
          house,
          new ResourceLocation(
              "inocruise", "textures/models/" + role + house.colour() + ".png"));
    }
    return skins;
  }

  public static ResourceLocation skin(ShipHouse house, boolean boatswain) {
    // For any non-null house the map holds an entry, since every house was added.
    return (boatswain ? BOATSWAINS : DECKHANDS).get(house);
  }

  @SubscribeEvent
  public static void dressSailor(RenderLivingEvent.Pre<?, ?> event) {
    // Boatswains pass the deckhand test too and get the boatswain skin.
    if (event.getEntity() instanceof DeckhandEntity sailor
        && event.getRenderer() instanceof OPHumanoidRenderer<?, ?> renderer) {
      // The texture is set again before every render, so each crew member shows its own house, not
      // the last one drawn.
      renderer.setTexture(skin(sailor.house(), sailor instanceof BoatswainEntity));
    }
    // Captains wear the boatswain skin of their house.
    if (event.getEntity() instanceof ShipCaptainEntity captain
        && event.getRenderer() instanceof OPHumanoidRenderer<?, ?> renderer) {
      renderer.setTexture(skin(captain.house(), true));
    }
  }
}
