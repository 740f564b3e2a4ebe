// Job of GuideItem: using the Cruise Guide opens the guide's screen on the client, and nothing on the server.
package com.garrezo.inocruise.jobs;

import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNull;

import com.garrezo.inocruise.client.GuideScreen;
import com.garrezo.inocruise.init.CruiseItems;
import net.minecraft.client.Minecraft;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.item.ItemStack;
import org.junit.jupiter.api.Test;

class GuideJobsTest {
    @Test
    void usingTheGuideOpensItOnTheClientOnly() {
        Minecraft mc = Minecraft.m_91087_();
        Jobs.PLAYER.m_6915_();
        mc.m_91152_(null);
        Jobs.PLAYER.m_21008_(InteractionHand.MAIN_HAND, new ItemStack(CruiseItems.CRUISE_GUIDE.get()));

        // the server's half of the use opens nothing
        Jobs.PLAYER.m_21205_().m_41682_(Jobs.LEVEL, Jobs.PLAYER, InteractionHand.MAIN_HAND);
        assertNull(mc.f_91080_, "using the guide on the server opened a screen");

        // the client's half opens the guide
        Jobs.PLAYER.m_21205_().m_41682_(mc.f_91073_, mc.f_91074_, InteractionHand.MAIN_HAND);
        assertInstanceOf(GuideScreen.class, mc.f_91080_, "using the guide opened no guide");
        mc.m_91152_(null);
    }
}
