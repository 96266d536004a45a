/*
 * Sends the drawer's clicks to the owning BalanceFragment's listeners. It reads the fragment's
 * fields at each click, so a listener set or cleared later takes effect without a new callback.
 */
package me.zennovex.galaxy.fragments;

import app.chat.NavCallback;
import me.zennovex.galaxy.planet.MenuAddonItem;

/** The drawer menu's listener when the host sets none: rows go to the menu listener, header clicks to the header listener. */
final class BalanceNavCallback implements NavCallback {
    final BalanceFragment owner;

    BalanceNavCallback(BalanceFragment owner) {
        this.owner = owner;
    }

    @Override
    public void onItemClick(int position) {
        // The row's item comes from the owner's menu adapter. A null item or an unset menu
        // listener drops the click.
        MenuAddonItem item = owner.menuAdapter.getItemAt(position);
        if (owner.callbacks != null && item != null) {
            owner.callbacks.onMenuItemSelected(0, item.type, item);
        }
    }

    @Override
    public void onBalanceClick() {
        if (owner.balanceListener != null) {
            owner.balanceListener.onBalanceClick();
        }
    }

    @Override
    public void onSettingsClick() {
        // A settings click reaches the balance listener as onButtonClick.
        if (owner.balanceListener != null) {
            owner.balanceListener.onButtonClick();
        }
    }

    @Override
    public void onEmotionClick() {
        // An emotion click reaches it as onClicked. With no balance listener, all three header
        // clicks are dropped.
        if (owner.balanceListener != null) {
            owner.balanceListener.onClicked();
        }
    }
}
