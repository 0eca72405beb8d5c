/*
 * Lists destinations and keeps the list current: each refresh runs query(), which picks a cursor
 * first by listType and then by the search text and sort order, and hands it to one adapter that
 * is created once and then only has its cursor swapped. Refreshes are triggered when the activity
 * is created, on every edit of the search field, by a sort toggle, by setListType, and by local
 * "databaseUpdate" broadcasts. Those broadcasts are received only between onActivityCreated and
 * onDestroyView. Tapping a row starts the detail screen with that row's id.
 */
package uk.org.mibenia.placestovisit.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.app.ListFragment;
import android.support.v4.content.LocalBroadcastManager;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;

import app.destinations.DestinationListAdapter;
import app.destinations.DestinationDatabase;
import uk.org.mibenia.placestovisit.DestinationDetailActivity;
import uk.org.mibenia.placestovisit.R;

/**
 * Destinations list. On MainActivity's List page it shows every destination, sorted by name (1)
 * or distance (2), or those whose title holds the search text. DestinationListActivity sets a list
 * type instead: 1 visited, 2 check-ins, 3 favourites. A tap opens the destination's detail; every
 * "databaseUpdate" broadcast re-queries.
 */
public class DestinationsListFragment extends ListFragment
{
	/**
	 * 0 selects the general list; 1 to 3 select the fixed lists in query(), and for those the
	 * search text and the sort order are not read.
	 */
	private int listType = 0;
	/**
	 * Starts at 1, is flipped between 1 and 2 by onListSort, and is passed unchanged to both
	 * general queries.
	 */
	private int sort = 1;
	private View searchLayout;
	private EditText searchField;
	/**
	 * Created by the first refresh and reused after that; setting it to null makes the next
	 * refresh build and attach a new one.
	 */
	private DestinationListAdapter adapter;
	
	/**
	 * Registered in onActivityCreated and unregistered in onDestroyView, so a broadcast only
	 * refreshes while the views that refresh reads exist.
	 */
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
		View view = inflater.inflate(R.layout.fragment_destinations_list, container, false);
		searchLayout = view.findViewById(R.id.list_search_layout);
		searchField = (EditText) view.findViewById(R.id.list_search_field);
		// afterTextChanged re-queries on every edit, including the setText("") in closeListSearch.
		searchField.addTextChangedListener(new TextWatcher()
		{
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after)
			{
			}
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count)
			{
			}
			
			@Override
			public void afterTextChanged(Editable s)
			{
				refresh();
			}
		});
		return view;
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState)
	{
		super.onActivityCreated(savedInstanceState);
		// Runs after onCreateView has found searchField, which query() reads for the general list;
		// the list is filled before any broadcast can arrive.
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
	
	/**
	 * 1 visited, 2 check-ins (with their dates), 3 favourites.
	 */
	public void setListType(int type)
	{
		listType = type;
		// The check-in rows carry a date column, so the adapter is built anew for the new columns.
		adapter = null;
		refresh();
	}
	
	public void onListSort(ImageButton button)
	{
		// Example: 1 becomes 2 and the button shows as selected; pressing again gives 1 and clears
		// it.
		sort = (sort == 1) ? 2 : 1;
		button.setSelected(sort == 2);
		refresh();
	}
	
	public void onListSearch(View view)
	{
		searchLayout.setVisibility(View.VISIBLE);
		searchField.requestFocus();
		InputMethodManager mgr = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
		// Focus is requested first, so the soft keyboard opens on the search field.
		mgr.showSoftInput(searchField, InputMethodManager.SHOW_IMPLICIT);
	}
	
	public void closeListSearch(View view)
	{
		searchLayout.setVisibility(View.GONE);
		// Clearing the text re-queries the whole list.
		searchField.setText("");
		InputMethodManager mgr = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
		mgr.hideSoftInputFromWindow(searchField.getWindowToken(), 0);
	}
	
	@Override
	public void onListItemClick(ListView list, View view, int position, long id)
	{
		Intent intent = new Intent(getActivity(), DestinationDetailActivity.class);
		// The row id from the adapter's cursor is passed as an int extra.
		intent.putExtra(DestinationDetailActivity.destinationIdExtra, (int) id);
		startActivity(intent);
	}
	
	private Cursor query()
	{
		DestinationDatabase db = DestinationDatabase.getInstance();
		// A set list type returns before the search field is read, so on those screens search and
		// sort have no effect.
		switch (listType)
		{
			case 1:
				return db.getVisitedCursor();
			case 2:
				return db.getCheckInHistory();
			case 3:
				return db.getFavouritesCursor();
		}
		String search = searchField.getText().toString();
		// An empty field gives the whole list in the current sort order.
		if (search.length() > 0)
		{
			return db.searchDestinations(sort, search);
		}
		return db.getDestinationsCursor(sort);
	}
	
	private void refresh()
	{
		Cursor cursor = query();
		// The first call attaches a new adapter; later calls keep it and only replace its cursor.
		if (adapter == null)
		{
			adapter = new DestinationListAdapter(getActivity(), cursor);
			setListAdapter(adapter);
		} else
		{
			// The old cursor is closed by the adapter.
			adapter.changeCursor(cursor);
		}
	}
}
