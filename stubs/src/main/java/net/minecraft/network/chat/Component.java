// Stand-in for Minecraft's Component: only the members this mod calls.
package net.minecraft.network.chat;

import com.google.gson.*;
import java.util.ArrayList;
import java.util.List;
import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.contents.LiteralContents;
import net.minecraft.network.chat.contents.TranslatableContents;

public interface Component {
    Style m_7383_();
    ComponentContents m_214077_();
    List<Component> m_7360_();

    default String getString() {
        StringBuilder out = new StringBuilder(m_214077_().asText());
        for (Component c : m_7360_()) out.append(c.getString());
        return out.toString();
    }
    default net.minecraft.util.FormattedCharSequence m_7532_() { String text = getString(); return () -> text; }
    default MutableComponent m_6879_() { return MutableComponent.m_237204_(m_214077_()); }
    default MutableComponent m_6881_() {
        MutableComponent copy = m_6879_().m_6270_(m_7383_());
        for (Component c : m_7360_()) copy.m_7220_(c);
        return copy;
    }

    static MutableComponent m_237113_(String text) { return MutableComponent.m_237204_(new LiteralContents(text)); }
    static MutableComponent m_237115_(String key) { return MutableComponent.m_237204_(new TranslatableContents(key, null, new Object[0])); }
    static MutableComponent m_237110_(String key, Object... args) { return MutableComponent.m_237204_(new TranslatableContents(key, null, args)); }
    static MutableComponent m_264568_(String key, String fallback) { return MutableComponent.m_237204_(new TranslatableContents(key, fallback, new Object[0])); }
    static MutableComponent m_237119_() { return MutableComponent.m_237204_(ComponentContents.EMPTY); }

    // JSON form: text / translate+with+fallback, style keys, extra.
    class Serializer {
        private Serializer() {}

        public static String m_130703_(Component c) { return toJson(c).toString(); }
        public static MutableComponent m_130701_(String json) { return json == null ? null : fromJson(JsonParser.parseString(json)); }

        static JsonElement toJson(Component c) {
            JsonObject o = new JsonObject();
            if (c.m_214077_() instanceof TranslatableContents t) {
                o.addProperty("translate", t.m_237508_());
                if (t.m_264577_() != null) o.addProperty("fallback", t.m_264577_());
                if (t.m_237523_().length > 0) {
                    JsonArray with = new JsonArray();
                    for (Object a : t.m_237523_()) with.add(a instanceof Component ac ? toJson(ac) : new JsonPrimitive(String.valueOf(a)));
                    o.add("with", with);
                }
            } else o.addProperty("text", c.m_214077_().asText());
            Style s = c.m_7383_();
            if (s.color != null) o.addProperty("color", s.color.m_126666_());
            if (s.bold != null) o.addProperty("bold", s.bold);
            if (s.italic != null) o.addProperty("italic", s.italic);
            if (s.underlined != null) o.addProperty("underlined", s.underlined);
            if (s.strikethrough != null) o.addProperty("strikethrough", s.strikethrough);
            if (s.obfuscated != null) o.addProperty("obfuscated", s.obfuscated);
            if (s.click != null) {
                JsonObject e = new JsonObject();
                e.addProperty("action", s.click.m_130622_().name().toLowerCase(java.util.Locale.ROOT)); e.addProperty("value", s.click.m_130623_());
                o.add("clickEvent", e);
            }
            Component hover = s.hover == null ? null : s.hover.m_130823_(HoverEvent.Action.f_130831_);
            if (hover != null) {
                JsonObject e = new JsonObject();
                e.addProperty("action", "show_text"); e.add("contents", toJson(hover));
                o.add("hoverEvent", e);
            }
            if (!c.m_7360_().isEmpty()) {
                JsonArray extra = new JsonArray();
                for (Component sib : c.m_7360_()) extra.add(toJson(sib));
                o.add("extra", extra);
            }
            return o;
        }

        static MutableComponent fromJson(JsonElement j) {
            if (j.isJsonPrimitive()) return m_237113_(j.getAsString());
            if (j.isJsonArray()) {
                MutableComponent all = null;
                for (JsonElement e : j.getAsJsonArray()) { MutableComponent c = fromJson(e); if (all == null) all = c; else all.m_7220_(c); }
                return all == null ? m_237119_() : all;
            }
            JsonObject o = j.getAsJsonObject();
            MutableComponent c;
            // An object with neither translate nor text becomes an empty component here;
            // Minecraft's serializer also reads score, selector, keybind and nbt objects and
            // throws on any other.
            if (o.has("translate")) {
                List<Object> args = new ArrayList<>();
                if (o.has("with")) for (JsonElement a : o.getAsJsonArray("with")) args.add(a.isJsonPrimitive() ? a.getAsString() : fromJson(a));
                c = MutableComponent.m_237204_(new TranslatableContents(o.get("translate").getAsString(),
                    o.has("fallback") ? o.get("fallback").getAsString() : null, args.toArray()));
            } else c = o.has("text") && !o.get("text").getAsString().isEmpty() ? m_237113_(o.get("text").getAsString()) : m_237119_(); // "" comes back as the empty component it was
            Style s = Style.f_131099_;
            // Only colour names are read; a hex colour such as #FF0000 is dropped here, where
            // Minecraft keeps it.
            if (o.has("color")) { ChatFormatting f = ChatFormatting.m_126657_(o.get("color").getAsString()); if (f != null) s = s.m_131140_(f); }
            if (o.has("bold")) s = s.m_131136_(o.get("bold").getAsBoolean());
            if (o.has("italic")) s = s.m_131155_(o.get("italic").getAsBoolean());
            if (o.has("underlined")) s = new Style(s.color, s.bold, s.italic, o.get("underlined").getAsBoolean(), s.strikethrough, s.obfuscated, s.click, s.hover);
            if (o.has("strikethrough")) s = new Style(s.color, s.bold, s.italic, s.underlined, o.get("strikethrough").getAsBoolean(), s.obfuscated, s.click, s.hover);
            if (o.has("obfuscated")) s = new Style(s.color, s.bold, s.italic, s.underlined, s.strikethrough, o.get("obfuscated").getAsBoolean(), s.click, s.hover);
            if (o.has("clickEvent")) {
                JsonObject e = o.getAsJsonObject("clickEvent");
                // An unknown action name throws here, while Minecraft drops such click events and
                // also drops open_file when reading JSON.
                s = s.m_131142_(new ClickEvent(ClickEvent.Action.valueOf(e.get("action").getAsString().toUpperCase(java.util.Locale.ROOT)), e.get("value").getAsString()));
            }
            if (o.has("hoverEvent")) s = s.m_131144_(new HoverEvent(HoverEvent.Action.f_130831_, fromJson(o.getAsJsonObject("hoverEvent").get("contents"))));
            c.m_6270_(s);
            if (o.has("extra")) for (JsonElement e : o.getAsJsonArray("extra")) c.m_7220_(fromJson(e));
            return c;
        }
    }
}
