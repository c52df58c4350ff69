/*
 * Lists the user's saved trips in a dialog and reports either the tapped row position or a
 * cancellation to the hosting activity, which is bound as SavedTripListListener on attach. The
 * trips arrive as a Parcelable array under "userDefinedTrips", taken from the arguments first and
 * from saved state second. The same key is used when saving state.
 */
package dorlaren.coachwcl.mobile.fragment.dialog;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Parcelable;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import androidx.fragment.app.DialogFragment;

import java.util.Arrays;

import dorlaren.coachwcl.mobile.R;
import dorlaren.coachwcl.mobile.SavedTripAdapter;
import dorlaren.coachwcl.mobile.domain.remote.UserDefinedTrip;

public class SavedTripListDialogFragment extends DialogFragment {
	
	public interface SavedTripListListener {
		public void onTripSelected(int position);
		public void onTripListCanceled();
	}
	
	private SavedTripListListener mListener;
	
	private UserDefinedTrip[] userDefinedTrips;
	
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		try {
			mListener = (SavedTripListListener) activity;
		}
		catch(ClassCastException e) {
			throw new ClassCastException(activity.toString() + " must implement SavedTripListListener");
		}
	}
	
	@Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
		Bundle bundle = getArguments();
		Parcelable[] trips = null;
		
		if(bundle != null) {
	        trips = bundle.getParcelableArray("userDefinedTrips");
		}
		else if(savedInstanceState != null) {
			trips = savedInstanceState.getParcelableArray("userDefinedTrips");
		}
		// An array read back from a parcel is a plain Parcelable[], so the elements are copied
		// into a UserDefinedTrip[].
		if(trips != null) {
			// If any element is not a UserDefinedTrip, this copy throws ArrayStoreException. When
			// neither bundle had the array, userDefinedTrips keeps its current value.
			userDefinedTrips = Arrays.copyOf(trips, trips.length, UserDefinedTrip[].class);
		}
		
		// The view is inflated without a parent because setView on the builder attaches it to the
		// dialog.
		View view = getActivity().getLayoutInflater().inflate(R.layout.saved_trips, null);
		ListView tripListView = view.findViewById(R.id.trip_list);
		SavedTripAdapter adapter = new SavedTripAdapter(getActivity(), android.R.layout.simple_list_item_1, userDefinedTrips);
		tripListView.setAdapter(adapter);
		tripListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				// The listener is told first and the dialog is then dismissed. dismiss() is not a
				// cancel, so a selection does not also trigger onCancel or onTripListCanceled.
				mListener.onTripSelected(position);
				dismiss();
			}
		});
		
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle("SavedTrips")
        	   .setView(view)
        	   .setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                   public void onClick(DialogInterface dialog, int which) {
                	   mListener.onTripListCanceled();
                   }
               });
		return builder.create();
	}
	
	@Override
	public void onCancel(DialogInterface dialog) {
		mListener.onTripListCanceled();
	}
	
	@Override
	public void onSaveInstanceState(Bundle outState) {
		outState.putParcelableArray("userDefinedTrips", userDefinedTrips);
	}
}
