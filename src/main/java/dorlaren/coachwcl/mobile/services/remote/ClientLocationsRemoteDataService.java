/*
 * Fetches a company's client locations from the server as JSON on a background thread and hands
 * the parsed array to a listener. run clears the inherited error, calls loadData, and then picks
 * the listener callback by whether loadData recorded an error. loadData therefore reports every
 * failure through setError instead of throwing. The request parameters companyId, applicationID
 * and tdsUser come from the Bundle given at construction.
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
import dorlaren.coachwcl.mobile.domain.remote.ClientLocation;

public class ClientLocationsRemoteDataService extends ExceptionHandlingRemoteDataService
{
	/**
	 * Both callbacks run on whichever thread executes run. The failure callback receives the
	 * service itself, so the caller can query getError and the has...Exception checks.
	 */
	public interface ClientLocationsDataLoaderListener 
	{
		void clientLocationsLoaded(ClientLocation[] clientLocations);
		void clientLocationsLoadFailed(ClientLocationsRemoteDataService lookup);
	}
	
	private Bundle args;
	private ClientLocationsDataLoaderListener listener;
	
	public ClientLocationsRemoteDataService(Context appContext,
											ClientLocationsDataLoaderListener listener,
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
		
		
		// A null result with no error means the server sent an empty body, and in that case
		// clientLocationsLoaded receives null.
		ClientLocation[] clientLocations = loadData();
		
		if (getError() == null) {
			this.listener.clientLocationsLoaded(clientLocations);
		} else {
			this.listener.clientLocationsLoadFailed(this);
		}
	}
	
	protected ClientLocation[] loadData()
	{
		ClientLocation[] clientLocations = null;
		
		if (networkIsConnected()) {
			try {
				maybeSetCookieManager();

				Uri.Builder requestBuilder = Uri.parse(ExceptionHandlingRemoteDataService.CLIENT_LOCATIONS_URI).buildUpon();
				// Bundle.getLong returns 0 for a missing key, so a Bundle without companyId sends
				// companyID=0.
				requestBuilder.appendQueryParameter("companyID", Long.toString(this.args.getLong("companyId")));
				requestBuilder.appendQueryParameter("applicationID", this.args.getString("applicationID"));

				// A non-null tdsUser makes the base class append the encrypted key to the URI; a
				// null tdsUser sends the request unkeyed.
				String data = mobileAppGetExecute(requestBuilder.toString(), this.args.getString("tdsUser"));

				if (data != null && !data.equals("")) {
					ObjectMapper mapper = new ObjectMapper();

					try {
						clientLocations = mapper.readValue(data, ClientLocation[].class);
					} catch (JsonMappingException e) {
						throw new ServerConnectionException(e);
					} catch (JsonParseException e) {
						throw new ServerConnectionException(e);
					} catch (IOException e) {
						throw new ServerConnectionException(e);
					}
				}
			} catch (Exception e) {
				// Any failure is stored rather than thrown, including the Jackson errors wrapped
				// above. The result is reset so that a half-built value never reaches the
				// listener.
				setError(e);
				clientLocations = null;
			}
		} else {
			// No request is attempted while offline; run sees this error and calls
			// clientLocationsLoadFailed.
			setError(new NetworkNotConnectedException("No network connection available."));
		}
		
		return clientLocations;
	}
}
