// Stand-in for Minecraft's CommandSourceStack: only the members this mod calls; keeps the feedback it was sent.
package net.minecraft.commands;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Supplier;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.Vec3;

/**
 * Carries a server, level, position, entity, permission level and name, and every source derived
 * from it shares one feedback list that records each message, silenced or not.
 */
public class CommandSourceStack {
    private final MinecraftServer server;
    private final ServerLevel level;
    private final Vec3 position;
    private final Entity entity;
    private final int permission;
    private final String name;
    private final boolean silent;
    private final List<Component> feedback;

    public CommandSourceStack(MinecraftServer server, ServerLevel level, Vec3 position, Entity entity, int permission, String name) {
        this(server, level, position, entity, permission, name, false, new ArrayList<>());
    }

    private CommandSourceStack(MinecraftServer server, ServerLevel level, Vec3 position, Entity entity, int permission,
                               String name, boolean silent, List<Component> feedback) {
        this.server = server;
        this.level = level;
        this.position = position;
        this.entity = entity;
        this.permission = permission;
        this.name = name;
        this.silent = silent;
        this.feedback = feedback;
    }

    /** hasPermission */
    public boolean m_6761_(int level) {
        return permission >= level;
    }

    /** withPermission */
    public CommandSourceStack m_81325_(int level) {
        return new CommandSourceStack(server, this.level, position, entity, level, name, silent, feedback);
    }

    /** withSuppressedOutput: feedback is still kept, but neither sent on nor printed. */
    public CommandSourceStack m_81324_() {
        return new CommandSourceStack(server, level, position, entity, permission, name, true, feedback);
    }

    /** getPosition */
    public Vec3 m_81371_() {
        return position;
    }

    /** getLevel */
    public ServerLevel m_81372_() {
        return level;
    }

    /** getEntity */
    public Entity m_81373_() {
        return entity;
    }

    public MinecraftServer getServer() {
        return server;
    }

    /** sendFailure */
    public void m_81352_(Component message) {
        // Failures go out unstyled here, where the game colours them red.
        tell(message, true);
    }

    /** sendSuccess; the broadcast to other operators is left out. */
    public void m_288197_(Supplier<Component> message, boolean broadcast) {
        tell(message.get(), false);
    }

    private void tell(Component message, boolean failure) {
        feedback.add(message);
        if (silent) return;
        if (entity instanceof ServerPlayer player) player.m_213846_(message);
        else (failure ? System.err : System.out).println("[" + name + "] " + message.getString());
    }

    /** The feedback this source and the sources made from it were sent, oldest first. */
    public List<Component> feedback() {
        return feedback;
    }
}
