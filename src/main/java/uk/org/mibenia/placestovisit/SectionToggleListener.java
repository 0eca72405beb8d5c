package uk.org.mibenia.placestovisit;

import android.view.View;

/**
 * Toggles one collapsible section of the destination detail screen, chosen by viewId. Expanding
 * turns the chevron down, records a "Section - <name>" event, shows the data and scrolls to the
 * section header. Collapsing restores the chevron and hides the data.
 */
public class SectionToggleListener implements View.OnClickListener {

    final DestinationDetailActivity activity;
    private int viewId;
    private String sectionName;

    public SectionToggleListener(DestinationDetailActivity activity, int viewId, String sectionName) {
        this.activity = activity;
        this.viewId = viewId;
        this.sectionName = sectionName;
    }

    @Override
    public void onClick(View view) {
        // Only GONE counts as collapsed; any other visibility, including INVISIBLE, takes the
        // collapse branch.
        if (activity.getDataLayout(viewId).getVisibility() == View.GONE) {
            activity.getHeaderImage(viewId).setImageResource(R.drawable.detail_chevron_down);
            activity.trackEvent("Section - " + sectionName);
            activity.getDataLayout(viewId).setVisibility(View.VISIBLE);
            // The scroll happens after the data is made visible, and the target is the header, so
            // the section opens with its title in view.
            activity.scrollToView(activity.getHeaderLayout(viewId));

        } else {
            activity.getHeaderImage(viewId).setImageResource(R.drawable.detail_chevron);
            activity.getDataLayout(viewId).setVisibility(View.GONE);
        }
    }
}
