/*
 * Callback contract that the ad list adapters use to report a tapped ad.
 */
package unnamed;

public interface AdClickListener {
  public void onAdClick(AppAd advertise);
}
