package com.garrezo.inocruise.economy;

import com.garrezo.inocruise.fishing.FishItem;
import com.garrezo.inocruise.items.CreatureItem;

import net.minecraft.tags.ItemTags;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

/** Which items a merchant or buyer deals in, and what each is worth to them. */
public interface Wares
{
    /** What this trade gives for the stack; 0 if it does not buy it. */
    long worth(Level level, ItemStack stack);

    /** Whether the stack is of a kind this trade deals in, priced or not. */
    boolean looksLike(Level level, ItemStack stack);

    /**
     * A stack can look like these wares yet not be bought when its worth is 0.
     */
    default boolean buys(Level level, ItemStack stack)
    {
        return this.worth(level, stack) > 0L;
    }

    /** A wares list made of several, worth the highest any of them prices a stack at. */
    static Wares any(Wares... all)
    {
        return new Wares()
        {
            @Override
            public long worth(Level level, ItemStack stack)
            {
                long best = 0L;
                for (Wares wares : all)
                {
                    // The highest price wins, and 0 means none of the lists buys it. With no lists
                    // at all, worth is 0 and looksLike is false.
                    best = Math.max(best, wares.worth(level, stack));
                }
                return best;
            }

            @Override
            public boolean looksLike(Level level, ItemStack stack)
            {
                // True as soon as any list recognises the stack, whether it is priced or not.
                for (Wares wares : all)
                {
                    if (wares.looksLike(level, stack))
                    {
                        return true;
                    }
                }
                return false;
            }
        };
    }

    Wares FISHMONGER = new Wares()
    {
        @Override
        public long worth(Level level, ItemStack stack)
        {
            long fish = FishPrice.worth(stack);
            // The sea king price is consulted only when the fish price is 0.
            return fish > 0L ? fish : SeaKingPrice.worth(stack);
        }

        @Override
        public boolean looksLike(Level level, ItemStack stack)
        {
            // Fish items, the tagged items and sea king parts all count, even when they price at
            // 0.
            return stack.m_41720_() instanceof FishItem || stack.m_204117_(ItemTags.f_13156_) || SeaKingPrice.isPart(stack);
        }
    };

    Wares HUNTING = new Wares()
    {
        @Override
        public long worth(Level level, ItemStack stack)
        {
            return CreaturePrice.worth(stack);
        }

        @Override
        public boolean looksLike(Level level, ItemStack stack)
        {
            return stack.m_41720_() instanceof CreatureItem;
        }
    };

    Wares MINERALS = new Wares()
    {
        @Override
        public long worth(Level level, ItemStack stack)
        {
            return MineralPrice.worth(level, stack);
        }

        @Override
        public boolean looksLike(Level level, ItemStack stack)
        {
            return stack.m_204117_(MineralPrice.GOODS_TAG);
        }
    };

    Wares MATERIALS = new Wares()
    {
        @Override
        public long worth(Level level, ItemStack stack)
        {
            return MaterialPrice.worth(level, stack);
        }

        @Override
        public boolean looksLike(Level level, ItemStack stack)
        {
            return stack.m_204117_(MaterialPrice.GOODS_TAG);
        }
    };

    /** Any dish that has a known recipe. */
    Wares DISHES = new Wares()
    {
        @Override
        public long worth(Level level, ItemStack stack)
        {
            return DishPrice.worth(level, stack);
        }

        @Override
        public boolean looksLike(Level level, ItemStack stack)
        {
            // Empty stacks are ruled out before the recipe lookup.
            return !stack.m_41619_() && DishPrice.recipeOf(level, stack.m_41720_()) != null;
        }
    };
}
