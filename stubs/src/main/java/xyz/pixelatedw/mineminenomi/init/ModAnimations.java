// Stand-in for mineminenomi's ModAnimations: only the members this mod calls.
package xyz.pixelatedw.mineminenomi.init;

import net.minecraft.resources.ResourceLocation;

/** Names of the arm animations abilities play. */
public final class ModAnimations {
    public static final ResourceLocation POINT_RIGHT_ARM = id("point_right_arm");
    public static final ResourceLocation DOWNWARD_SLASH = id("downward_slash");
    public static final ResourceLocation THROW_SPEAR = id("throw_spear");
    public static final ResourceLocation CROSSED_ARMS = id("crossed_arms");
    public static final ResourceLocation POINT_ARMS = id("point_arms");
    public static final ResourceLocation YAW_SPIN = id("yaw_spin");
    public static final ResourceLocation RAISE_ARMS = id("raise_arms");
    public static final ResourceLocation SHOOT_SELF_FORWARD = id("shoot_self_forward");
    public static final ResourceLocation OVER_SHOULDER_SLASH = id("over_shoulder_slash");
    public static final ResourceLocation LOWERING_RIGHT_ARM = id("lowering_right_arm");

    private ModAnimations() {
    }

    private static ResourceLocation id(String name) {
        return new ResourceLocation("mineminenomi", name);
    }
}
