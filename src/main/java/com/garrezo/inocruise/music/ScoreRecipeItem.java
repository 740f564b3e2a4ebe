package com.garrezo.inocruise.music;

import com.garrezo.akumalib.api.workstations.RecipeItem;

import net.minecraft.network.chat.Component;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;

/**
 * A score recipe whose name carries the tune it holds ({@link LostTunes}), so two recipes can be told apart.
 */
public class ScoreRecipeItem extends RecipeItem {
  public ScoreRecipeItem(Item.Properties properties) {
    super(properties);
  }

  /**
   * The description id plus {@code .of}, with the tune's name as argument; the plain name when no tune is set.
   * 
   * @param stack inspected
   * @return the name
   */
  @Override
  public Component m_7626_(ItemStack stack) {
    // The tune is read from the stack itself, so the name follows whatever tune the stack holds.
    Tune tune = LostTunes.tuneOf(stack);

    // Without a tune the plain name is shown; with one, its description id plus ".of" takes the
    // tune's name.
    return tune == null ? super.m_7626_(stack)
      : Component.m_237110_(m_5671_(stack) + ".of", Component.m_237115_("inocruise.tune." + tune.key()));
  }
}
