/*
 * Binds destination rows from a cursor into list items that show a title, a subtitle and a
 * thumbnail. The constructor finds each column index once from the given cursor and picks the
 * subtitle label by whether a "date" column exists. newView inflates a row and stores its views in
 * a ViewHolder tag, and bindView reads that tag to fill the row. With a date column the subtitle
 * is the label plus a formatted date; without one it is the town, the distance as a whole number,
 * and the label.
 */
package app.destinations;

import app.imagecache.ImageCacheProvider;
import uk.co.obvetia.ravlib.platform.imagecache.ImageLoader;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Typeface;
import android.support.v4.widget.CursorAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.Locale;

import uk.org.mibenia.placestovisit.R;

public class DestinationListAdapter extends CursorAdapter {
    
    /**
     * An index stays -1 when the cursor has no such column; dateColumn at -1 selects the distance
     * subtitle in bindView.
     */
    private int titleColumn = -1;
    private int dataColumn = -1;
    private int distanceColumn = -1;
    private int dateColumn = -1;
    
    private String labelText = "";
    private SimpleDateFormat dateFormat;
    private LayoutInflater inflater;
    private ImageLoader imageCache;
    private Typeface typeface;
    
    public DestinationListAdapter(Context context, Cursor cursor) {
        
        // The true flag is CursorAdapter's autoRequery, so the list refreshes when the cursor's
        // data changes.
        super(context, cursor, true);
        
        // Fixed pattern and UK locale, so dates read day/month/year whatever the device locale.
        this.dateFormat = new SimpleDateFormat("dd/MM/yyyy", Locale.UK);
        
        // Loaded once per adapter from the asset named by a string resource and applied to both
        // text views in newView.
        this.typeface = Typeface.createFromAsset(context.getAssets(), context.getString(R.string.font_name));
        
        this.imageCache = ImageCacheProvider.getCache(context);
        
        this.inflater = LayoutInflater.from(context);
        
        // Indexes are resolved only from this first cursor, so any cursor bound later must have
        // the same column order.
        this.titleColumn = cursor.getColumnIndex("title");
        this.dataColumn = cursor.getColumnIndex("data");
        this.distanceColumn = cursor.getColumnIndex("distanceFromCurrentLocation");
        this.dateColumn = cursor.getColumnIndex("date");
        
        if (this.dateColumn > -1) {
            this.labelText = context.getResources().getString(R.string.destination_list_check_in_text);
        } else {
            this.labelText = context.getResources().getString(R.string.destination_list_distance_text);
        }
        
    }
    
    @Override
    public void bindView(View view, Context context, Cursor cursor) {
      
        // The tag was set in newView, so every recycled row already carries its holder.
        ViewHolder viewHolder = (ViewHolder)view.getTag();
      
        String data = cursor.getString(this.dataColumn);
        
        String subtitle;

        if (this.dateColumn == -1) {
          
            // The cast truncates the distance, so 12.9 shows as 12, giving "Town, 12 label".
            subtitle = Destination.parseTown(data) + ", " +  (int)cursor.getDouble(this.distanceColumn) + " " + this.labelText;
            
        } else {
            
            long date = cursor.getLong(this.dateColumn);
            
            // DateFormat.format accepts a Number as milliseconds since the epoch, so the Long is
            // formatted like a Date.
            subtitle = this.labelText + " " + this.dateFormat.format(new Long(date));
            
        }

        viewHolder.titleView.setText(cursor.getString(this.titleColumn));
        viewHolder.distanceView.setText(subtitle);
        
        String[] imageUrls = Destination.parseImageUrls(data);
        
        // A null or empty URL array falls back to the default thumbnail; otherwise only the first
        // URL is loaded.
        if ((imageUrls != null) && (imageUrls.length > 0)) {
            
            this.imageCache.loadImage(imageUrls[0], viewHolder.thumbnailView);
            
        } else {
            
            viewHolder.thumbnailView.setImageResource(R.drawable.list_default_thumbnail);
            
        }
             
    }
    
    @Override
    public View newView(Context context, Cursor cursor, ViewGroup viewGroup) {
      
        ViewHolder viewHolder = new ViewHolder();
        
        // Passing the parent with attachToRoot false applies the parent's layout params and leaves
        // attaching to the list.
        View view = this.inflater.inflate(R.layout.destination_list_item,viewGroup,false);
        
        viewHolder.titleView = (TextView)view.findViewById(R.id.destination_list_item_title);
        viewHolder.distanceView = (TextView)view.findViewById(R.id.destination_list_item_distance);
        
        viewHolder.titleView.setTypeface(this.typeface);
        viewHolder.distanceView.setTypeface(this.typeface);
        
        viewHolder.thumbnailView = (ImageView)view.findViewById(R.id.destination_list_item_image); 
        
        view.setTag(viewHolder);
        
        return view;

    }

}
