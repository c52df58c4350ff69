/*
 * Base for the saved-trip services. It keeps an array of UserDefinedTrip as JSON in an app-private
 * file named trackedtrips_ followed by the client id. Subclasses read the whole array with
 * loadExistingSavedTrips, change it in memory, and write it back whole with saveTrips, which
 * replaces the file's contents. Parse and write failures surface as ServerConnectionException, so
 * they reach callers through the same error checks as network failures.
 */
package dorlaren.coachwcl.mobile.services.remote;

import android.content.Context;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;

import org.codehaus.jackson.JsonParseException;
import org.codehaus.jackson.map.JsonMappingException;
import org.codehaus.jackson.map.ObjectMapper;

import dorlaren.android.backend.remote.ServerConnectionException;
import dorlaren.coachwcl.mobile.domain.remote.UserDefinedTrip;

public abstract class SavedTripsService extends ExceptionHandlingRemoteDataService
{
	private static String TRACKED_TRIPS_FILENAME = "trackedtrips";
	
	/**
	 * Appended to the file name, so clientId 42 reads and writes trackedtrips_42, and each client
	 * keeps a separate list.
	 */
	private Long clientId;
	
	public SavedTripsService(Context appContext, Long clientId)
	{
		super(appContext);
		this.clientId = clientId;
	}
	
	protected UserDefinedTrip[] loadExistingSavedTrips()
		throws FileNotFoundException, ServerConnectionException 
	{	
	
		UserDefinedTrip[] trips = null;
		FileInputStream fis= null;
		BufferedReader inputStream = null;
		
		try {
			// Only this client's file is opened; trips saved under another id are never seen.
			fis = context.openFileInput(TRACKED_TRIPS_FILENAME + "_" + this.clientId);
			inputStream = new BufferedReader(new InputStreamReader(fis), 8192);
			ObjectMapper mapper = new ObjectMapper();
			
			try {
				// The file must hold one JSON array, and any other content becomes a
				// ServerConnectionException for the caller.
				trips = mapper.readValue(inputStream, UserDefinedTrip[].class);
			} catch (JsonMappingException e) {
				throw new ServerConnectionException(e);
			} catch (JsonParseException e) {
				throw new ServerConnectionException(e);
			} catch (IOException e) {
				throw new ServerConnectionException(e);
			}
		} catch (FileNotFoundException e) {
			// No saved trips file yet, so null is returned
		} finally {
			// Each close is attempted on its own and its failure swallowed, so a close error never
			// replaces the result or the exception already in flight.
			try { 
				if (inputStream != null) inputStream.close();
			} catch (Throwable ignore) { /* ignore */ }
			try { 
				if (fis != null) fis.close();
			} catch (Throwable ignore) { /* ignore */ }
		}
		
		return trips;
	}

	protected void saveTrips(UserDefinedTrip[] trips)
		throws FileNotFoundException, ServerConnectionException  
	{	
		// MODE_PRIVATE overwrites any existing file, so the array passed in becomes the entire
		// saved list.
		FileOutputStream fos = context.openFileOutput(TRACKED_TRIPS_FILENAME + "_" + this.clientId, Context.MODE_PRIVATE);
		BufferedWriter outputStream = new BufferedWriter(new OutputStreamWriter(fos), 8192);
		ObjectMapper mapper = new ObjectMapper();
		try {
			mapper.writeValue(outputStream, trips);
		} catch (JsonMappingException e) {
			throw new ServerConnectionException(e);
		} catch (JsonParseException e) {
			throw new ServerConnectionException(e);
		} catch (IOException e) {
			throw new ServerConnectionException(e);
		} finally {

            // The writer is closed before fos, and failures of either close are ignored, as on the
            // read path.
            try {
                if (outputStream != null)
                    outputStream.close();
            } catch (Throwable ignore) { /* ignore */ }
		
			try { 
				if (fos != null) fos.close();
			} catch (Throwable ignore) { /* ignore */ }
		}
	}
}
