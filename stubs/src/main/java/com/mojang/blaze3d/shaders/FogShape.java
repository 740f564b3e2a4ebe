// Stand-in for Minecraft's FogShape: only the members this mod calls.
package com.mojang.blaze3d.shaders;

public enum FogShape { SPHERE }
