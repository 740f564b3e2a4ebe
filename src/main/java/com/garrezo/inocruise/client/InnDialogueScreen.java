package com.garrezo.inocruise.client;

import com.garrezo.inocruise.network.CruiseNetwork;
import com.garrezo.inocruise.network.InnPackets;

import net.minecraft.client.Minecraft;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;

import xyz.pixelatedw.mineminenomi.init.i18n.ModI18n;
import xyz.pixelatedw.mineminenomi.ui.screens.DialogueScreen;

/**
 * The innkeeper's dialogue. The state sent by the server picks what he says and whether a room is
 * offered.
 */
public class InnDialogueScreen extends DialogueScreen {

    /**
     * Only the entity id is kept, because the rent packet names the innkeeper by id.
     */
    private final int innkeeper;

    /** What the innkeeper can offer you, as sent by the server. */
    private final int state;

    public InnDialogueScreen(LivingEntity innkeeper, int state) {
        super(innkeeper);
        this.innkeeper = innkeeper.m_19879_();
        this.state = state;
    }

    /** What the innkeeper says in this state. */
    public static Component line(int state) {
        // State 0 and any unknown state fall back to "offer".
        String key = switch (state) {
            case 2 -> "full";
            case 3 -> "poor";
            case 4 -> "let";
            case 5 -> "closed";
            case 1 -> "yours";
            default -> "offer";
        };
        // Every line gets 500 as its argument, whether or not its translation uses it.
        return Component.m_237110_("inocruise.inn." + key, new Object[]{500L});
    }

    @Override
    public void setupDialogue() {
        this.setMessage(line(this.state));
        // Only state 0 offers a room. Every other state, unknown ones included, shows just the
        // quit choice.
        if (this.state == 0) {
            this.addInteraction(new InteractionAction(
                Component.m_237110_("inocruise.inn.take", new Object[]{500L}),
                (action) -> CruiseNetwork.CHANNEL.sendToServer(new InnPackets.Rent(this.innkeeper))));
        }
        this.addInteraction(new InteractionAction(ModI18n.GUI_QUIT, (action) -> this.m_7379_()));
    }

    @Override
    public boolean m_7043_() {
        return false;
    }

    /** The state this screen was opened with. */
    public int state() {
        return this.state;
    }

    /** Opens the screen onto whatever the server said, if the innkeeper is still loaded. */
    public static void open(int innkeeper, int state) {
        Minecraft minecraft = Minecraft.m_91087_();
        // With no client level there is no entity to look up.
        if (minecraft.f_91073_ == null) {
            return;
        }
        Entity entity = minecraft.f_91073_.m_6815_(innkeeper);
        // If the id is not loaded or is not a living entity, no screen opens.
        if (entity instanceof LivingEntity speaker) {
            minecraft.m_91152_(new InnDialogueScreen(speaker, state));
        }
    }
}
