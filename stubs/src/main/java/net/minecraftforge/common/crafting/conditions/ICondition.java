// Stand-in for Forge's ICondition: a test a recipe's "conditions" must pass for the recipe to load.
package net.minecraftforge.common.crafting.conditions;

import net.minecraft.resources.ResourceLocation;

public interface ICondition {
    ResourceLocation getID();

    boolean test(IContext context);

    /** What a condition may look at while data loads (nothing is needed here). */
    interface IContext {
        IContext EMPTY = new IContext() {};
    }
}
