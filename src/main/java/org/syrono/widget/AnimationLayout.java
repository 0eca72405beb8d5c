/*
 * A ViewGroup with a sidebar child and a content child, where animateSlide slides the content by
 * the sidebar's width over 500 ms. When the slide ends, the show or hide listener clears the
 * animation, flips opened and requests layout, and onLayout then places the content at its new
 * offset. Measuring gives the sidebar 90% of this view's width and stores it in sidebarWidth.
 * While open, a press and release inside the content is reported to the SidebarListener.
 */
package org.syrono.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;

import uk.org.mibenia.placestovisit.R;

public class AnimationLayout extends ViewGroup {

    protected Animation slideAnimation;
    protected SidebarHideListener hideListener;
    protected SidebarShowListener showListener;
    protected View sidebar;
    protected View content;
    protected int sidebarWidth = 150;
    /**
     * Only the animation listeners change this, at the end of a slide, so it keeps the old state
     * while a slide runs.
     */
    protected boolean opened;
    protected boolean pressedInContent = false;

    protected SidebarListener listener;

    protected boolean fromLeft = true;

    public AnimationLayout(final Context context) {
        this(context, null);
    }

    public AnimationLayout(final Context context, final AttributeSet attrs) {
        super(context, attrs);
    }

    public boolean isOpened() {
        return this.opened;
    }

    public void animateSlide() {
        // A running slide blocks a new one; the listeners clear the animation when it ends.
        if (this.content.getAnimation() == null) {
            // When open, the content moves back toward rest; when closed, it moves away from the
            // sidebar's side. With fromLeft and a width of 432, that is -432 or +432 pixels.
            if (this.opened) {
                if (this.fromLeft) {
                    this.slideAnimation = new TranslateAnimation(0, -this.sidebarWidth, 0, 0);
                } else {
                    this.slideAnimation = new TranslateAnimation(0, this.sidebarWidth, 0, 0);
                }
                this.slideAnimation.setAnimationListener(this.hideListener);
            } else {
                if (this.fromLeft) {
                    this.slideAnimation = new TranslateAnimation(0, this.sidebarWidth, 0, 0);
                } else {
                    this.slideAnimation = new TranslateAnimation(0, -this.sidebarWidth, 0, 0);
                }
                this.slideAnimation.setAnimationListener(this.showListener);
            }
            this.slideAnimation.setDuration(500);
            // Fill-after holds the content at its moved position until the listener clears the
            // animation and the new layout puts it there.
            this.slideAnimation.setFillAfter(true);
            this.slideAnimation.setFillEnabled(true);
            this.content.startAnimation(this.slideAnimation);
        }
    }

    public void closeIfOpened() {
        if (opened) {
            animateSlide();
        }
    }

    @Override
    protected void measureChild(final View child, final int parentWidthMeasureSpec,
            final int parentHeightMeasureSpec) {
        if (child == this.sidebar) {
            final int mode = MeasureSpec.getMode(parentWidthMeasureSpec);
            // The sidebar's width spec is 90% of this view's measured width with the parent's
            // mode, so 480 gives 432. This depends on onMeasure having measured this view first.
            super.measureChild(child, MeasureSpec.makeMeasureSpec(
                    (int) (getMeasuredWidth() * 0.9), mode),
                    parentHeightMeasureSpec);
        } else {
            super.measureChild(child, parentWidthMeasureSpec, parentHeightMeasureSpec);
        }
    }

    @Override
    public void onFinishInflate() {
        super.onFinishInflate();
        this.sidebar = findViewById(R.id.animation_layout_sidebar);
        this.content = findViewById(R.id.animation_layout_content);
        if (this.sidebar == null) {
            throw new NullPointerException("no view id = " + "animation_sidebar");
        }
        if (this.content == null) {
            throw new NullPointerException("no view id = " + "animation_content");
        }
        // animateSlide relies on inflation having finished, because content and both listeners are
        // set only here.
        this.showListener = new SidebarShowListener(this, this.sidebar, this.content);
        this.hideListener = new SidebarHideListener(this, this.sidebar, this.content);
    }

    /**
     * Catches the event when the content is tapped.
     */
    @Override
    public boolean onInterceptTouchEvent(final MotionEvent ev) {
        boolean ret = false;
        if (isOpened()) {
            final int action = ev.getAction();
            // Only press and release are checked. A release counts as a tap only after a press
            // inside the content, and the bounds test is strict, so a touch on the edge counts as
            // outside.
            if ((action == MotionEvent.ACTION_UP) || (action == MotionEvent.ACTION_DOWN)) {
                final int x = (int) ev.getX();
                final int y = (int) ev.getY();
                if ((this.content.getLeft() < x) && (this.content.getRight() > x)
                        && (this.content.getTop() < y) && (this.content.getBottom() > y)) {
                    if (action == MotionEvent.ACTION_DOWN) {
                        this.pressedInContent = true;
                    }
                    if (this.pressedInContent && (action == MotionEvent.ACTION_UP)) {
                        if (this.listener != null) {
                            this.pressedInContent = false;
                            // The listener's answer becomes the return value, so true intercepts
                            // the event from the children.
                            ret = this.listener.onContentTap();
                        }
                    }
                } else {
                    this.pressedInContent = false;
                }
            }
        }
        return ret;
    }

    @Override
    public void onLayout(final boolean changed, final int l, final int t, final int r,
            final int b) {
        int left = 0;
        if (!this.fromLeft) {
            // On the right side the sidebar ends at r: with r at 480 and a width of 432, it spans
            // 48 to 480.
            left = r - this.sidebarWidth;
        } else {
            left = l;
        }
        this.sidebar.layout(left, 0, left + this.sidebarWidth, 0 + this.sidebar.getMeasuredHeight());
        if (this.opened) {
            if (this.fromLeft) {
                this.content.layout(l + this.sidebarWidth, 0, r + this.sidebarWidth, b);
            } else {
                this.content.layout(l - this.sidebarWidth, 0, r - this.sidebarWidth, b);
            }
        } else {
            this.content.layout(l, 0, r, b);
        }
    }

    @Override
    public void onMeasure(final int widthMeasureSpec, final int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // super.onMeasure runs first, so getMeasuredWidth is set when the overridden measureChild
        // sizes the sidebar.
        super.measureChildren(widthMeasureSpec, heightMeasureSpec);
        this.sidebarWidth = this.sidebar.getMeasuredWidth();
    }

    public void setListener(SidebarListener listener) {
        this.listener = listener;
    }
}
