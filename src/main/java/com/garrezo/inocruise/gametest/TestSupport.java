/*
 * Shared helpers for the game tests: reading a component's translation key and loading the mod's
 * English language file as JSON.
 */
package com.garrezo.inocruise.gametest;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;

import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.contents.TranslatableContents;

public final class TestSupport {

	private TestSupport() {
	}

	public static String key(Component component) {
		// Returns the key of a translatable component, or an empty string for any other kind of
		// content.
		return component.m_214077_() instanceof TranslatableContents translatable
				? translatable.m_237508_() : "";
	}

	public static JsonObject lang() {
		try (var stream = TestSupport.class.getResourceAsStream("/assets/inocruise/lang/en_us.json")) {
			// A missing resource or a failed read both surface as IllegalStateException, so
			// callers need no checked exception handling.
			if (stream == null) throw new IllegalStateException("en_us.json is not on the classpath");
			return JsonParser.parseReader(new InputStreamReader(stream, StandardCharsets.UTF_8)).getAsJsonObject();
		} catch (IOException unreadable) {
			throw new IllegalStateException("en_us.json could not be read", unreadable);
		}
	}
}
