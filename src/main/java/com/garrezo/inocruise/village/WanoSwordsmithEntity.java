/*
 * Village visitor that arms itself with mineminenomi's katana at spawn, when that item is
 * registered, and sets that slot's drop chance to zero. A main-hand click on the server sends the
 * asking player the swordsmith screen through SwordsmithPackets.
 */
package com.garrezo.inocruise.village;

import com.garrezo.inocruise.network.SwordsmithPackets;

import javax.annotation.Nullable;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.DifficultyInstance;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.MobSpawnType;
import net.minecraft.world.entity.SpawnGroupData;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.ServerLevelAccessor;
import net.minecraftforge.registries.ForgeRegistries;

/**
 * Le forgeron wano : il tient une katana de mineminenomi quand elle existe, sans
 * jamais la lâcher. Un clic de la main principale ouvre sa fenêtre.
 */
public class WanoSwordsmithEntity extends VillageVisitorEntity {
    public static final ResourceLocation TEXTURE =
            new ResourceLocation("inocruise", "textures/models/wano_swordsmith.png");

    public WanoSwordsmithEntity(EntityType<? extends WanoSwordsmithEntity> type, Level level) {
        super(type, level, TEXTURE);
        // A drop chance of zero for the main hand means the katana never drops on death.
        this.m_21409_(EquipmentSlot.MAINHAND, 0.0f);
    }

    @Override
    @Nullable
    public SpawnGroupData m_6518_(ServerLevelAccessor level, DifficultyInstance difficulty,
                                  MobSpawnType reason, @Nullable SpawnGroupData data,
                                  @Nullable CompoundTag tag) {
        // The parent spawn setup runs first, and its group data is returned unchanged.
        SpawnGroupData result = super.m_6518_(level, difficulty, reason, data, tag);
        // The registry can answer null or air when mineminenomi is absent; both cases leave the
        // hand empty.
        Item katana = ForgeRegistries.ITEMS.getValue(new ResourceLocation("mineminenomi", "katana"));
        ItemStack held = (katana == null || katana == Items.f_41852_)
                ? ItemStack.f_41583_ : new ItemStack(katana);
        this.m_8061_(EquipmentSlot.MAINHAND, held);
        return result;
    }

    @Override
    protected InteractionResult m_6071_(Player player, InteractionHand hand) {
        // Interaction fires once per hand, so the off hand passes and the screen opens only once.
        if (hand != InteractionHand.MAIN_HAND) {
            return InteractionResult.PASS;
        }
        // Only the server-side call sends the packet; the client side just reports success.
        if (player instanceof ServerPlayer asking) {
            SwordsmithPackets.show(asking, this);
        }
        // sidedSuccess gives SUCCESS on the client, which swings the arm, and CONSUME on the
        // server.
        return InteractionResult.m_19078_(this.m_9236_().m_5776_());
    }

    @Override
    protected Component m_5677_() {
        // Translation key for the entity's display name.
        return Component.m_237115_("entity.inocruise.wano_swordsmith");
    }
}
