// Stand-in for the Tapjoy offerwall SDK (com.tapjoy.TJEarnedCurrencyListener), which no registry serves. An ad service:
// a plain stand-in with no server behind it.
package com.tapjoy;

public interface TJEarnedCurrencyListener {
    void onEarnedCurrency(String currencyName, int amount);
}
