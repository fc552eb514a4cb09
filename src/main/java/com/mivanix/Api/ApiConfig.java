package com.mivanix.Api;

/**
 * What this build ships.
 */
public class ApiConfig {

    /**
     * The features JSON, read by FeatureFlags: QR codes and vendors' authors are on.
     */
    public static String features = "{\"woo2app_qr\":true,\"woo2app_dokan\":true}";
}
