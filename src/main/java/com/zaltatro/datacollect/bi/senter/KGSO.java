/*
 * Enumerates native libraries. Each constant holds a library name, an associated class or name
 * string, a short code and a flag telling whether an x86 build ships in the APK. toString returns
 * the library name. getKGSO maps a library name back to its constant.
 */
package com.zaltatro.datacollect.bi.senter;

import java.util.Locale;

public enum KGSO {
  /**
   * Short codes run k0 to k34, but no constant has k18 or k23.
   */
  LIB_APKPATCHLIBRARY("ApkPatchLibrary", "net.wequick.small.PatchUtils", "k0", true),

  LIB_ENCRYPT2("encrypt2", "com.zaltatro.common.utils.SecureSignShareUtils", "k1", false),

  LIB_ENTRYEXPRO("entryexpro", "com.zaltatro.common.utils.SecureSignShareUtils", "k2", false),

  LIB_FDK_AAC("fdk-aac", "fdk-aac", "k3", false),

  LIB_FFMPEG("ffmpeg", "ffmpeg", "k4", false),

  LIB_FP("fp", "com.zaltatro.framework.musichunter.fp2013.Fingerprint2013", "k5", false),

  LIB_JENGINE("jengine", "com.zaltatro.common.filemanager.downloadengine.Engine", "k6", false),

  LIB_KUGOUPLAYER("kugouplayer", "com.zaltatro.common.player.kgplayer", "k7", false),

  LIB_LENCRYPTION("Lencryption", "com.zaltatro.common.player.kugouplayer.Lencryption", "k8", false),

  LIB_NDKBITMAP("ndkbitmap", "ndkbitmap", "k9", false),

  LIB_OPENCORE_AMRNB("opencore-amrnb", "opencore-amrnb", "k10", false),

  LIB_RTMP("rtmp", "rtmp", "k11", false),

  LIB_STDREDI("stdredi", "com.zaltatro.android.redirect.Redirecter", "k12", false),

  LIB_WEIBOSDKCORE("weibosdkcore", "weibosdkcore", "k13", false),

  LIB_KGKEY("kgkey", "com.zaltatro.common.utils.KGKey", "k14", true),

  LIB_KGUO("kguo", "com.zaltatro.framework.common.utils.UninstallObserver", "k15", true),

  LIB_MMANDKSIGNATURE("MMANDKSignature", "MMANDKSignature", "k16", true),

  LIB_ZBAR("zbar", "com.zbar.lib.ZbarManager", "k17", false),

  /**
   * Shares its soClass with LIB_EFFECT0, just as LIB_FP shares one with LIB_FPH and LIB_ENCRYPT2
   * with LIB_ENTRYEXPRO.
   */
  LIB_VIPER4ANDROID("viper4android", "com.zaltatro.common.player.kugouplayer.effect.EffectInstanceCreator", "k19", false),

  LIB_FPH("fph", "com.zaltatro.framework.musichunter.fp2013.Fingerprint2013", "k20", false),

  LIB_J("j", "com.zaltatro.common.player.kugouplayer.j", "k21", false),

  LIB_X264("x264", "x264", "k22", false),

  LIB_LIVEPLAYER("liveplayer", "com.zaltatro.fanxing.svcoreplayer.svplayer.SVPlayController", "k24", false),

  LIB_BEAUTY("beauty", "beauty", "k25", false),

  LIB_SESSION("session", "session", "k26", false),

  /**
   * Here the name "sqliteX" differs from the soClass "sqlite"; lookup goes by name, so
   * getKGSO("sqliteX") finds this constant.
   */
  LIB_SQLITEX("sqliteX", "sqlite", "k27", true),

  LIB_SHINE("shine", "shine", "k28", false),

  LIB_SVPLAYER("svplayer", "svplayer", "k29", false),

  LIB_YUV("yuv", "svplayer.yuv", "k30", false),

  LIB_EFFECT0("effect0", "com.zaltatro.common.player.kugouplayer.effect.EffectInstanceCreator", "k31", false),

  LIB_MINI_YUV_DECODER("mini_yuv_decoder", "mini_yuv_decoder", "k32", true),

  LIB_FXPLAYER("fxplayer", "fxplayer", "k33", false),

  LIB_KALDITEST("kalditest", "kalditest", "k34", false);

  /**
   * Set only in the constructor; it drives both toString and the lookup in getKGSO.
   */
  private String name;

  /**
   * Either a class name or plain text equal to the library name; several constants share a value,
   * so it cannot identify a constant.
   */
  private String soClass;

  private String simpleName;

  private boolean x86SoInAPK;

  KGSO(String name,String soClass,String simpleName,boolean x86SoInAPK){
    this.name = name;
    this.soClass = soClass;
    this.simpleName = simpleName;
    this.x86SoInAPK = x86SoInAPK;
  }

  public String getName() {
    return name;
  }

  public String getSoClass() {
    return soClass;
  }

  @Override
  public String toString() {
    return this.name;
  }

  public String getSimpleName() {
    return simpleName;
  }

  public boolean isX86SoInAPK() {
    return x86SoInAPK;
  }

  /**
   * Builds the constant name by prefixing LIB_, turning hyphens into underscores and upper-casing,
   * so "fdk-aac" becomes LIB_FDK_AAC and any letter case matches. An unknown name makes valueOf
   * throw IllegalArgumentException; a null name throws NullPointerException.
   */
  public static KGSO getKGSO(String name){
    // Locale.ROOT keeps upper-casing locale-independent, so an "i" maps to "I" even under a
    // Turkish default locale.
    return KGSO.valueOf("LIB_" + name.replace("-", "_").toUpperCase(Locale.ROOT));
  }
}
