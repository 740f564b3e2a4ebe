// Stand-in for Minecraft's Screen: only the members this mod calls; keeps its size and widgets, routes input to them, draws nothing.
package net.minecraft.client.gui.screens;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Renderable;
import net.minecraft.client.gui.components.events.ContainerEventHandler;
import net.minecraft.client.gui.components.events.GuiEventListener;
import net.minecraft.network.chat.Component;
import net.minecraftforge.client.event.ScreenEvent;
import net.minecraftforge.common.MinecraftForge;

public abstract class Screen implements ContainerEventHandler, Renderable {
    protected final Component f_96539_;
    public int f_96543_;
    public int f_96544_;
    protected Minecraft f_96541_;
    protected Font f_96547_;
    private final List<GuiEventListener> children = new ArrayList<>();
    private final List<Renderable> renderables = new ArrayList<>();
    private GuiEventListener focused;
    private boolean dragging;

    protected Screen(Component title) {
        this.f_96539_ = title;
    }

    public Component m_96636_() {
        return f_96539_;
    }

    /** Opening: Minecraft.m_91152_ gives the screen its size, then its widgets are built and Forge's Init.Post is posted. */
    public final void init(Minecraft minecraft, int width, int height) {
        this.f_96541_ = minecraft;
        this.f_96547_ = minecraft.f_91062_;
        this.f_96543_ = width;
        this.f_96544_ = height;
        m_232761_();
        // Forge's Init.Pre, which can cancel the widget build, is not posted by this stub.
        MinecraftForge.EVENT_BUS.post(new ScreenEvent.Init.Post(this, this::addWidget));
    }

    protected void m_7856_() {
    }

    protected void m_232761_() {
        children.clear();
        renderables.clear();
        focused = null;
        m_7856_();
    }

    protected <T extends GuiEventListener & Renderable> T m_142416_(T widget) {
        addWidget(widget);
        return widget;
    }

    /** Adds a listener from outside (Forge's ScreenEvent.Init listeners). */
    public void addWidget(GuiEventListener widget) {
        children.add(widget);
        if (widget instanceof Renderable renderable) renderables.add(renderable);
    }

    @Override
    public List<? extends GuiEventListener> m_6702_() {
        return children;
    }

    @Override
    public GuiEventListener focusedChild() {
        return focused;
    }

    @Override
    public void m_7522_(GuiEventListener child) {
        if (focused != null && focused != child) focused.m_93692_(false);
        if (child != null) child.m_93692_(true);
        focused = child;
    }

    @Override
    public void m_7897_(boolean dragging) {
        this.dragging = dragging;
    }

    @Override
    public boolean m_93696_() {
        return true;
    }

    @Override
    public void m_93692_(boolean focused) {
    }

    @Override
    public void m_88315_(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        for (Renderable renderable : List.copyOf(renderables)) renderable.m_88315_(graphics, mouseX, mouseY, partialTick);
    }

    /**
     * Empty in this stub; Minecraft darkens the world behind the screen, or draws a plain
     * background when there is no world.
     */
    public void m_280273_(GuiGraphics graphics) {
    }

    /** Escape (256) closes the screen; other keys go to the focused widget. */
    @Override
    public boolean m_7933_(int key, int scanCode, int modifiers) {
        // Minecraft first checks whether Escape may close this screen and also moves focus on Tab
        // and arrow keys; this stub does neither.
        if (key == 256) {
            m_7379_();
            return true;
        }
        return ContainerEventHandler.super.m_7933_(key, scanCode, modifiers);
    }

    /** One client tick while the screen is open. */
    public void tick() {
    }

    public void m_7379_() {
        if (f_96541_ != null) f_96541_.m_91152_(null);
    }

    public void m_7861_() {
    }

    public boolean m_7043_() {
        return true;
    }
}
