/*
 * Builds the inline image carousel on the destination detail screen from the activity's images
 * array, one cropped ImageView per page. Tapping any page records a "Gallery" event. It then opens
 * the full-screen gallery for the same destination at the tapped index, with a shared-element
 * transition from the pager. The page view itself is the pager's key object, so isViewFromObject
 * is a plain identity check.
 */
package uk.org.mibenia.placestovisit;

import android.content.Intent;
import android.support.v4.app.ActivityOptionsCompat;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

class GalleryPagerAdapter extends PagerAdapter {

    /**
     * The activity provides images, imageLoader, destination, imagePager and trackEvent; each page
     * reads them when it is built or tapped.
     */
    final DestinationDetailActivity activity;

    GalleryPagerAdapter(DestinationDetailActivity activity) {
        this.activity = activity;
    }

    @Override
    public int getCount() {
        return activity.images.length;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public Object instantiateItem(View view, final int position) {
        ImageView imageView = new ImageView(activity);
        activity.imageLoader.loadImage(activity.images[position], imageView);
        // CENTER_CROP fills the carousel frame and trims any overflow, unlike the fit-inside
        // scaling of the full-screen gallery.
        imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        ((ViewPager) view).addView(imageView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        // position is final so this listener keeps the index of the page it was built for.
        imageView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View imageView) {
                activity.trackEvent("Gallery");
                Intent startIntent = new Intent(activity, DetailFullGalleryActivity.class);
                // The full gallery receives only the destination id and start index, so it must
                // reload its image list from that id.
                startIntent.putExtra("gallery_destination_id", activity.destination.getId());
                startIntent.putExtra("gallery_index", position);

                // The whole pager, not the single page, is the shared element, and both screens
                // must use the transition name "linkedimage" for the animation to link.
                ActivityOptionsCompat compat = ActivityOptionsCompat.makeSceneTransitionAnimation(activity, activity.imagePager, "linkedimage");
                activity.startActivity(startIntent, compat.toBundle());
            }
        });

        return imageView;
    }

    /**
     * Removing the view the pager asked about is enough, because that same view was returned as
     * the key.
     */
    @Override
    public void destroyItem(View view, int position, Object object) {
        ((ViewPager) view).removeView((View) object);
    }
}
