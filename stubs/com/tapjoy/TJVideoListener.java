// Stand-in for the Tapjoy offerwall SDK (com.tapjoy.TJVideoListener), which no registry serves. An ad service:
// a plain stand-in with no server behind it.
package com.tapjoy;

public interface TJVideoListener {
    void onVideoStart();

    void onVideoError(int statusCode);

    void onVideoComplete();
}
