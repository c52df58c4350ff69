/*
 * Downloads the public schedule for one company location, optionally narrowed to a client, and
 * hands the parsed PublicSchedule to a listener together with the Bundle that described the
 * request. run clears the error, calls loadData, and picks the callback by whether an error was
 * recorded. The signed-request, cookie and error handling all come from the base class.
 */
package dorlaren.coachwcl.mobile.services.remote;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;

import java.io.IOException;

import org.codehaus.jackson.JsonParseException;
import org.codehaus.jackson.map.JsonMappingException;
import org.codehaus.jackson.map.ObjectMapper;

import dorlaren.android.backend.remote.NetworkNotConnectedException;
import dorlaren.android.backend.remote.ServerConnectionException;
import dorlaren.android.publicschedule.domain.gtfs.PublicSchedule;

public class PublicScheduleRemoteDataService extends ExceptionHandlingRemoteDataService
{
	public interface PublicScheduleDataLoaderListener 
	{
		/**
		 * The Bundle passed back is the same object given to the constructor, so any extra keys
		 * the caller put there come back with the schedule.
		 */
		void publicScheduleLoaded(PublicSchedule schedule, Bundle dataLoadBundle);
		void publicScheduleLoadFailed(PublicScheduleRemoteDataService lookup);
	}
	
	private Bundle args;
	private PublicScheduleDataLoaderListener listener;
	
	public PublicScheduleRemoteDataService(Context appContext, 
					 					   PublicScheduleDataLoaderListener listener, 
					 					   Bundle args)
	{
		super(appContext);
		this.args = args;
		this.listener = listener;
	}
	
	@Override
	public void run() 
	{
		setError(null);
		
		final PublicSchedule schedule = loadData();
		
		if (getError() == null) {
			this.listener.publicScheduleLoaded(schedule, args);
		} else {
			this.listener.publicScheduleLoadFailed(this);
		}
	}
	
	protected PublicSchedule loadData()
	{	
		PublicSchedule schedule = null;
		
		if (networkIsConnected()) {
			try {
				maybeSetCookieManager();
				
				Uri.Builder requestBuilder = Uri.parse(ExceptionHandlingRemoteDataService.PUBLIC_SCHEDULE_URI).buildUpon();
				requestBuilder.appendQueryParameter("companyLocationID", Long.toString(this.args.getLong("companyLocationId")));
				// clientId is optional, and reading it with a default of -1 detects its absence,
				// so a stored -1 is treated as missing. For example, companyLocationId 12 without
				// clientId sends only companyLocationID=12.
				if (this.args.getLong("clientId", -1) != -1) {
					requestBuilder.appendQueryParameter("clientID", Long.toString(this.args.getLong("clientId")));			
				}
				
				// A non-null tdsUser makes the base class append the shared encrypted key.
				String data = mobileAppGetExecute(requestBuilder.toString(), this.args.getString("tdsUser"));
				
				// An empty body leaves schedule null with no error, so publicScheduleLoaded
				// receives null.
				if (data != null && !data.equals("")) {
					ObjectMapper mapper = new ObjectMapper();
					
					try {
						schedule = mapper.readValue(data, PublicSchedule.class);
					} catch (JsonMappingException e) {
						throw new ServerConnectionException(e);
					} catch (JsonParseException e) {
						throw new ServerConnectionException(e);
					} catch (IOException e) {
						throw new ServerConnectionException(e);
					}
				}
			} catch (Exception e) {
				// Every failure is stored instead of thrown, and schedule is cleared so that
				// nothing partial reaches the listener.
				setError(e);
				schedule = null;
			}	
		} else {
			// While offline no request is made, and run reports publicScheduleLoadFailed.
			setError(new NetworkNotConnectedException("No network connection available."));
		}
		
		return schedule;
	}
}
