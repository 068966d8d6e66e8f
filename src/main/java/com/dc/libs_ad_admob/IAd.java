package com.dc.libs_ad_admob;

/**
 * A mediation network's hooks: consent and age flags, and the activity's resume and pause.
 */
public interface IAd {
    void setHasUserConsent(boolean consent);

    void setIsAgeRestrictedUser(boolean isAgeRestrictedUser);

    /**
     * Takes no activity, so an implementation has to get it some other way.
     */
    void onResume();

    void onPause();
}
