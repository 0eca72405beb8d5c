/*
 * Completes a hide slide for AnimationLayout, hiding the sidebar and telling the layout's listener
 * through onHidden.
 */
package org.syrono.widget;

import android.view.View;
import android.view.animation.Animation;

class SidebarHideListener implements Animation.AnimationListener {
    final AnimationLayout layout;

    View sidebar;
    View content;

    SidebarHideListener(final AnimationLayout layout, final View sidebar, final View content) {
        this.layout = layout;
        this.sidebar = sidebar;
        this.content = content;
    }

    @Override
    public void onAnimationEnd(final Animation animation) {
        // Clearing the fill-after translation before the layout request lets onLayout put the
        // content at rest. opened flips from true to false because this listener is attached only
        // to the slide started while open.
        this.content.clearAnimation();
        this.sidebar.setVisibility(View.INVISIBLE);
        this.layout.opened = !this.layout.opened;
        this.layout.requestLayout();
        if (this.layout.listener != null) {
            this.layout.listener.onHidden();
        }
    }

    @Override
    public void onAnimationRepeat(final Animation animation) {

    }

    @Override
    public void onAnimationStart(final Animation animation) {

    }

}
