/*
 * Advances the mini info panel's state from sheet events and reports each change to the host
 * callback. Collapsing from idle marks the panel active (3) and loads its page. Hiding while
 * active, or any expansion, returns it to idle (1) and hides its views. An expansion also hides
 * the sheet and opens the data URL in the full page view.
 */
package ui.planet;

import android.view.View;

import com.google.android.material.bottomsheet.BottomSheetBehavior;

import galaxy.planet.bridge.PlanetIntCallback;


import sheet.SheetStateCallback;

final class MiniInfoSheetCallback extends SheetStateCallback {
    final MiniInfoPanel panel;
    final PlanetIntCallback host;

    MiniInfoSheetCallback(MiniInfoPanel miniInfoPanel, PlanetIntCallback hostCallback) {
        this.panel = miniInfoPanel;
        this.host = hostCallback;
    }

    @Override
    public final void onStateChanged(View view, int newState) {
        MiniInfoPanel miniInfoPanel = this.panel;
        PlanetIntCallback hostCallback = this.host;
        if (miniInfoPanel.state == 3 && newState == BottomSheetBehavior.STATE_HIDDEN) {
            miniInfoPanel.root.setVisibility(View.GONE);
            miniInfoPanel.webView.setVisibility(View.INVISIBLE);
            miniInfoPanel.state = 1;
            if (hostCallback != null) {
                int reportedState = miniInfoPanel.state;
                hostCallback.invoke(reportedState);
            }
        }
        if (newState == BottomSheetBehavior.STATE_EXPANDED) {
            miniInfoPanel.root.setVisibility(View.GONE);
            miniInfoPanel.webView.setVisibility(View.INVISIBLE);
            miniInfoPanel.state = 1;
            if (hostCallback != null) {
                int reportedState = miniInfoPanel.state;
                hostCallback.invoke(reportedState);
            }
            // The later hidden event does not report again because state is already 1; requestData
            // goes through buildUrl, so it must be non-null and extraHost must be set.
            miniInfoPanel.sheetBehavior.setState(BottomSheetBehavior.STATE_HIDDEN);
            miniInfoPanel.extraHost.onOpenUrl(miniInfoPanel.buildUrl(miniInfoPanel.requestData), true);
        }
        if (miniInfoPanel.state == 1 && newState == BottomSheetBehavior.STATE_COLLAPSED) {
            miniInfoPanel.state = 3;
            if (hostCallback != null) {
                int reportedState = miniInfoPanel.state;
                hostCallback.invoke(reportedState);
            }
            miniInfoPanel.applyState(miniInfoPanel.state);
        }
    }

    @Override
    public final void onLayout(View view) {
    }
}
