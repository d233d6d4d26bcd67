// Stand-in for the Tapjoy offerwall SDK's placement (com.tapjoy.TJPlacement), which no registry
// serves. An ad service: a plain stand-in. A request succeeds while Tapjoy is connected; the
// offerwall it shows has no offers, so it opens and closes at once.
package com.tapjoy;

import android.content.Context;

import java.util.UUID;

public class TJPlacement {
    private static final int VIEW_TYPE_OFFERWALL = 0;

    private final TJPlacementListener listener;
    private final String guid = UUID.randomUUID().toString();
    private boolean contentAvailable;

    public TJPlacement(Context context, String name, TJPlacementListener listener) {
        this.listener = listener;
    }

    public String getGUID() {
        return guid;
    }

    public boolean isContentAvailable() {
        return contentAvailable;
    }

    public void requestContent() {
        Tapjoy.post(new Runnable() {
            @Override
            public void run() {
                if (!Tapjoy.isConnected()) {
                    listener.onRequestFailure(TJPlacement.this, new TJError(0, "Not connected"));
                    return;
                }
                contentAvailable = true;
                listener.onRequestSuccess(TJPlacement.this);
                listener.onContentReady(TJPlacement.this);
            }
        });
    }

    public void showContent() {
        contentAvailable = false;
        TJViewListener viewListener = Tapjoy.getViewListener();
        listener.onContentShow(this);
        if (viewListener != null) {
            viewListener.onViewWillOpen(VIEW_TYPE_OFFERWALL);
            viewListener.onViewDidOpen(VIEW_TYPE_OFFERWALL);
            viewListener.onViewWillClose(VIEW_TYPE_OFFERWALL);
            viewListener.onViewDidClose(VIEW_TYPE_OFFERWALL);
        }
        listener.onContentDismiss(this);
    }
}
