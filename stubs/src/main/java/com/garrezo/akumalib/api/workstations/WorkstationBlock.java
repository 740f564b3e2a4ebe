// Replacement for akumalib's WorkstationBlock, written from this mod's calls.
package com.garrezo.akumalib.api.workstations;

import com.garrezo.akumalib.api.professions.Profession;
import java.util.List;
import java.util.function.Supplier;
import javax.annotation.Nullable;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.SimpleMenuProvider;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.ContainerLevelAccess;
import net.minecraft.world.item.crafting.RecipeType;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraftforge.network.NetworkHooks;

/** A trade's bench: using it opens the menu of the recipes of its type the player may make, to choose the one to craft. */
public class WorkstationBlock extends Block {
    private final Supplier<? extends Profession> profession;
    private final Supplier<? extends RecipeType<ProfessionRecipe>> recipeType;

    public WorkstationBlock(BlockBehaviour.Properties properties, Supplier<? extends Profession> profession, Supplier<? extends RecipeType<ProfessionRecipe>> recipeType) {
        super(properties);
        this.profession = profession;
        this.recipeType = recipeType;
    }

    @Nullable
    public Profession getProfession() { return profession == null ? null : profession.get(); }

    public RecipeType<ProfessionRecipe> getRecipeType() { return recipeType.get(); }

    @Override
    public InteractionResult m_6227_(BlockState state, Level level, BlockPos pos, Player player, InteractionHand hand, BlockHitResult hit) {
        if (level.f_46443_) return InteractionResult.SUCCESS;
        if (!(player instanceof ServerPlayer sp)) return InteractionResult.PASS;
        List<ProfessionRecipe> recipes = List.copyOf(Workstations.getRecipes(sp, this));
        if (recipes.isEmpty()) {
            sp.m_5661_(Component.m_237115_("akumalib.workstation.nothing"), true);
            return InteractionResult.CONSUME;
        }
        NetworkHooks.openScreen(sp, new SimpleMenuProvider((id, inventory, who) -> new WorkstationMenu(id, this, ContainerLevelAccess.m_39289_(level, pos), recipes),
                m_49954_()), buf -> WorkstationMenu.write(buf, recipes));
        return InteractionResult.CONSUME;
    }
}
