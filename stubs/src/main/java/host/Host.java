// The host's start, as Forge's loader does it: reads the mod's mods.toml, applies its mixins, then starts the game.
package host;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class Host {
    private static final Pattern VALUE = Pattern.compile("^\\s*(modId|config)\\s*=\\s*\"([^\"]*)\"", Pattern.MULTILINE);
    private static Singleplayer started;

    private Host() {
    }

    /** Starts the game in ./run and runs the lines typed on standard input until `stop` or the end of input. */
    public static void main(String[] args) {
        start(Path.of(args.length > 0 ? args[0] : "run")).run(System.in);
        System.exit(0);
    }

    /**
     * Starts the game once per process (later calls give the same one). Nothing here touches a game class before
     * the mixins are in place: the game itself lives in Singleplayer, loaded after.
     */
    public static synchronized Singleplayer start(Path runDir) {
        if (started != null) return started;
        System.setProperty("log4j2.loggerContextFactory", "org.apache.logging.log4j.simple.SimpleLoggerContextFactory"); // no log4j-core here
        List<String> modIds = new ArrayList<>(), configs = new ArrayList<>();
        Matcher m = VALUE.matcher(modsToml());
        while (m.find()) (m.group(1).equals("modId") ? modIds : configs).add(m.group(2));
        MixinHost.start(configs.toArray(String[]::new));
        net.minecraftforge.fml.ModLoadingContext.configDir = runDir.resolve("config"); // Forge reads the mods' common configs from the game folder's config/
        started = new Singleplayer(runDir, modIds);
        return started;
    }

    private static String modsToml() {
        try (InputStream in = Host.class.getClassLoader().getResourceAsStream("META-INF/mods.toml")) {
            if (in == null) throw new IllegalStateException("no META-INF/mods.toml on the class path");
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }
}
