/*
 * Supplies fixed platform names, a storage folder name, an Amazon flag and AdMob ad unit ids
 * through static accessors. Only platForm2 reads runtime state, branching on HelperMethods.isTV
 * for the given context.
 */
package com.talbeto.TALBETO0007;

import android.content.Context;

public class Constants {

    /**
     * The isAmazon accessor returns this field directly, so this value alone decides what it
     * reports.
     */
    public static final Boolean isamazon = false;

    /**
     * Returns "Android TV" when HelperMethods.isTV is true for this context, otherwise the same
     * "Google" value that platForm returns.
     */
    public static String platForm2(Context context){
        String returnvalue;
        if (HelperMethods.isTV(context)){
            returnvalue = "Android TV";
        }
        else{
            returnvalue = "Google";
        }

        return returnvalue;
    }

    /**
     * Matches platForm2's non-TV result, so changing one string without the other makes them
     * disagree.
     */
    public static String platForm(){
            return "Google";
    }

    public static String otherPlatForm(){
            return "Amazon";
    }

    public static String publicStorageFolderName(){
        return "MBWB";
    }

    @SuppressWarnings("BooleanMethodIsAlwaysInverted")
    public static Boolean isAmazon(){
            return isamazon;
    }

    /**
     * Each AdMob accessor returns its literal unchanged.
     */
    public static String AdMobBannerAdUnitId(){
            return "YOUR_ADMOB_BANNER_AD_UNIT_ID";
    }

    public static String AdMobNativeAdvancedAdUnitId(){
            return "YOUR_ADMOB_NATIVE_ADVANCED_AD_UNIT_ID";
    }

    public static String AdMobAdInterstitialUnitId(){
            return "YOUR_ADMOB_INTERSTITIAL_AD_UNIT_ID";
    }

    public static String AdMobAppOpenAdUnitId(){
            return "YOUR_ADMOB_APP_OPEN_AD_UNIT_ID";
    }

}
