/*
 * Checks that AModule's JS methods read the SpUtil values stored before each call. The media
 * source falls back to "timi" when no pid is stored, and dramaId, dramaNumber and inv are removed
 * once read. Events and the user id are passed to AppsFlyerLib, whose events and customerUserId
 * fields record what it got.
 */
package io.dcloud.uniplugin;

import static org.junit.Assert.assertEquals;

import com.appsflyer.AppsFlyerLib;
import com.garratra.video.start.PhoneStart;

import io.dcloud.uniplugin.utils.SpUtil;

import java.util.Collections;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AModuleTest {
    private AModule module;

    @Before
    public void attach() throws Exception {
        module = (AModule) PhoneStart.attachModules(PhoneStart.openWebApp()).get("AModule");
    }

    @Test
    public void mediaSourceIsTheStoredPidElseTimi() throws Exception {
        assertEquals("timi", module.getMediaSource());
        SpUtil.put("pid", "p7");
        // A new screen and module are built after the pid is stored, and the pid is checked on
        // that new module instead of the first one.
        AModule next = (AModule) PhoneStart.attachModules(PhoneStart.openWebApp()).get("AModule");
        assertEquals("p7", next.getMediaSource());
    }

    @Test
    public void oneShotValuesAreRemovedOnceRead() {
        SpUtil.put("dramaId", "12");
        SpUtil.put("dramaNumber", "3");
        SpUtil.put("inv", "INV9");
        assertEquals("12", module.getAdDramaId());
        assertEquals(3, module.getAdDramaNumber());
        assertEquals("INV9", module.getInviteCode());
        assertEquals("", module.getAdDramaId());
        // Once the values are read, the number falls back to 1 and the strings fall back to empty.
        assertEquals(1, module.getAdDramaNumber());
        assertEquals("", module.getInviteCode());
    }

    @Test
    public void dramaNumberThatIsNotANumberGivesOneAndStays() {
        SpUtil.put("dramaNumber", "x");
        // A dramaNumber that does not parse gives 1 and stays stored, unlike a valid number, which
        // is removed once read.
        assertEquals(1, module.getAdDramaNumber());
        assertEquals("x", SpUtil.getString("dramaNumber", ""));
    }

    @Test
    public void eventsAndUserIdReachAppsFlyer() {
        module.logEvent("af_purchase", "{\"k\":\"v\"}");
        module.setUserId("u1");
        assertEquals(Collections.singletonMap("k", "v"), AppsFlyerLib.getInstance().events.get("af_purchase"));
        assertEquals("u1", AppsFlyerLib.getInstance().customerUserId);
    }
}
