package com.google.ads.mediation.admob;

/**
 * Stand-in for the AdMob mediation adapter class; the code only names it as the key of a request's
 * extras bundle.
 */
public class AdMobAdapter {
}
