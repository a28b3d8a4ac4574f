// Stand-in for the GreedyGame ad SDK (an ad service, not rebuilt): the callback the app hands in.
package com.greedygame.core.adview.general;

import com.greedygame.core.models.general.AdErrors;

public interface AdLoadCallback {
    void onAdLoaded();

    void onAdLoadFailed(AdErrors adError);

    void onUiiOpened();

    void onUiiClosed();

    void onReadyForRefresh();
}
