/*
 * Each page of a swipeable full-screen gallery is a new ImageView, filled from the activity's
 * imageUrls through its imageCache. Images are scaled whole with FIT_CENTER. The page view itself
 * serves as the pager's key object.
 */
package uk.org.mibenia.placestovisit;

import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

class FullGalleryPagerAdapter extends PagerAdapter {

    /**
     * The owning activity supplies both the URL array and the image cache, so the page count and
     * content follow its state.
     */
    final DetailFullGalleryActivity activity;

    FullGalleryPagerAdapter(DetailFullGalleryActivity activity) {
        this.activity = activity;
    }


    @Override
    public int getCount() {
        // The page count is read live from the array, so a null array throws here.
        return activity.imageUrls.length;
    }


    @Override
    public boolean isViewFromObject(View view, Object object) {
        // This holds because instantiateItem returns the ImageView itself as the page key.
        return view == object;
    }


    @Override
    public Object instantiateItem(View view, int position) {
        ImageView imageView = new ImageView(activity);
        // The load is started before the view is attached, so the image appears whenever the cache
        // delivers it.
        activity.imageCache.loadImage(activity.imageUrls[position], imageView);
        imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        ((ViewPager) view).addView(imageView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        return imageView;
    }


    @Override
    public void destroyItem(View view, int position, Object object) {
        ((ViewPager) view).removeView((View) object);

    }
}
