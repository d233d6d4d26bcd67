// Stand-in for the Tapjoy offerwall SDK (com.tapjoy.TJError), which no registry serves. An ad service:
// a plain stand-in with no server behind it.
package com.tapjoy;

public class TJError {
    public final int code;
    public final String message;

    public TJError(int code, String message) {
        this.code = code;
        this.message = message;
    }
}
