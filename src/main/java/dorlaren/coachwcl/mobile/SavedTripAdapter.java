/*
 * List adapter that shows each saved trip as one row with its departure stop, departure time and
 * destination stop. Rows are inflated from the saved-trip layout only when the list has none to
 * recycle. The three text views are looked up once, cached in a holder stored as the row's tag,
 * and reused whenever the list hands an old row back.
 */
package dorlaren.coachwcl.mobile;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import dorlaren.coachwcl.mobile.domain.remote.UserDefinedTrip;

public class SavedTripAdapter extends ArrayAdapter<UserDefinedTrip> {

    /**
     * The same array given to the superclass; getView reads trips from it directly by position.
     */
    private UserDefinedTrip[] items;
    
    private final Activity context;
    
    public SavedTripAdapter(Activity context, int savedTripRowId, UserDefinedTrip[] items) {
        super(context, savedTripRowId, items);
        this.items = items;
        this.context = context;
    }
    
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        // With no recycled row, inflate one and cache its views. Otherwise reuse the cached
        // holder, which avoids repeated findViewById calls.
        if(convertView == null) {
            convertView = context.getLayoutInflater().inflate(R.layout.saved_trip_row, null, true);
            holder = new ViewHolder();
            holder.departureStopNameTv = convertView.findViewById(R.id.savedTripDepartureStopName);
            holder.departureTimeTv = convertView.findViewById(R.id.savedTripDepartureTime);
            holder.destinationStopTv = convertView.findViewById(R.id.savedTripDestinationStopName);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        
        UserDefinedTrip trip = items[position];
        
        holder.departureStopNameTv.setText(trip.getDepartureStopName());
        holder.departureTimeTv.setText(trip.getDepartureTimeName());
        holder.destinationStopTv.setText(trip.getDestinationStopName());
        
        return convertView;
    }
    
    /**
     * Per-row cache of the three text views, attached to the row with setTag.
     */
    static class ViewHolder {
        public TextView departureStopNameTv;
        public TextView departureTimeTv;
        public TextView destinationStopTv;
    }

}
