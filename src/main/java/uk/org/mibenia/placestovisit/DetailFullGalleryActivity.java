/*
 * Shows a destination's large images in a full-screen swipeable pager with a circle page
 * indicator. onCreate takes the destination id and the starting index from the intent extras, and
 * both default to 0. It looks the destination up in the shared database and copies its large image
 * URLs into imageUrls. It then wires a FullGalleryPagerAdapter and the indicator to the pager
 * before moving to the starting page.
 */
package uk.org.mibenia.placestovisit;

import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;

import app.destinations.Destination;
import app.destinations.DestinationDatabase;
import app.imagecache.ImageCacheProvider;
import uk.co.obvetia.ravlib.platform.imagecache.ImageLoader;
import uk.org.mibenia.placestovisit.view.CirclePageIndicator;

public class DetailFullGalleryActivity
	extends GoogleAnalyticsTrackedActivity
{
	{
		// The base class's onStart reports the name from getScreenName, which is "Gallery" here.
		screenName = "DetailFullGalleryActivity";
	}
	
	@Override
	protected String getScreenName()
	{
		return "Gallery";
	}
	
	private ViewPager pager;
	private FullGalleryPagerAdapter adapter;
	private Destination destination;
	
	ImageLoader imageCache;
	String[] imageUrls;
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_destination_full_gallery);
		
		imageCache = ImageCacheProvider.getCache(this);
		
		int destinationId = getIntent().getIntExtra("gallery_destination_id", 0);
		int position = getIntent().getIntExtra("gallery_index", 0);
		
		destination = DestinationDatabase.getInstance().getDestination(destinationId);
		pager = (ViewPager) this.findViewById(R.id.destination_full_gallery);
		CirclePageIndicator circlePageIndicator = (CirclePageIndicator) this.findViewById(R.id.destination_detail_full_gallery_indicator);
		
		// With no matching destination, imageUrls stays null.
		if (destination != null)
		{
			imageUrls = destination.getLargeImageUrls();
		}
		
		adapter = new FullGalleryPagerAdapter(this);
		pager.setAdapter(adapter);
		
		circlePageIndicator.setViewPager(pager);
		
		// This must follow setAdapter, because ViewPager clamps the index to the adapter's page
		// count.
		pager.setCurrentItem(position);
	}
	
	public void onUserClose(View sender)
	{
		this.finish();
	}
}
