package org.syrono.widget;

/**
 * Receives AnimationLayout events. onShown and onHidden fire after the slide ends and the opened
 * flag has been updated.
 */
public interface SidebarListener {

    /**
     * Called when the content is tapped while the sidebar is open.
     * @return true when we want to prevent this event from further propagating
     */
    public boolean onContentTap();

    /**
     * Called when the sidebar has shown.
     */
    public void onShown();

    /**
     * Called when the sidebar has hidden.
     */
    public void onHidden();

}
