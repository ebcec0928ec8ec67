/*
 * Contract for screens that build their own action bar and bottom navigation.
 */
package com.zalnorio.android.Helpers;

public interface UIDetails {

    void prepareCustomActionBar();
    void prepareBottomNavigation();
}
