/*
 * Reads the client's saved trips from local storage and passes them to a listener, without any
 * network access. run clears the error, calls loadData, and picks the success or failure callback
 * by whether an error was recorded.
 */
package dorlaren.coachwcl.mobile.services.remote;

import android.content.Context;
import android.os.Bundle;

import dorlaren.coachwcl.mobile.domain.remote.UserDefinedTrip;

public class SavedTripsLoadService extends SavedTripsService
{
	public interface SavedTripsLoaderListener
	{
		void savedTripsLoaded(UserDefinedTrip[] trips);
		void savedTripsLoadFailed(SavedTripsLoadService service);
	}
	
	private SavedTripsLoaderListener listener;
	
	public SavedTripsLoadService(Context appContext, 
							     SavedTripsLoaderListener listener, 
							     Bundle args)
	{
		// Only clientId is taken from args, to select the per-client file; the Bundle itself is
		// not kept.
		super(appContext, args.getLong("clientId"));
		this.listener = listener;
	}
	
	@Override
	public void run() 
	{
		setError(null);
		
		UserDefinedTrip[] trips = loadData();
		if (getError() == null) {
			this.listener.savedTripsLoaded(trips);
		} else {
			this.listener.savedTripsLoadFailed(this);
		}
	}
	
	protected UserDefinedTrip[] loadData()
	{
		UserDefinedTrip[] trips = null;
		try {
			// A missing file is not an error here: loadExistingSavedTrips returns null and
			// savedTripsLoaded receives null.
			trips = loadExistingSavedTrips();
		} catch (Exception exception) {
			setError(exception);
			trips = null;
		}
		
		return trips;
	}
}
