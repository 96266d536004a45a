/*
 * Hides a chat fragment's join/part panel once an animation ends, then asks the fragment to show
 * its next notice.
 */
package me.zennovex.galaxy.fragments;

import android.animation.Animator;
import android.view.View;

final class AnimatorEndListener implements Animator.AnimatorListener {
    final ChatFragment owner;

    AnimatorEndListener(ChatFragment owner) {
        this.owner = owner;
    }

    @Override
    public final void onAnimationCancel(Animator animator) {
    }

    @Override
    public final void onAnimationEnd(Animator animator) {
        // Android also calls onAnimationEnd after a cancel, so a cancelled animation still hides
        // the panel.
        this.owner.joinPartPanel.setVisibility(View.GONE);
        ChatFragment.showNextNotice(this.owner);
    }

    @Override
    public final void onAnimationRepeat(Animator animator) {
    }

    @Override
    public final void onAnimationStart(Animator animator) {
    }
}
