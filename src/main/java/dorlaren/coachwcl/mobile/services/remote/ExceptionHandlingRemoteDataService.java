/*
 * Base for background tasks that load data over HTTP. Subclasses call networkIsConnected,
 * maybeSetCookieManager and mobileAppGetExecute inside run, and store failures with setError so
 * callers inspect them through getError and the has...Exception checks. Requests for a user are
 * signed by appending a key derived from the server's time and the user value. That key, the
 * server time and one cookie manager live in static fields, so every instance and subclass shares
 * them. A 403 on a keyed request discards the cached time, fetches it again, and retries once.
 */
package dorlaren.coachwcl.mobile.services.remote;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.CookieHandler;
import java.net.CookieManager;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.security.GeneralSecurityException;

import dorlaren.android.backend.remote.AESEncryptor;
import dorlaren.android.backend.remote.FatalException;
import dorlaren.android.backend.remote.HTTPForbiddenAccessException;
import dorlaren.android.backend.remote.NetworkNotConnectedException;
import dorlaren.android.backend.remote.PasswordExpiredException;
import dorlaren.android.backend.remote.ServerConnectionException;

public abstract class ExceptionHandlingRemoteDataService implements Runnable
{	
	/**
	 * Every endpoint URI below is built by concatenation onto this base.
	 */
	public static final String SERVER_BASE_URL = "http://server.example/forecasting";
	public static final String PUBLIC_SCHEDULE_URI = SERVER_BASE_URL + "/mobile/publicSchedule/json";
	public static final String CLIENT_LOCATIONS_URI =  SERVER_BASE_URL +"/companyclientlocations.ws";
	public static final String CONFIGURED_TRIP_STATUS_URI = SERVER_BASE_URL + "/configuredTripStatus.ws";
	public static final String SERVER_TIME_URI = SERVER_BASE_URL + "/gettime.do";
	
	public static final int AUTHORIZATION_EXCEPTION = 55;
	public static final int NO_NETWORK_EXCEPTION = 56;
	public static final int SERVER_CONNECTION_EXCEPTION = 57;
	public static final int FATAL_EXCEPTION = 58;

    /**
     * HttpURLConnection takes both timeouts in milliseconds.
     */
    protected static final int SERVER_READ_TIMEOUT = 10000; // 10 Seconds
    protected static final int SERVER_CONNECT_TIMEOUT = 15000; // 15 Seconds
	
	protected Context context;
	private Throwable error = null;
	/**
	 * These static fields are shared by every service instance in the process.
	 */
	private static CookieManager cookieManager = null;
	/**
	 * dateKey holds the raw server-time response, and mobileKey holds the value derived from it
	 * and appended as the key parameter.
	 */
	private static String dateKey = null;
	private static String mobileKey = null;

    /* Will create a CookieManager and set it as the default cookie
     * handler with the CookieHandler to interface with the
     * HttpURLConnection.
     */
    public static void maybeSetCookieManager()
    {
    	// The manager is installed only on the first call; later calls keep it, so cookies the
    	// server sets are sent on every later HttpURLConnection in the process.
    	if (cookieManager == null) {
            cookieManager = new java.net.CookieManager();
            CookieHandler.setDefault(cookieManager);
    	}
    }
	
	public ExceptionHandlingRemoteDataService(Context appContext)
	{
		context = appContext;
	}
	
	public boolean hasFatalException() 
	{
		// True for every recorded error except a ServerConnectionException or a subclass of it.
		return (error != null && !(error instanceof ServerConnectionException)) ? true : false;
	}
	
	public boolean hasAuthorizationException()
	{
		return (error != null && error instanceof HTTPForbiddenAccessException) ? true : false;
	}
	
	public boolean hasNetworkNotConnectedException()
	{
		return (error != null && error instanceof NetworkNotConnectedException) ? true : false;
	}
	
	public boolean hasPasswordExpiredException() 
	{
		return (error != null && error instanceof PasswordExpiredException) ? true : false;
	}
	
	public Throwable getError()
	{
		return error;
	}
	
	public void setError(Throwable error) 
	{
		this.error = error;
	}
	
