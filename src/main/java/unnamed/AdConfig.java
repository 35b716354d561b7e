/*
 * Static ad settings shared app-wide; when adFree is true, the ad handler skips its load and
 * readiness paths.
 */
package unnamed;

public class AdConfig {

    public static final Integer    interstitialIntervalMs = 60000;
    public static final Integer    bannerIntervalMs       = 60000;
    public static final Integer adWidth = 720;

    public static boolean adFree = false;
}
