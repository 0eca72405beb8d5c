/*
 * Fills the home page from the DestinationDatabase singleton: refresh writes three counts, then
 * shows the nearest destination or, failing that, a random one, and records its id for the tap
 * handler. refresh runs once in onActivityCreated, after onCreateView has looked up every view it
 * writes to. It runs again on each local "databaseUpdate" broadcast until onDestroyView
 * unregisters the receiver.
 */
package uk.org.mibenia.placestovisit.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import app.destinations.Destination;
import app.destinations.DestinationDatabase;
import app.imagecache.ImageCacheProvider;
import uk.org.mibenia.placestovisit.DestinationDetailActivity;
import uk.org.mibenia.placestovisit.R;

/**
 * Home page: the visited, check-ins and favourites entries with their counts (their taps go to
 * MainActivity through the layout's onClick), and the nearest destination, or a random one when
 * none is near, whose tap opens its detail; with no active destination that entry is hidden.
 * Refreshed on every "databaseUpdate" broadcast.
 */
public class UserFragment extends Fragment
{
	private TextView visitedCount;
	private TextView checkInsCount;
	private TextView favouritesCount;
	private TextView destinationHeader;
	private TextView destinationTitle;
	private ImageView destinationImage;
	/**
	 * Written by each refresh that finds a destination and read only when the entry is tapped, so
	 * a tap opens whatever the latest refresh showed.
	 */
	private int destinationId;
	
	private BroadcastReceiver databaseReceiver = new BroadcastReceiver()
	{
		@Override
		public void onReceive(Context context, Intent intent)
		{
			refresh();
		}
	};
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		View view = inflater.inflate(R.layout.fragment_user, container, false);
		visitedCount = (TextView) view.findViewById(R.id.user_visited_count);
		checkInsCount = (TextView) view.findViewById(R.id.user_checkins_count);
		favouritesCount = (TextView) view.findViewById(R.id.user_favourites_count);
		destinationHeader = (TextView) view.findViewById(R.id.user_destination_header);
		destinationTitle = (TextView) view.findViewById(R.id.user_destination_title);
		destinationImage = (ImageView) view.findViewById(R.id.user_destination_image);
		// The listener reads destinationId at tap time, not when it is attached, so it needs no
		// re-binding after a refresh.
		view.findViewById(R.id.user_destination).setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				Intent intent = new Intent(getActivity(), DestinationDetailActivity.class);
				intent.putExtra(DestinationDetailActivity.destinationIdExtra, destinationId);
				startActivity(intent);
			}
		});
		return view;
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState)
	{
		super.onActivityCreated(savedInstanceState);
		// Must follow onCreateView, because refresh writes into the views found there and calls
		// getView().
		refresh();
		LocalBroadcastManager.getInstance(getActivity()).registerReceiver(databaseReceiver,
			new IntentFilter("databaseUpdate"));
	}
	
	@Override
	public void onDestroyView()
	{
		LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(databaseReceiver);
		super.onDestroyView();
	}
	
	private void refresh()
	{
		DestinationDatabase db = DestinationDatabase.getInstance();
		// countCheckIns counts distinct destinations checked in, that is the places visited.
		visitedCount.setText(String.valueOf(db.countCheckIns()));
		checkInsCount.setText(String.valueOf(db.countAllCheckIns()));
		favouritesCount.setText(String.valueOf(db.countFavourites()));
		
		Destination destination = db.getNearestDestination();
		// The header is reset to "nearest" on every refresh and overwritten only when the random
		// fallback is used, so it never keeps an earlier "random" label.
		destinationHeader.setText(R.string.user_nearest_destination);
		if (destination == null)
		{
			destination = db.getRandomDestination();
			destinationHeader.setText(R.string.user_random_destination);
		}
		// With no active destination to offer, the entry is hidden until one arrives.
		getView().findViewById(R.id.user_destination).setVisibility(destination == null ? View.GONE : View.VISIBLE);
		// Returning here leaves the title, image and id from an earlier refresh untouched while
		// the entry is hidden.
		if (destination == null)
		{
			return;
		}
		destinationId = destination.getId();
		destinationTitle.setText(destination.getTitle());
		// Without an image URL the default thumbnail is set, so the view does not keep the picture
		// of a previously shown destination.
		String imageUrl = destination.getFirstImageUrl();
		if (imageUrl != null)
		{
			ImageCacheProvider.getCache(getActivity()).loadImage(imageUrl, destinationImage);
		} else
		{
			destinationImage.setImageResource(R.drawable.list_default_thumbnail);
		}
	}
}
