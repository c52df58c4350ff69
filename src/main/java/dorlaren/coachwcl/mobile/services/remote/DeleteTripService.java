/*
 * Removes the saved trip at position offset from the client's saved-trips file and reports the
 * shortened array to a listener. It reads the whole array through loadExistingSavedTrips, copies
 * every other element into an array one shorter, writes that back with saveTrips, and reports any
 * exception through tripDeleteFailed.
 */
package dorlaren.coachwcl.mobile.services.remote;

import android.content.Context;
import android.os.Bundle;

import dorlaren.coachwcl.mobile.domain.remote.UserDefinedTrip;

public class DeleteTripService extends SavedTripsService
{
	public interface DeleteTripListener 
	{
		void tripDeleted(UserDefinedTrip[] trips);
		void tripDeleteFailed(DeleteTripService service);
	}
	
	protected Bundle args;
	private DeleteTripListener listener;
	
	public DeleteTripService(Context appContext, DeleteTripListener listener, Bundle args)
	{
		super(appContext, args.getLong("clientId"));
		this.args = args;
		this.listener = listener;
	}
	
	@Override
	public void run()
	{
		
		setError(null);
		UserDefinedTrip[] trips = null; 
	
		try { 
								 
			// offset must lie between 0 and length-1. For example, with three trips and offset 1
			// the result is the first and third trips. Any other offset makes the loop overrun the
			// shorter array, and the thrown exception is reported as a failure, as is the
			// exception raised when no file exists and trips is null.
			int offset = this.args.getInt("offset");
			trips = loadExistingSavedTrips();
			UserDefinedTrip[] newTrips = new UserDefinedTrip[trips.length - 1];
			for (int i = 0, j = 0; i < trips.length; i++) {
				if (i != offset) {
					newTrips[j] = trips[i];
					j++;
				}
			}
			trips = newTrips;
			saveTrips(trips);
		} catch (Throwable exception) {
			setError(exception);
		}
		
		if (getError() == null) {
			this.listener.tripDeleted(trips);
		} else {
			this.listener.tripDeleteFailed(this);
		}
	}
}
