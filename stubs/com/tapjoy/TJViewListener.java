// Stand-in for the Tapjoy offerwall SDK (com.tapjoy.TJViewListener), which no registry serves. An ad service:
// a plain stand-in with no server behind it.
package com.tapjoy;

public interface TJViewListener {
    void onViewWillOpen(int viewType);

    void onViewWillClose(int viewType);

    void onViewDidOpen(int viewType);

    void onViewDidClose(int viewType);
}
