/*
 * A ListView set up at construction with no vertical fading edge and with fixed scrollbar,
 * transcript, choice and overscroll modes given as raw constants.
 */
package me.zennovex.galaxy.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

public class ChatView extends ListView {

    public ChatView(Context context, AttributeSet attributeset) {
        super(context, attributeset);
        setVerticalFadingEdgeEnabled(false);
        setScrollBarStyle(0);
        setTranscriptMode(1);
        setChoiceMode(1);
        setOverScrollMode(2);
    }
}
