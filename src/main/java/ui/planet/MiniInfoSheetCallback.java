package ui.planet;

import android.view.View;

import callback.HostCallback;

import me.zennovex.galaxy.activities.AcGalaxyPlanet;

import sheet.SheetStateCallback;

final class MiniInfoSheetCallback extends SheetStateCallback {
    final MiniInfoPanel panel;
    final HostCallback host;

    MiniInfoSheetCallback(MiniInfoPanel miniInfoPanel, HostCallback hostCallback) {
        this.panel = miniInfoPanel;
        this.host = hostCallback;
    }

    @Override
    public final void onStateChanged(View view, int newState) {
        MiniInfoPanel miniInfoPanel = this.panel;
        HostCallback hostCallback = this.host;
        if (miniInfoPanel.state == 3 && newState == 5) {
            miniInfoPanel.root.setVisibility(8);
            miniInfoPanel.webView.setVisibility(4);
            miniInfoPanel.state = 1;
            if (hostCallback != null) {
                int reportedState = miniInfoPanel.state;
                AcGalaxyPlanet.onMiniInfoStateChanged((AcGalaxyPlanet) hostCallback.target);
            }
        }
        if (newState == 3) {
            miniInfoPanel.root.setVisibility(8);
            miniInfoPanel.webView.setVisibility(4);
            miniInfoPanel.state = 1;
            if (hostCallback != null) {
                int reportedState = miniInfoPanel.state;
                AcGalaxyPlanet.onMiniInfoStateChanged((AcGalaxyPlanet) hostCallback.target);
            }
            miniInfoPanel.sheetBehavior.setState(5);
            miniInfoPanel.extraHost.onOpenUrl(miniInfoPanel.buildUrl(miniInfoPanel.requestData), true);
        }
        if (miniInfoPanel.state == 1 && newState == 4) {
            miniInfoPanel.state = 3;
            if (hostCallback != null) {
                int reportedState = miniInfoPanel.state;
                AcGalaxyPlanet.onMiniInfoStateChanged((AcGalaxyPlanet) hostCallback.target);
            }
            miniInfoPanel.applyState(miniInfoPanel.state);
        }
    }

    @Override
    public final void onLayout(View view) {
    }
}
