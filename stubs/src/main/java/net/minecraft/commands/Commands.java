// Stand-in for Minecraft's Commands: only the members this mod calls; the command tree, with the `time` the tests type.
package net.minecraft.commands;

import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.arguments.IntegerArgumentType;
import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.builder.RequiredArgumentBuilder;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;

/**
 * Holds one dispatcher whose tree, unlike the game's full command set, has only `time set day` and
 * `time add`, both at permission level 2, and runs typed lines against it.
 */
public class Commands {
    private final CommandDispatcher<CommandSourceStack> dispatcher = new CommandDispatcher<>();

    public Commands() {
        // Here `time add` takes a bare non-negative tick count, so inputs with the game's d, s or
        // t units fail to parse.
        dispatcher.register(m_82127_("time").requires(s -> s.m_6761_(2))
                .then(m_82127_("set").then(m_82127_("day").executes(c -> setTime(c.getSource(), 1000))))
                .then(m_82127_("add").then(RequiredArgumentBuilder.<CommandSourceStack, Integer>argument("time", IntegerArgumentType.integer(0))
                        .executes(c -> addTime(c.getSource(), IntegerArgumentType.getInteger(c, "time"))))));
    }

    /** literal */
    public static LiteralArgumentBuilder<CommandSourceStack> m_82127_(String name) {
        return LiteralArgumentBuilder.literal(name);
    }

    /** getDispatcher */
    public CommandDispatcher<CommandSourceStack> m_82094_() {
        return dispatcher;
    }

    /** performPrefixedCommand: runs the line (a leading '/' dropped); a bad line or a failing command tells the source and gives 0. */
    public int m_230957_(CommandSourceStack source, String command) {
        String line = command.startsWith("/") ? command.substring(1) : command;
        try {
            return dispatcher.execute(line, source);
        } catch (CommandSyntaxException e) {
            source.m_81352_(Component.m_237113_(e.getMessage()));
        } catch (RuntimeException e) {
            source.m_81352_(Component.m_237110_("command.failed", e.toString()));
        }
        return 0;
    }

    private static int setTime(CommandSourceStack source, int time) {
        for (ServerLevel level : source.getServer().m_129785_()) level.m_8615_(time);
        source.m_288197_(() -> Component.m_237110_("commands.time.set", time), true);
        return time;
    }

    private static int addTime(CommandSourceStack source, int ticks) {
        for (ServerLevel level : source.getServer().m_129785_()) level.m_8615_(level.m_46468_() + ticks);
        int time = (int) (source.m_81372_().m_46468_() % 24000L);
        source.m_288197_(() -> Component.m_237110_("commands.time.set", time), true);
        return time;
    }
}
