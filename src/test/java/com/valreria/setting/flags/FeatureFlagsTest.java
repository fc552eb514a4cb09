package com.valreria.setting.flags;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class FeatureFlagsTest {

    @Test
    public void readsFlagsAndStopsAtTheFirstBadValue() {
        FeatureFlags flags = new FeatureFlags("{\"woo2app_qr\":true,\"woo2app_dokan\":\"TRUE\",\"woo2app_wallet\":false}");
        assertTrue(flags.getQr());
        assertTrue(flags.getDokan());
        assertFalse(flags.getWallet());

        // wallet is read before dokan, so the bad wallet value leaves dokan and qr off
        FeatureFlags bad = new FeatureFlags("{\"woo2app_prd_filter\":true,\"woo2app_wallet\":\"yes\",\"woo2app_dokan\":true,\"woo2app_qr\":true}");
        assertTrue(bad.getPrdFilter());
        assertFalse(bad.getDokan());
        assertFalse(bad.getQr());

        FeatureFlags text = new FeatureFlags("not json");
        assertFalse(text.getQr());
        assertFalse(text.getPrdFilter());
    }
}
