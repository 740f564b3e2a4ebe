// Stand-in for Minecraft's Minecraft (the client): only the members this mod calls; holds the open screen, the client player and level.
package net.minecraft.client;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.model.geom.EntityModelSet;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.multiplayer.MultiPlayerGameMode;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.renderer.block.BlockRenderDispatcher;
import net.minecraft.client.renderer.blockentity.BlockEntityRenderDispatcher;
import net.minecraft.client.renderer.entity.EntityRenderDispatcher;
import net.minecraft.client.renderer.entity.ItemRenderer;
import net.minecraft.client.resources.model.ModelManager;
import net.minecraft.client.sounds.SoundManager;
import net.minecraft.server.packs.resources.ResourceManager;
import net.minecraft.server.packs.resources.ResourceManagerReloadListener;

public class Minecraft {
    private static Minecraft instance;

    /** The GUI's size in scaled pixels (a 1280x720 window at GUI scale 3). */
    public int guiWidth = 427;
    public int guiHeight = 240;

    public ClientLevel f_91073_;
    public LocalPlayer f_91074_;
    public Screen f_91080_;
    public final Font f_91062_ = new Font();
    public MultiPlayerGameMode f_91072_ = new MultiPlayerGameMode(this);

    private final EntityModelSet entityModels = new EntityModelSet();
    private final ModelManager modelManager = new ModelManager();
    private final ItemRenderer itemRenderer = new ItemRenderer(modelManager);
    private final BlockRenderDispatcher blockRenderer = new BlockRenderDispatcher();
    private final BlockEntityRenderDispatcher blockEntityRenderer = new BlockEntityRenderDispatcher();
    private final EntityRenderDispatcher entityRenderer = new EntityRenderDispatcher();
    private final SoundManager soundManager = new SoundManager();

    public static synchronized Minecraft m_91087_() {
        if (instance == null) instance = new Minecraft();
        return instance;
    }

    /** Closes the open screen (m_7861_) and opens the given one at the GUI's size; null shows the world. */
    public void m_91152_(Screen screen) {
        Screen old = f_91080_;
        f_91080_ = screen;
        if (old != null && old != screen) old.m_7861_();
        if (screen != null) screen.init(this, guiWidth, guiHeight);
    }

    /** One client tick: the open screen's tick. */
    public void tick() {
        if (f_91080_ != null) f_91080_.tick();
    }

    /** The client's resource reload listeners, as mods registered them (RegisterClientReloadListenersEvent). */
    public final List<ResourceManagerReloadListener> reloadListeners = new ArrayList<>();

    /** Reloads the client's resources (the game's F3+T): each listener in turn; plain, no resource packs to read. */
    public void reloadResources() {
        ResourceManager resources = new ResourceManager(List.of());
        for (ResourceManagerReloadListener listener : reloadListeners) listener.m_6213_(resources);
    }

    public boolean m_91104_() {
        return f_91080_ != null && f_91080_.m_7043_();
    }

    public float m_91296_() {
        return 0f;
    }

    public EntityModelSet m_167973_() { return entityModels; }
    public ModelManager m_91304_() { return modelManager; }
    public ItemRenderer m_91291_() { return itemRenderer; }
    public BlockRenderDispatcher m_91289_() { return blockRenderer; }
    public BlockEntityRenderDispatcher m_167982_() { return blockEntityRenderer; }
    public EntityRenderDispatcher m_91290_() { return entityRenderer; }
    public SoundManager m_91106_() { return soundManager; }
}
