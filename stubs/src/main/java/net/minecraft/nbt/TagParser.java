// Stand-in for Minecraft's TagParser: reads NBT written as text (SNBT).
package net.minecraft.nbt;

import java.util.ArrayList;
import java.util.List;

public class TagParser {
    private final String s;
    private int i;

    private TagParser(String s) { this.s = s; }

    public static CompoundTag m_129359_(String text) {
        TagParser p = new TagParser(text);
        Tag t = p.value();
        p.skip();
        // Bad text throws IllegalArgumentException here, where Minecraft's TagParser throws a
        // CommandSyntaxException.
        if (!(t instanceof CompoundTag c) || p.i != p.s.length()) throw new IllegalArgumentException("Expected a compound tag: " + text);
        return c;
    }

    private void skip() { while (i < s.length() && Character.isWhitespace(s.charAt(i))) i++; }
    private boolean eat(char c) { skip(); if (i < s.length() && s.charAt(i) == c) { i++; return true; } return false; }
    private void expect(char c) { if (!eat(c)) throw new IllegalArgumentException("Expected '" + c + "' at " + i + " in " + s); }

    private Tag value() {
        skip();
        if (eat('{')) {
            CompoundTag c = new CompoundTag();
            if (eat('}')) return c;
            do { String key = string(); expect(':'); c.m_128365_(key, value()); } while (eat(','));
            expect('}');
            return c;
        }
        if (eat('[')) {
            if (i + 1 < s.length() && s.charAt(i + 1) == ';' && "BIL".indexOf(s.charAt(i)) >= 0) {
                char kind = s.charAt(i); i += 2;
                List<Number> nums = new ArrayList<>();
                if (!eat(']')) { do nums.add(((NumericTag) value()).m_7740_()); while (eat(',')); expect(']'); }
                // A [B; array becomes an IntArrayTag here, unlike Minecraft, which makes a
                // ByteArrayTag.
                return kind == 'L' ? new LongArrayTag(nums.stream().map(Number::longValue).toList())
                    : new IntArrayTag(nums.stream().map(Number::intValue).toList());
            }
            ListTag l = new ListTag();
            if (eat(']')) return l;
            do l.add(value()); while (eat(','));
            expect(']');
            return l;
        }
        skip();
        boolean quoted = i < s.length() && (s.charAt(i) == '"' || s.charAt(i) == '\'');
        String word = string();
        return quoted ? StringTag.m_129297_(word) : typed(word);
    }

    private static Tag typed(String w) {
        try {
            char last = Character.toLowerCase(w.charAt(w.length() - 1));
            String n = w.substring(0, w.length() - 1);
            switch (last) {
                case 'b': return new NumericTag.Of(Tag.TAG_BYTE, Byte.parseByte(n));
                case 's': return new NumericTag.Of(Tag.TAG_SHORT, Short.parseShort(n));
                case 'l': return new NumericTag.Of(Tag.TAG_LONG, Long.parseLong(n));
                case 'f': return new NumericTag.Of(Tag.TAG_FLOAT, Float.parseFloat(n));
                case 'd': return DoubleTag.m_128500_(Double.parseDouble(n));
                default:
                    if (w.matches("[-+]?\\d+")) return new NumericTag.Of(Tag.TAG_INT, Integer.parseInt(w));
                    if (w.matches("[-+]?(\\d+\\.\\d*|\\.\\d+)([eE][-+]?\\d+)?")) return DoubleTag.m_128500_(Double.parseDouble(w));
            }
        } catch (NumberFormatException ignored) {}
        if (w.equals("true") || w.equals("false")) return new NumericTag.Of(Tag.TAG_BYTE, (byte) (w.equals("true") ? 1 : 0));
        return StringTag.m_129297_(w);
    }

    private String string() {
        skip();
        if (i >= s.length()) throw new IllegalArgumentException("Expected a value at the end of " + s);
        char q = s.charAt(i);
        StringBuilder out = new StringBuilder();
        if (q == '"' || q == '\'') {
            i++;
            while (i < s.length() && s.charAt(i) != q) { if (s.charAt(i) == '\\') i++; out.append(s.charAt(i++)); }
            expect(q);
            return out.toString();
        }
        while (i < s.length() && (Character.isLetterOrDigit(s.charAt(i)) || "_-.+".indexOf(s.charAt(i)) >= 0)) out.append(s.charAt(i++));
        if (out.length() == 0) throw new IllegalArgumentException("Expected a value at " + i + " in " + s);
        return out.toString();
    }
}
