// Stand-in for Minecraft's TranslatableContents: only the members this mod calls; the text comes from assets/<ns>/lang/en_us.json, else the fallback, else the key.
package net.minecraft.network.chat.contents;

import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import java.io.Reader;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.*;
import java.util.*;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.ComponentContents;

public class TranslatableContents implements ComponentContents {
    private final String key, fallback;
    private final Object[] args;

    public TranslatableContents(String key, String fallback, Object[] args) { this.key = key; this.fallback = fallback; this.args = args; }

    public String m_237508_() { return key; }
    public String m_264577_() { return fallback; }
    public Object[] m_237523_() { return args; }

    // The English text of the key (or the fallback, or the key itself), with %s / %n$s filled from the args.
    @Override public String asText() {
        String text = english(key), format = text != null ? text : fallback != null ? fallback : key;
        StringBuilder out = new StringBuilder();
        int next = 0;
        for (int i = 0; i < format.length(); i++) {
            char c = format.charAt(i);
            if (c == '%' && i + 1 < format.length()) {
                char d = format.charAt(i + 1);
                if (d == '%') { out.append('%'); i++; continue; }
                if (d == 's') { out.append(arg(next++)); i++; continue; }
                int dollar = format.indexOf("$s", i);
                if (Character.isDigit(d) && dollar > 0 && format.substring(i + 1, dollar).chars().allMatch(Character::isDigit)) {
                    out.append(arg(Integer.parseInt(format.substring(i + 1, dollar)) - 1)); i = dollar + 1; continue;
                }
            }
            out.append(c);
        }
        return out.toString();
    }
    private String arg(int i) {
        // An index past the last argument gives empty text here, while the game treats it as a
        // format error and shows the raw format string instead.
        if (i < 0 || i >= args.length) return "";
        return args[i] instanceof Component c ? c.getString() : String.valueOf(args[i]);
    }

    private static Map<String, String> english;

    // Every en_us.json under assets/<ns>/lang/ on the class path, read once, as the game's language does.
    private static synchronized String english(String key) {
        if (english == null) {
            english = new HashMap<>();
            try {
                for (URL root : Collections.list(TranslatableContents.class.getClassLoader().getResources("assets"))) {
                    Path assets;
                    if ("jar".equals(root.getProtocol())) {
                        FileSystem jar;
                        try { jar = FileSystems.newFileSystem(root.toURI(), Map.of()); } catch (FileSystemAlreadyExistsException e) { jar = FileSystems.getFileSystem(root.toURI()); }
                        assets = jar.getPath("/assets");
                    } else assets = Path.of(root.toURI());
                    try (DirectoryStream<Path> spaces = Files.newDirectoryStream(assets)) {
                        for (Path ns : spaces) {
                            Path file = ns.resolve("lang/en_us.json");
                            if (!Files.isRegularFile(file)) continue;
                            try (Reader in = Files.newBufferedReader(file, StandardCharsets.UTF_8)) {
                                for (Map.Entry<String, JsonElement> e : JsonParser.parseReader(in).getAsJsonObject().entrySet()) english.putIfAbsent(e.getKey(), e.getValue().getAsString());
                            }
                        }
                    }
                }
            } catch (Exception unreadable) { /* what could be read stays; the rest shows as keys */ }
        }
        return english.get(key);
    }

    @Override public boolean equals(Object o) {
        return o instanceof TranslatableContents t && t.key.equals(key) && Objects.equals(t.fallback, fallback) && Arrays.equals(t.args, args);
    }
    @Override public int hashCode() { return Objects.hash(key, fallback, Arrays.hashCode(args)); }
    @Override public String toString() { return "translation{key='" + key + "', args=" + Arrays.toString(args) + "}"; }
}
