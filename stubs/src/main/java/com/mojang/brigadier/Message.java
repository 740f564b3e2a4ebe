// Replacement for brigadier's Message: a text an error carries.
package com.mojang.brigadier;

public interface Message {
    String getString();
}
