/*
 * Adds the trip stored under userDefinedTrip in args to the client's saved-trips file unless an
 * equal trip is already there. It then reports the full array and that trip's position to a
 * listener. The file is always rewritten, and any exception goes to tripSaveFailed.
 */
package dorlaren.coachwcl.mobile.services.remote;

import android.content.Context;
import android.os.Bundle;

import dorlaren.coachwcl.mobile.domain.remote.UserDefinedTrip;

public class SaveTripService extends SavedTripsService
{
	public interface SaveTripListener 
	{
		void tripSaved(UserDefinedTrip[] trips, int offset);
		void tripSaveFailed(SaveTripService service);
	}
	
	protected Bundle args;
	private SaveTripListener listener;
	
	public SaveTripService(Context appContext, SaveTripListener listener, Bundle args)
	{
		super(appContext, args.getLong("clientId"));
		this.args = args;
		this.listener = listener;
	}
	
	@Override
	public void run()
	{
		
		setError(null);
		// offset keeps -1 only if an exception occurs before it is set; on success it is the index
		// of the added or matching trip.
		UserDefinedTrip trips[] = null; 
		int offset = -1;
		
		try { 
								 
			UserDefinedTrip[] existingTrips = loadExistingSavedTrips();
			// With no file yet, the saved list becomes just this trip at offset 0.
			if (existingTrips == null) {
				trips = new UserDefinedTrip[1];
				trips[0] = this.args.getParcelable("userDefinedTrip");
				offset = 0;
			} else {
				UserDefinedTrip trip = this.args.getParcelable("userDefinedTrip");
				// Matching uses UserDefinedTrip.equals, and the loop condition ends the search at
				// the first equal trip.
				for (int i = 0; i < existingTrips.length && offset == -1; i++) {
					if (trip.equals(existingTrips[i])) {
						offset = i;
					}
				}
				// For example, three saved trips and no match give a four-element array with the
				// new trip at offset 3.
				if (offset == -1) {
					trips = new UserDefinedTrip[existingTrips.length + 1];
					System.arraycopy(existingTrips, 0, trips, 0, existingTrips.length);
					offset = existingTrips.length;
					trips[offset] = this.args.getParcelable("userDefinedTrip");
				} else {
					// When an equal trip exists nothing is added, and offset points at that
					// existing entry.
					trips = existingTrips;
				}
			}
			
			saveTrips(trips);
		} catch (Throwable exception) {
			setError(exception);
		}
		
		if (getError() == null) {
			this.listener.tripSaved(trips, offset);
		} else {
			this.listener.tripSaveFailed(this);
		}
	}
}
