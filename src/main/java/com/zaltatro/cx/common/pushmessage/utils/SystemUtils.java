/*
 * Reads vendor ROM version strings by running getprop shell commands and caches each one in a
 * static field. It also folds them into a single OS-type label that the isXxxOS checks test.
 * getCustomVerionName runs a command and returns its first output line, or "UNKNOWN". The
 * per-vendor getters call it and cache the result. getCustomOsType tries MIUI, Flyme, EMUI,
 * ColorOS and Funtouch in that order and falls back to the raw display id. isEMUIOS and
 * oppoOpenPush instead delegate to the push SDKs.
 */
package com.zaltatro.cx.common.pushmessage.utils;

import android.content.Context;
import android.os.Build;
import android.os.Looper;
import android.text.TextUtils;

import com.heytap.mcssdk.PushManager;
import com.meizu.cloud.pushsdk.util.MzSystemUtils;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.regex.Pattern;

public class SystemUtils {
    private static final String TAG = "SystemUtils";

    /**
     * Each cache field is null until its first lookup; afterwards the getter returns the stored
     * string, including "UNKNOWN", without running the command again.
     */
    static String miuiVersionName = null;
    public static String flymeVersionName = null;
    static String emuiVersionName = null;
    static String colorOsVersionName = null;
    static String VivoVersionName = null;

    public static String getMIUIVerionName() {
        if (miuiVersionName != null) {
            return miuiVersionName;
        }
        miuiVersionName = getCustomVerionName("getprop ro.miui.ui.version.name");
        return miuiVersionName;
    }
    /**
     * True only when Build.MODEL is exactly "NTS-AL00"; no property is read.
     */
    public static boolean isHuaWeiSPModel() {
        if ("NTS-AL00".equals(Build.MODEL)) {
            return true;
        }
        return false;
    }
    public static String getFlymeUIVerionName() {
        if (flymeVersionName != null) {
            return flymeVersionName;
        }

        flymeVersionName = getCustomVerionName("getprop ro.build.display.id");
        return flymeVersionName;
    }

    public static String getColorOsVerionName() {
        if (colorOsVersionName != null) {
            return colorOsVersionName;
        }
        colorOsVersionName = getCustomVerionName("getprop ro.build.version.opporom");
        return colorOsVersionName;
    }

