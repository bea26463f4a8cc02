/*
 * Two callbacks that take the calling fragment, one also taking a row index.
 */
package com.sg.dorvonor.delegates;

import android.support.v4.app.Fragment;

public interface HomeFragmentDelegate {
    void streamClicked(Fragment fragment, int rowIndex);
    void loadMore(Fragment fragment);
}
