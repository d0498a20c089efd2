// Stand-in for Google Play services (ads): the type alone, so that the app compiles.
package com.google.android.gms.ads;

/**
 * Has no members, unlike the real InterstitialAd, which loads and shows ads.
 */
public class InterstitialAd {
}