    public static String getVivoVerionName() {
        if (VivoVersionName != null) {
            return VivoVersionName;
        }
        VivoVersionName = getCustomVerionName("getprop ro.vivo.os.build.display.id");
        return VivoVersionName;
    }
    public static String getEMUIVerionName() {
        if (emuiVersionName != null) {
            return emuiVersionName;
        }
        emuiVersionName = getCustomVerionName("getprop ro.build.version.emui");
        return emuiVersionName;
    }
    /**
     * Executes the command through Runtime.exec and reads only the first stdout line with a
     * 1024-char buffer. The result is never null: an unset property prints an empty line, and that
     * maps to "UNKNOWN", as does an IOException.
     */
    private static String getCustomVerionName(String command) {
        Process mProcess = null;
        //"getprop ro.build.display.id" 为flyme os
        BufferedReader mReader = null;
        // Keeping a non-null default lets callers use equals and startsWith on the result without
        // null checks.
        String version = "UNKNOWN";
        try {
            mProcess = Runtime.getRuntime().exec(command);
            mReader = new BufferedReader(new InputStreamReader(mProcess.getInputStream()), 1024);
            String miuiVersionName = mReader.readLine();
            if (!TextUtils.isEmpty(miuiVersionName)) {
                version = miuiVersionName;
            }
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            // Guarded because exec can throw before the reader exists.
            if (mReader != null) {
                try {
                    mReader.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return version;
    }


    /**
     * The first match wins, so order matters; for example, a MIUI property of "V10" matches none
     * of V6 to V9 and falls through to the Flyme checks.
     */
    private static String getCustomOsType(){
        String miuiOsverion = getMIUIVerionName();
        if(miuiOsverion.equals("V6"))return "MIUI_V6";
        if(miuiOsverion.equals("V7"))return "MIUI_V7";
        if(miuiOsverion.equals("V8"))return "MIUI_V8";
        if(miuiOsverion.equals("V9"))return "MIUI_V9";

        String flymeVersion = getFlymeUIVerionName();
        // The "Flyme OS N" and shorter "Flyme N" forms map to the same label; prefixes are
        // compared exactly as written.
        if(flymeVersion.startsWith("Flyeme OS 3")) return "FLYME_3X";
        if(flymeVersion.startsWith("Flyeme OS 4")) return "FLYME_4X";
        if(flymeVersion.startsWith("Flyme OS 5")) return "FLYME_5X";
        if(flymeVersion.startsWith("Flyme OS 6")) return "FLYME_6X";
        if(flymeVersion.startsWith("Flyme OS 7")) return "FLYME_7X";
        if(flymeVersion.startsWith("Flyeme 3")) return "FLYME_3X";
        if(flymeVersion.startsWith("Flyeme 4")) return "FLYME_4X";
        if(flymeVersion.startsWith("Flyme 5")) return "FLYME_5X";
        if(flymeVersion.startsWith("Flyme 6")) return "FLYME_6X";
        if(flymeVersion.startsWith("Flyme 7")) return "FLYME_7X";
        String emuiversion = SystemUtils.getEMUIVerionName();
        // The exact "EmotionUI_3.0" must be tested before the broader "EmotionUI_3." prefix, or it
        // would get the EMUI_3X label.
        if("EmotionUI_3.0".equals(emuiversion))return "EMUI_3_0";
        if(emuiversion.startsWith("EmotionUI_3.")){
            return "EMUI_3X";
        }
        if(emuiversion.startsWith("EmotionUI_4.")){
            return "EMUI_4X";
        }
        if(emuiversion.startsWith("EmotionUI_5.")){
            return "EMUI_5X";
        }
        if(emuiversion.startsWith("EmotionUI_2.")) {
            int version = 0;
            // Index 12 is the first character after the 12-character prefix "EmotionUI_2.". For
            // example, "EmotionUI_2.3" gives 3 and returns EMUI_2X, while "EmotionUI_2.1" falls
            // through to ColorOS. A non-digit is caught as NumberFormatException and also falls
            // through.
            String ver = emuiversion.substring(12, 13);
            try {
                version = Integer.parseInt(ver);
                if(version>=3)return "EMUI_2X";
            } catch (NumberFormatException e) {
                e.printStackTrace();
            }

        }

        String colorVersion = SystemUtils.getColorOsVerionName();

        if(colorVersion.startsWith("V2.")) return "COLOR_2X";
        if(colorVersion.startsWith("V3.")) return "COLOR_3X";
        if(colorVersion.startsWith("V4.")) return "COLOR_4X";

        String vivoOsVersion = SystemUtils.getVivoVerionName();
        if(vivoOsVersion.startsWith("Funtouch OS_2"))return "VIVO_2X";
        if(vivoOsVersion.startsWith("Funtouch OS_3"))return "VIVO_3X";
        if(vivoOsVersion.startsWith("Funtouch OS_4"))return "VIVO_4X";

        // Reads ro.build.display.id directly rather than through the cached getter, and returns
        // the raw value (possibly "UNKNOWN") as the type.
        String flyme = getCustomVerionName("getprop ro.build.display.id");
        return flyme;
    }

    private final static Pattern PATTERN_OS_TYPE_MIUI = Pattern.compile("MIUI_.*");

    /**
     * Runs the full classification; the result is true only for labels starting "MIUI_", that is,
     * MIUI versions V6 to V9.
     */
    public static boolean isMIUIOS() {
        String osType = getCustomOsType();
        if (osType != null && PATTERN_OS_TYPE_MIUI.matcher(osType).matches()) {
            return true;
        }
        return false;
    }

    /**
     * True when the ColorOS property is non-empty and not "UNKNOWN" in any letter case,
     * independent of the V2 to V4 labels above.
     */
    public static boolean isColorOS() {
        String oppoName = SystemUtils.getColorOsVerionName();
        if(!TextUtils.isEmpty(oppoName) && !"UNKNOWN".equalsIgnoreCase(oppoName)){
            return true;
        }
        return false;
    }

    /**
     * Delegates to MzSystemUtils.isHuaWei; the EMUI property and its labels are not consulted
     * here.
     */
    public static boolean isEMUIOS() {
        return MzSystemUtils.isHuaWei();
    }

    /**
     * On a thread without a looper, myLooper returns null, so the result is false.
     */
    public static boolean isOnMainthread() {
        return Looper.myLooper() == Looper.getMainLooper();
    }

    public static boolean oppoOpenPush(Context context) {
       return PushManager.isSupportPush(context);
    }
    
    private final static Pattern PATTERN_OS_TYPE_FLYME = Pattern.compile("FLYME_.*");
    public static boolean isFlymeOS() {
        String osType = getCustomOsType();
        if (!TextUtils.isEmpty(osType) &&  (PATTERN_OS_TYPE_FLYME.matcher(osType).matches()||osType.toLowerCase().contains("flyme"))) {
            return true;
        }
        return false;
    }
}
