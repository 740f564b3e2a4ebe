// Replacement for akumalib's ProfessionMode, written from this mod's calls.
package com.garrezo.akumalib.api.professions;

public enum ProfessionMode { SOLO, CREW }
