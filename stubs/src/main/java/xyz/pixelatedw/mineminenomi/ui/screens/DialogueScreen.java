// Stand-in for mineminenomi's DialogueScreen: only the members this mod calls.
package xyz.pixelatedw.mineminenomi.ui.screens;

import java.util.ArrayList;
import java.util.List;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.LivingEntity;
import xyz.pixelatedw.mineminenomi.ui.widget.PlankButton;

/** A talk with an entity: its line, and a row of answers as buttons. */
public abstract class DialogueScreen extends Screen {
    protected final LivingEntity speaker;
    private final List<InteractionAction> interactions = new ArrayList<>();
    private Component message = Component.m_237119_();

    protected DialogueScreen(LivingEntity speaker) {
        super(speaker.m_5446_());
        this.speaker = speaker;
    }

    /** Sets the message and the answers; called at every init. */
    public abstract void setupDialogue();

    public void setMessage(Component message) {
        this.message = message;
    }

    public Component getMessage() {
        return this.message;
    }

    public void addInteraction(InteractionAction action) {
        this.interactions.add(action);
    }

    @Override
    protected void m_7856_() {
        this.interactions.clear();
        this.setupDialogue();
        int y = this.f_96544_ - 30 - this.interactions.size() * 24;
        for (InteractionAction action : this.interactions) {
            PlankButton button = this.m_142416_(new PlankButton(this.f_96543_ / 2 - 100, y, 200, 20, action.label, action.onPress));
            button.f_93623_ = action.enabled;
            y += 24;
        }
    }

    /** One answer: its label, and what choosing it does. */
    public static class InteractionAction {
        private final Component label;
        private final Button.OnPress onPress;
        private boolean enabled = true;

        public InteractionAction(Component label, Button.OnPress onPress) {
            this.label = label;
            this.onPress = onPress;
        }

        public void disable() {
            this.enabled = false;
        }
    }
}
