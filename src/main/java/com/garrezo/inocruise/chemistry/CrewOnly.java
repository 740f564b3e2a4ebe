package com.garrezo.inocruise.chemistry;

import com.garrezo.akumalib.api.professions.AkumaProfessions;
import com.garrezo.akumalib.api.professions.ProfessionMode;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.RegistryAccess;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.item.crafting.Recipe;
import net.minecraft.world.item.crafting.RecipeManager;
import net.minecraftforge.event.OnDatapackSyncEvent;
import net.minecraftforge.event.server.ServerStartingEvent;
import net.minecraftforge.eventbus.api.EventPriority;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/**
 * Outside crew mode the forgetting potion cannot be used, so every recipe
 * that delivers one is removed from the server's recipe manager.
 *
 * The split lives in {@link #keep}, a pure function over any recipe collection.
 */
@Mod.EventBusSubscriber(modid = "inocruise", bus = Mod.EventBusSubscriber.Bus.FORGE)
public final class CrewOnly
{
    private CrewOnly()
    {
    }

    /** True when the recipe delivers a forgetting potion. */
    public static boolean isCrewOnly(Recipe<?> recipe, RegistryAccess access)
    {
        // Judged only by the result item; a recipe with any other result is kept.
        return recipe.m_8043_(access).m_41720_() instanceof ForgettingPotionItem;
    }

    /** The recipes that survive the current mode: all of them in crew mode, all but the crew-only ones otherwise. */
    public static List<Recipe<?>> keep(Iterable<Recipe<?>> recipes, ProfessionMode mode, RegistryAccess access)
    {
        List<Recipe<?>> kept = new ArrayList<>();
        for (Recipe<?> recipe : recipes)
        {
            // In crew mode every recipe is kept without looking at its result.
            if (ForgettingPotionItem.usable(mode) || !isCrewOnly(recipe, access))
            {
                kept.add(recipe);
            }
        }
        return kept;
    }

    /** Apply the removal to the live recipe manager - unless the potion is usable. */
    public static void apply(MinecraftServer server)
    {
        ProfessionMode mode = AkumaProfessions.getMode(server);
        // Nothing is done in crew mode, and this method never adds recipes back.
        if (ForgettingPotionItem.usable(mode))
        {
            return;
        }
        RecipeManager manager = server.m_129894_();
        List<Recipe<?>> kept = keep(manager.m_44051_(), mode, server.m_206579_());
        // The manager is rebuilt only when something was dropped; with nothing to drop it stays
        // untouched.
        if (kept.size() < manager.m_44051_().size())
        {
            manager.m_44024_(kept);
        }
    }

    // At server start and on every datapack sync.
    @SubscribeEvent
    public static void serverStarting(ServerStartingEvent event)
    {
        apply(event.getServer());
    }

    /**
     * Highest priority, so the recipes are trimmed before other sync listeners run.
     */
    @SubscribeEvent(priority = EventPriority.HIGHEST)
    public static void datapackSync(OnDatapackSyncEvent event)
    {
        apply(event.getPlayerList().m_7873_());
    }
}
