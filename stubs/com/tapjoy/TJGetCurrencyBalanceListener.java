// Stand-in for the Tapjoy offerwall SDK (com.tapjoy.TJGetCurrencyBalanceListener), which no registry serves. An ad service:
// a plain stand-in with no server behind it.
package com.tapjoy;

public interface TJGetCurrencyBalanceListener {
    void onGetCurrencyBalanceResponse(String currencyName, int balance);

    void onGetCurrencyBalanceResponseFailure(String error);
}
