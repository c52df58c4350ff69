/*
 * Asks the server for the status of one configured trip between two stops at a given departure
 * time and service date, and passes the parsed ConfiguredTripStatus to a listener. run resets the
 * error, calls loadData, and chooses the success or failure callback by whether an error was
 * recorded. The uniqueId in the Bundle is not sent to the server; it is handed back unchanged
 * alongside the status on success.
 */
package dorlaren.coachwcl.mobile.services.remote;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;

import java.io.IOException;
import java.util.Locale;

import org.codehaus.jackson.JsonParseException;
import org.codehaus.jackson.map.JsonMappingException;
import org.codehaus.jackson.map.ObjectMapper;

import dorlaren.android.backend.remote.NetworkNotConnectedException;
import dorlaren.android.backend.remote.ServerConnectionException;
import dorlaren.android.publicschedule.domain.ConfiguredTripStatus;

public class ConfiguredTripStatusRemoteDataService extends ExceptionHandlingRemoteDataService
{
	public interface ConfiguredTripStatusDataLoaderListener
	{
		void configuredTripStatusLoaded(ConfiguredTripStatus status, int uniqueId);
		void configuredTripStatusLoadFailed(ConfiguredTripStatusRemoteDataService lookup);
	}

	private ConfiguredTripStatusDataLoaderListener listener;

	/**
	 * Protected, unlike the listener, so subclasses can read the request parameters.
	 */
	protected Bundle args;

	public ConfiguredTripStatusRemoteDataService(Context appContext, ConfiguredTripStatusDataLoaderListener listener, Bundle args)
	{
		super(appContext);
		this.args = args;
		this.listener = listener;
	}

	@Override
	public void run()
	{
		setError(null);

		final ConfiguredTripStatus status = loadData();

		if (getError() == null) {
			// uniqueId is read from the Bundle when the callback fires, and a missing key yields
			// 0.
			this.listener.configuredTripStatusLoaded(status, args.getInt("uniqueId"));
		} else {
			this.listener.configuredTripStatusLoadFailed(this);
		}
	}

	protected ConfiguredTripStatus loadData()
	{
		ConfiguredTripStatus status = null;

		if (networkIsConnected()) {
			try {
				maybeSetCookieManager();

				final Uri.Builder requestBuilder = Uri.parse(ExceptionHandlingRemoteDataService.CONFIGURED_TRIP_STATUS_URI).buildUpon();

				requestBuilder.appendQueryParameter("departureStopExternalId", Long.toString(args.getLong("departureStopExternalId")));
				requestBuilder.appendQueryParameter("destinationStopExternalId", Long.toString(args.getLong("destinationStopExternalId")));
				requestBuilder.appendQueryParameter("departureTime", args.getString("departureTime"));
				// The Bundle key departureDate is sent under the query name serviceDate.
				requestBuilder.appendQueryParameter("serviceDate", args.getString("departureDate"));
				// Only the language code of the device's default locale is sent; for example,
				// en_US sends "en".
				requestBuilder.appendQueryParameter("locale", Locale.getDefault().getLanguage());
				requestBuilder.appendQueryParameter("source", "mobile");

				// With a non-null tdsUser the base class appends the cached encrypted key,
				// fetching it first if none exists yet.
				final String statusJson = mobileAppGetExecute(requestBuilder.toString(), args.getString("tdsUser"));

				// An empty body leaves status null without an error, so configuredTripStatusLoaded
				// receives null.
				if (statusJson != null && !statusJson.equals("")) {
					final ObjectMapper mapper = new ObjectMapper();

					try {
						status = mapper.readValue(statusJson, ConfiguredTripStatus.class);
					} catch (JsonMappingException e) {
						throw new ServerConnectionException(e);
					} catch (JsonParseException e) {
						throw new ServerConnectionException(e);
					} catch (IOException e) {
						throw new ServerConnectionException(e);
					}
				}
			} catch (Exception e) {
				// Parse and network failures alike are stored instead of thrown, and status is
				// cleared so that run takes the failure path with nothing partial.
				setError(e);
				status = null;
			}
		} else {
			// Offline means no request at all; the recorded error sends run to
			// configuredTripStatusLoadFailed.
			setError(new NetworkNotConnectedException("No network connection available."));
		}

		return status;
	}
}
