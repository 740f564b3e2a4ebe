// Replacement for akumalib's ProfessionKind, written from this mod's calls.
package com.garrezo.akumalib.api.professions;

public enum ProfessionKind { CRAFTING, GATHERING }
