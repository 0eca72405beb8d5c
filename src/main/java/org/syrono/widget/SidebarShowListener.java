/*
 * Shows the sidebar when a show slide starts and, when it ends, records the open state for
 * AnimationLayout and calls onShown.
 */
package org.syrono.widget;

import android.view.View;
import android.view.animation.Animation;

class SidebarShowListener implements Animation.AnimationListener {
    final AnimationLayout layout;

    View sidebar;
    View content;

    SidebarShowListener(final AnimationLayout layout, final View sidebar, final View content) {
        this.layout = layout;
        this.sidebar = sidebar;
        this.content = content;
    }

    @Override
    public void onAnimationEnd(final Animation animation) {
        this.content.clearAnimation();
        // opened flips from false to true, so the layout requested next keeps the content offset
        // by the sidebar width that the cleared animation had shown.
        this.layout.opened = !this.layout.opened;
        this.layout.requestLayout();
        if (this.layout.listener != null) {
            this.layout.listener.onShown();
        }
    }

    @Override
    public void onAnimationRepeat(final Animation animation) {

    }

    @Override
    public void onAnimationStart(final Animation animation) {
        // The sidebar becomes visible as the slide begins, so it is uncovered while the content
        // moves.
        this.sidebar.setVisibility(View.VISIBLE);
    }
}
