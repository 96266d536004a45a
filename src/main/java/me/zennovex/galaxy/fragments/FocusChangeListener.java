/*
 * Toggles the reply clear button with the input's focus. Gaining focus hides it. Losing focus
 * shows it only when the input holds nothing but the reply prefix after trimming, for example
 * prefix "Ann, " with text "Ann,".
 */
package me.zennovex.galaxy.fragments;

import android.view.View;

final class FocusChangeListener implements View.OnFocusChangeListener {

    final ChatFragment fragment;

    FocusChangeListener(ChatFragment fragment) { this.fragment = fragment; }

    @Override
    public final void onFocusChange(View view, boolean flag) {
        ChatFragment outer = fragment;
        if(flag)
        {
        	outer.replyClearButton.setVisibility(View.GONE);
        } 
        else if(outer.replyPrefix != null)
        {
        	String replyText = outer.inputField.getText().toString();
        	if(replyText.length() > 0 && replyText.trim().equals(outer.replyPrefix.trim()))
        	{
        		outer.replyClearButton.setVisibility(View.VISIBLE);
        	}
        }
    }
}
