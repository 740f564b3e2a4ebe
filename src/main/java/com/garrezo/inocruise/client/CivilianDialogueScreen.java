package com.garrezo.inocruise.client;

import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;

import xyz.pixelatedw.mineminenomi.init.i18n.ModI18n;
import xyz.pixelatedw.mineminenomi.ui.screens.DialogueScreen;

/**
 * A civilian's dialogue: one line and a quit button.
 */
public class CivilianDialogueScreen extends DialogueScreen {

    private final Component line;

    public CivilianDialogueScreen(LivingEntity civilian, Component line) {
        super(civilian);
        this.line = line;
    }

    @Override
    public void setupDialogue() {
        this.setMessage(line);
        this.addInteraction(new DialogueScreen.InteractionAction(ModI18n.GUI_QUIT, button -> this.m_7379_()));
    }

    /** The game is not paused while the line is shown. */
    @Override
    public boolean m_7043_() {
        return false;
    }

    /** The line shown. */
    public Component line() {
        return line;
    }

    /** The speaker is looked up by the id that arrives with the packet. */
    public static void open(int civilian, String line, List<Component> named) {
        Minecraft minecraft = Minecraft.m_91087_();
        // With no f_91073_, nothing is opened.
        if (minecraft.f_91073_ == null) {
            return;
        }
        Entity entity = minecraft.f_91073_.m_6815_(civilian);
        // If the id matches no entity, or a non-living one, the packet is ignored.
        if (entity instanceof LivingEntity speaker) {
            // line is used as a translation key, and named supplies its arguments in order.
            minecraft.m_91152_(new CivilianDialogueScreen(speaker, Component.m_237110_(line, named.toArray())));
        }
    }
}
