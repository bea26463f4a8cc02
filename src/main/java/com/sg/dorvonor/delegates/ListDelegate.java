/*
 * Takes a raw List as data source, an invalidate call and a HomeFragmentDelegate.
 */
package com.sg.dorvonor.delegates;

import java.util.List;

public interface ListDelegate {
    void setDataSource(List dataSource);
    void invalidate();
    void setLoadMoreDelegate(HomeFragmentDelegate loadMoreDelegate);
}
