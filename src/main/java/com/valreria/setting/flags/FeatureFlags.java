/*
 * Parses a JSON object of feature switches into per-feature booleans, which callers read through
 * the getters. The public static key strings name the JSON members. The constructor does all the
 * work once, and each flag stays false unless its key holds a non-null value.
 */
package com.valreria.setting.flags;

import com.valreria.setting.util.AppLog;

import org.json.JSONException;
import org.json.JSONObject;

public class FeatureFlags {

    /**
     * Each key is looked up once in the constructor. A JSON member spelled any other way is
     * ignored, and its flag stays false.
     */
    public static String prdFilterKey = "woo2app_prd_filter";
    public static String customCatKey = "woo2app_custom_cat";
    public static String profOrderKey = "woo2app_prof_order";
    public static String multiSubdomainKey = "woo2app_multi_subdomain";
    public static String googleLoginKey = "google_login";
    public static String profRegisterKey = "woo2app_prof_register";
    public static String shopTimeKey = "woo2app_shoptime";
    public static String walletKey = "woo2app_wallet";
    public static String qrKey = "woo2app_qr";
    public static String userInviteKey = "woo2app_user_invite";
    public static String disRuleUserKey = "woo2app_dis_ruleuser";
    public static String dokanKey = "woo2app_dokan";
    /**
     * Defaults of false are what the getters return for a missing or null key, or for any key not
     * yet reached when parsing fails.
     */
    Boolean prdFilter=false;
    Boolean customCat=false;
    Boolean profOrder=false;
    Boolean multiSubdomain=false;
    Boolean profRegister = false;
    Boolean shopTime =false;
    Boolean googleLogin= false;
    Boolean qr = false;
    Boolean wallet = false;
    Boolean disRuleUser = false;
    Boolean userInvite = false;
    Boolean dokan = false;

    public Boolean getUserInvite() {
        return userInvite;
    }

    public Boolean getCustomCat() {
        return customCat;
    }

    public Boolean getDisRuleUser() {
        return disRuleUser;
    }

    public Boolean getDokan() {
        return dokan;
    }

    public Boolean getPrdFilter() {
        return prdFilter;
    }

    public Boolean getGoogleLogin() {
        return googleLogin;
    }

    public Boolean getQr() {
        return qr;
    }

    public Boolean getProfRegister() {
        return profRegister;
    }

    public Boolean getShopTime() {
        return shopTime;
    }

    public Boolean getMultiSubdomain() {
        return multiSubdomain;
    }

    public Boolean getProfOrder() {
        return profOrder;
    }

    public Boolean getWallet() {
        return wallet;
    }

    /**
     * On a JSONException the stack trace is printed and the flags set before the failure are kept.
     * For example, a non-boolean value at walletKey leaves disRuleUser, userInvite, dokan and qr
     * false even if the JSON turns them on.
     */
    public FeatureFlags(String flags) {
        try {
            AppLog.print(flags);
            JSONObject flagsj = new JSONObject(flags);
            // isNull is true both for an absent key and for a JSON null, so either case skips
            // getBoolean. getBoolean accepts true or false, or the strings "true" or "false", and
            // throws for anything else.
            if (!flagsj.isNull(prdFilterKey))
                prdFilter = flagsj.getBoolean(prdFilterKey);
            if (!flagsj.isNull(customCatKey))
                customCat = flagsj.getBoolean(customCatKey);
            if (!flagsj.isNull(profOrderKey))
                profOrder = flagsj.getBoolean(profOrderKey);
            if (!flagsj.isNull(profRegisterKey))
                profRegister = flagsj.getBoolean(profRegisterKey);
            if (!flagsj.isNull(shopTimeKey))
                shopTime = flagsj.getBoolean(shopTimeKey);
            if (!flagsj.isNull(googleLoginKey))
                googleLogin = flagsj.getBoolean(googleLoginKey);
            if (!flagsj.isNull(multiSubdomainKey))
                multiSubdomain = flagsj.getBoolean(multiSubdomainKey);
            if (!flagsj.isNull(walletKey))
                wallet = flagsj.getBoolean(walletKey);
            if (!flagsj.isNull(disRuleUserKey))
                disRuleUser = flagsj.getBoolean(disRuleUserKey);
            if (!flagsj.isNull(userInviteKey))
                userInvite = flagsj.getBoolean(userInviteKey);
            if (!flagsj.isNull(dokanKey))
                dokan = flagsj.getBoolean(dokanKey);
            if (!flagsj.isNull(qrKey))
                qr = flagsj.getBoolean(qrKey);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