	protected boolean networkIsConnected()
	{
		ConnectivityManager cm = (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm.getActiveNetworkInfo();
		// getActiveNetworkInfo returns null when no network is active, and that counts as not
		// connected.
		return (info != null && info.isConnected()) ? true : false;
	}
    
    private String getConnectionResponseBodyAsString(HttpURLConnection urlConnection)
        throws IllegalStateException, IOException
	{
    	StringBuilder contentBuilder = new StringBuilder();
        BufferedReader reader = null; 

        try {
	         String line;
	         // readLine strips line terminators, so a multi-line body comes back joined without
	         // separators. The 4096 is the reader's buffer size in characters.
	         reader = new BufferedReader(new InputStreamReader(urlConnection.getInputStream()), 4096);
	         while ((line = reader.readLine()) != null) {
                contentBuilder.append(line);
	         }
        } finally {
        	// Closing in finally also closes the connection's input stream when reading fails part
        	// way.
        	if (reader != null) reader.close();
        }
        
        return contentBuilder.toString();
	}
	
    /**
     * Fetches the server time only when none is cached, unkeyed since user is null there, and then
     * derives mobileKey from it and the given password. With a cached dateKey it returns at once
     * and leaves mobileKey alone. IOException, GeneralSecurityException and
     * HTTPForbiddenAccessException become FatalException, while a ServerConnectionException passes
     * through.
     */
    private String getDateKey(String password) 
    	throws FatalException, ServerConnectionException
    {

		try {
			// Acquire the date from the server via a standard HTTP GET
			if (dateKey == null) {
				dateKey = this.mobileAppGetExecute(ExceptionHandlingRemoteDataService.SERVER_TIME_URI, null);
				// Convert the date from the server into the encrypted key
				mobileKey = AESEncryptor.getEncryptedKey(password, dateKey);	
			}
		} catch (IOException e) {
			e.printStackTrace();
    		throw new FatalException(e);
		} catch (GeneralSecurityException e) {
			e.printStackTrace();
    		throw new FatalException(e);
		} catch (HTTPForbiddenAccessException e) {
			e.printStackTrace();
    		throw new FatalException(e);
		}
	
    	return dateKey;
    }
    
	/**
	 * Sends a GET and returns the body of a 200 response. With a non-null user, "&key=" and the
	 * cached key are appended, so uri must already contain a query string; with a null user it is
	 * sent as given. The user value is passed to getDateKey as its password argument.
	 */
	protected String mobileAppGetExecute(String uri, String user) 
		throws HTTPForbiddenAccessException, FatalException, ServerConnectionException 
	{
	    try {
	        String keyedUri = uri;
	        if (user != null) {
	        	// Only the first keyed request in the process computes the key; later ones reuse
	        	// the static mobileKey.
	        	if (mobileKey == null) {
	        		getDateKey(user);	
	        	}
	        	
	        	keyedUri = uri + "&key=" + mobileKey;
	        }
	
	        HttpURLConnection urlConnection = (HttpURLConnection) new URL(keyedUri).openConnection();
	        urlConnection.setReadTimeout(SERVER_READ_TIMEOUT);
	        urlConnection.setConnectTimeout(SERVER_CONNECT_TIMEOUT);
	        urlConnection.setRequestMethod("GET");
	        urlConnection.setDoInput(true);
	        
	        urlConnection.connect();
	
	        // Any status other than 200 or 403 raises ServerConnectionException carrying the code.
	        switch (urlConnection.getResponseCode()) {
	            case HttpURLConnection.HTTP_OK: {
	            	return getConnectionResponseBodyAsString(urlConnection);
	            }
	            
	            case HttpURLConnection.HTTP_FORBIDDEN: {
	                // Clear out the datekey and obtain a new one
	            	if (user == null) {
	            		throw new HTTPForbiddenAccessException();
	            	}
	            	
	            	// Clearing dateKey forces getDateKey to fetch a fresh server time and
	            	// recompute mobileKey.
	            	dateKey = null;
	    			getDateKey(user);
	
	            	// Resend the request with the new dateKey.
	            	uri = uri + "&key=" + mobileKey;
	
	            	// uri was never changed by the first attempt, so the retry carries only the
	            	// fresh key. A second 403 is thrown as HTTPForbiddenAccessException, not
	            	// retried.
	            	urlConnection = (HttpURLConnection) new URL(uri).openConnection();
	    			urlConnection.setReadTimeout(SERVER_READ_TIMEOUT);
	                urlConnection.setConnectTimeout(SERVER_CONNECT_TIMEOUT);
	                urlConnection.setRequestMethod("GET");
	                urlConnection.setDoInput(true);
	
	                urlConnection.connect();
	
	                switch (urlConnection.getResponseCode()) {
	                    case HttpURLConnection.HTTP_OK: {
	        				return getConnectionResponseBodyAsString(urlConnection);
	                    }
	
	                    case HttpURLConnection.HTTP_FORBIDDEN: {
	                    	throw new HTTPForbiddenAccessException();
	        			}
	
	        			default: {
	        				throw new ServerConnectionException(new RuntimeException("Bad Status code returned from server, code = " + urlConnection.getResponseCode()));
	        			}
	                }
	            }
	
	            default: {
	            	throw new ServerConnectionException("Bad Status code returned from server, code = " + urlConnection.getResponseCode());
				}
	        }
	    } catch (MalformedURLException e) {
	        // A malformed URL becomes FatalException, while any other I/O failure, timeouts
	        // included, becomes ServerConnectionException.
	        e.printStackTrace();
	        throw new FatalException(e);
	    } catch (IOException e) {
	        e.printStackTrace();
	        throw new ServerConnectionException(e);
	    }
	}
}
