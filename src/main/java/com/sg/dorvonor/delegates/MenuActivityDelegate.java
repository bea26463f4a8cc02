/*
 * Host operations for fragments: title, fragment loading with optional back stack, progress
 * display.
 */
package com.sg.dorvonor.delegates;

import android.support.v4.app.Fragment;

public interface MenuActivityDelegate {
    public void setTitle(CharSequence title);
    public void loadFragment(Fragment fragment, boolean addToBackStack);
    public void showProgressBar(String text);
    public void hideProgressBar();
}
