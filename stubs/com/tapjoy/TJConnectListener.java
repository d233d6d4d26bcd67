// Stand-in for the Tapjoy offerwall SDK (com.tapjoy.TJConnectListener), which no registry serves. An ad service:
// a plain stand-in with no server behind it.
package com.tapjoy;

public interface TJConnectListener {
    void onConnectSuccess();

    void onConnectFailure();
}
