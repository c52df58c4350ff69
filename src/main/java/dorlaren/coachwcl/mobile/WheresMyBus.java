/*
 * Drives the rider-facing screen where a trip is chosen (service date, departure stop, destination
 * stop, then a departure time or a schedule), its itinerary is shown with live status for each
 * leg, and a map sits behind the picker. Requests go to a bound background service as Messenger
 * messages, and every result comes back as a broadcast that the inner receiver turns into field
 * updates, preference writes and fragment refreshes. onCreate restores selection state from the
 * instance bundle or from SharedPreferences, registers the receiver and then binds. Once
 * connected, the activity asks for the client list or the public schedule. A successful schedule
 * load then triggers a request for the saved trips. Picking a list item only sends the choice to
 * the service; the local field changes when the service broadcasts the new offset back.
 */
package dorlaren.coachwcl.mobile;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.os.IBinder;
import android.os.Message;
import android.os.Messenger;
import android.os.Parcelable;
import android.os.RemoteException;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.maps.GoogleMap;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import dorlaren.android.publicschedule.domain.ConfiguredTripStatus;
import dorlaren.android.publicschedule.domain.Itinerary;
import dorlaren.android.publicschedule.domain.Leg;
import dorlaren.android.publicschedule.domain.ScheduledService;
import dorlaren.android.publicschedule.domain.ScheduledStop;
import dorlaren.coachwcl.mobile.domain.remote.ClientLocation;
import dorlaren.coachwcl.mobile.domain.remote.UserDefinedTrip;
import dorlaren.coachwcl.mobile.fragment.BusInfoFragment;
import dorlaren.coachwcl.mobile.fragment.BusMapFragment;
import dorlaren.coachwcl.mobile.fragment.SwappedFragment;
import dorlaren.coachwcl.mobile.fragment.SwappedFragmentListener;
import dorlaren.coachwcl.mobile.fragment.TripPickerFragment;
import dorlaren.coachwcl.mobile.fragment.dialog.AuthenticationFailureFragment;
import dorlaren.coachwcl.mobile.fragment.dialog.DatePickerFragment;
import dorlaren.coachwcl.mobile.fragment.dialog.MessageDialogFragment;
import dorlaren.coachwcl.mobile.fragment.dialog.NoNetworkConnectionFragment;
import dorlaren.coachwcl.mobile.fragment.dialog.SavedTripListDialogFragment;
import dorlaren.coachwcl.mobile.fragment.dialog.ServerConnectionFailureDialogFragment;
import dorlaren.coachwcl.mobile.fragment.dialog.TypedListDialogFragment;
import dorlaren.coachwcl.mobile.services.RemoteDataSyncService;
import dorlaren.coachwcl.mobile.services.remote.ExceptionHandlingRemoteDataService;

/**
 * One activity acts as the listener for every fragment and dialog it hosts, so all callbacks land
 * here and act on the single set of selection fields below.
 */
public class WheresMyBus extends FragmentActivity implements
		DatePickerFragment.DatePickerListener,
		SwappedFragmentListener,
		ServerConnectionFailureDialogFragment.ServerConnectionFailureButtonListener,
		NoNetworkConnectionFragment.NoNetworkConnectionOKSelectedListener,
		AuthenticationFailureFragment.AuthenticationFailureOKSelectedListener,
		TripPickerFragment.TripPickerListener,
		BusInfoFragment.BusInfoListener, TypedListDialogFragment.TypedListListener,
		BusMapFragment.BusMapListener, SavedTripListDialogFragment.SavedTripListListener,
		MessageDialogFragment.MessageDialogOKSelectedListener {

	/**
	 * Default map center used only when the preferences hold no stored center; kept as strings
	 * because the preferences store the center as text, parsed in onCreate.
	 */
	private static String defaultLatString = "42.490209";
	private static String defaultLonString = "-87.919989";
	/**
	 * View identifiers kept in currentView and persisted under "currentView"; currentViewChanged
	 * switches on these two values only.
	 */
	private static final int TRIP_PICKER_VIEW = 100;
	private static final int BUS_INFO_VIEW = 101;
	/**
	 * Each offset indexes the matching name array below (for example departureStopOffset into
	 * departureStopNames), and -1 means nothing is selected; the name fields mirror the selected
	 * entry so it can be persisted and sent back to the service.
	 */
	private int departureStopOffset = -1;
	private int destinationStopOffset = -1;
	private String departureStopName = "";
	private String destinationStopName = "";
	private int departureTimeOffset = -1;
	private String departureTimeName = "";
	private int scheduleOffset = -1;
	private String scheduleName = "";
	private int itineraryOffset = -1;
	private int savedTripOffset = -1; //-1 for no saved trip
	/**
	 * Remembers whether the trip picker or the bus info view was showing when the map was brought
	 * forward, so fragmentSwappedBackIn can rebuild that view.
	 */
	private int swappedOutView = -1;
	/**
	 * -1 means no view is built; currentViewChanged compares against this value to skip rebuilding
	 * a view that is already shown.
	 */
	private int currentView = -1;
	/**
	 * Held as an "MM/dd/yyyy" string, the same format every parse and format call in this class
	 * uses.
	 */
	private String serviceDate;
	private Long companyId;
    private String applicationID;
	private String tdsUser = "";
	/**
	 * Stays null until a client is known from the instance bundle or from a client location;
	 * onServiceConnected uses null to decide to fetch the client list first.
	 */
	private Long clientId;
	private Long companyLocationId;
    private boolean showScheduleButton;
    private boolean allowDateChange;
	/**
	 * Parallel option lists supplied by service broadcasts; null until the first schedule or
	 * service date broadcast arrives, so any offset lookup before then is guarded or must not
	 * happen.
	 */
	private String[] departureStopNames;
	private String[] destinationStopNames;
	private String[] departureTimes;
	private String[] scheduleNames;
	private ClientLocation[] clientLocations;
	/**
	 * Starts as an empty array rather than null so tripsClicked can hand a usable array to the
	 * dialog before any saved trips are loaded.
	 */
	private UserDefinedTrip[] userDefinedTrips = new UserDefinedTrip[0];
	private Itinerary itinerary;
	private ScheduledStop departureStop;
	private ScheduledStop destinationStop;
    /**
     * Set in onServiceConnected and cleared on disconnect; sendOffset and sendServiceDate do
     * nothing while it is null.
     */
    private Messenger mBoundService;
    private WheresMyBus context;
    /**
     * Lets doUnbindService skip unbindService when no binding was made.
     */
    private boolean mIsBound;
    private WheresMyBusBroadcastReceiver wheresMyBusBroadcastReceiver;
	/**
	 * Map camera state, restored from the bundle or preferences, replaced by busMapPaused and
	 * written back by updateMapPreferences, then passed to a new map fragment as arguments.
	 */
	private int googleMapType;
	private String googleCenterLatString;
	private String googleCenterLonString;
	private double googleCenterLat;
	private double googleCenterLon;
	private float googleZoom;
	private float googleTilt;
	/**
	 * Request code shared by the Play Services error dialog and onActivityResult so the result can
	 * be matched.
	 */
	static final int REQUEST_CODE_RECOVER_PLAY_SERVICES = 1001;

	/**
     * Class for interacting with the main interface of the service.
     */
    private ServiceConnection mConnection = new ServiceConnection() {
        // The cast to the service's LocalBinder relies on the binding being in the same process,
        // as doBindService's explicit intent arranges.
        @Override
        public void onServiceConnected(ComponentName className,
        		IBinder service) {
            // This is called when the connection with the service has been
            // established. The service's local binder hands us the Messenger
            // used to communicate with it.
            mBoundService = ((RemoteDataSyncService.LocalBinder) service).getMessenger();
            
    		//Without a configured client id ask for the client list first,
            //otherwise request the public schedule directly
			if (clientId == null) {
				// Both request methods send through mBoundService without a null check, so they
				// can only run after the assignment above.
				requestClientListDownload();
			}
            else{
    			requestPublicScheduleDownload();  
    		} 
        }

        // Clearing the Messenger turns later guarded sends into silent no-ops until a new
        // connection arrives.
        @Override
        public void onServiceDisconnected(ComponentName className) {
            // This is called when the connection with the service has been
            // unexpectedly disconnected -- that is, its process crashed.
        	mBoundService = null;
        }
    };

	/**
	 * Order matters here: resource configuration first, then state restore, then view setup, then
	 * receiver registration before binding, so no broadcast caused by the connection's first
	 * request can arrive unheard.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		context = this;

		tdsUser = getResources().getString(R.string.app_tdsUser);

		// Long.valueOf throws NumberFormatException if the company id resource is not a whole
		// number, which would stop the activity at creation.
		companyId = Long.valueOf(getResources().getString(R.string.company_id));

        applicationID = getResources().getString(R.string.application_id);

        // Both flags are true only for the exact resource text "true"; any other value, including
        // "True", leaves them false.
        showScheduleButton = getResources().getString(R.string.show_schedule_button).equals("true");

        allowDateChange = getResources().getString(R.string.allow_date_change).equals("true");

    	SharedPreferences prefs = getSharedPreferences(getResources().getString(R.string.prefs_name), Context.MODE_PRIVATE);
		
		setContentView(R.layout.activity_wheres_my_bus);

		// A non-null bundle means the activity is being recreated, so the in-memory state saved by
		// onSaveInstanceState takes priority over the preferences.
		if (savedInstanceState != null) {
			departureStopName = savedInstanceState.getString("departureStopName");
			destinationStopName = savedInstanceState.getString("destinationStopName");
			departureStopOffset = savedInstanceState.getInt("departureStopOffset");
			destinationStopOffset = savedInstanceState.getInt("destinationStopOffset");
			departureTimeOffset = savedInstanceState.getInt("departureTimeOffset");
			departureTimeName = savedInstanceState.getString("departureTimeName");
			scheduleOffset = savedInstanceState.getInt("scheduleOffset");
			departureStop = savedInstanceState.getParcelable("departureStop");
			destinationStop = savedInstanceState.getParcelable("destinationStop");
			scheduleName = savedInstanceState.getString("scheduleName");
			serviceDate = savedInstanceState.getString("serviceDate");
			itineraryOffset = savedInstanceState.getInt("itineraryOffset");
			savedTripOffset = savedInstanceState.getInt("savedTripOffset");
			// getLong returns -1 when the key is missing, which happens whenever
			// onSaveInstanceState ran with no client known; mapping it back to null makes
			// onServiceConnected fetch the client list again.
			clientId = savedInstanceState.getLong("clientId", -1);
			if (clientId == -1)
				clientId = null;
			// Unlike clientId, a missing company location id stays as -1 rather than null.
			companyLocationId = savedInstanceState.getLong("companyLocationId", -1);
			googleMapType = savedInstanceState.getInt(getResources().getString(R.string.prefs_google_map_type));
			googleCenterLat = savedInstanceState.getDouble(getResources().getString(R.string.prefs_google_center_lat));
			googleCenterLon = savedInstanceState.getDouble(getResources().getString(R.string.prefs_google_center_lon));
			googleZoom = savedInstanceState.getFloat(getResources().getString(R.string.prefs_google_zoom_level));
			googleTilt = savedInstanceState.getFloat(getResources().getString(R.string.prefs_google_tilt));
		}
		else {
			// This fresh-start path never reads clientId from the preferences, so it stays null
			// and the client list is always requested after binding.
			departureStopName = prefs.getString("departureStopName", "");
			destinationStopName = prefs.getString("destinationStopName", "");
			departureStopOffset = prefs.getInt("departureStopOffset", -1);
			destinationStopOffset = prefs.getInt("destinationStopOffset", -1);
			departureTimeOffset = prefs.getInt("departureTimeOffset", -1);
			departureTimeName = prefs.getString("departureTimeName", "");
			scheduleOffset = prefs.getInt("scheduleOffset", -1);
			scheduleName = prefs.getString("scheduleName", "");
			itineraryOffset = prefs.getInt("itineraryOffset", -1);
			savedTripOffset = prefs.getInt("savedTripOffset", -1);
			serviceDate = prefs.getString("serviceDate", null);
			googleMapType = prefs.getInt(getResources().getString(R.string.prefs_google_map_type), GoogleMap.MAP_TYPE_NORMAL);
			// The preferences hold the center as strings (see updateMapPreferences), so they are
			// read as text with the default strings and parsed to doubles.
			googleCenterLatString = prefs.getString(getResources().getString(R.string.prefs_google_center_lat), defaultLatString);
			googleCenterLonString = prefs.getString(getResources().getString(R.string.prefs_google_center_lon), defaultLonString);
			googleCenterLat = Double.valueOf(googleCenterLatString);
			googleCenterLon = Double.valueOf(googleCenterLonString);
			// Without stored values the map opens at zoom 10 with no tilt.
			googleZoom = prefs.getFloat(getResources().getString(R.string.prefs_google_zoom_level), 10f);
			googleTilt = prefs.getFloat(getResources().getString(R.string.prefs_google_tilt), 0f);

            // With no stored date, today's date becomes the service date; serviceDateChanged only
            // persists the date when date changes are allowed, so this fallback is common.
            if(serviceDate == null){
                SimpleDateFormat dateFormat = new SimpleDateFormat("MM/dd/yyyy");
                
            	serviceDate = dateFormat.format(new Date());
            }
		}

		// clientId can only be non-null here after a bundle restore, so savedInstanceState is
		// present for the getInt; the restored view is built without the button-text arguments
		// used when switching.
		if (clientId != null)
			initCurrentView(savedInstanceState.getInt("currentView"));

		// Registering before binding ensures the broadcasts that answer the connection's first
		// request have a receiver.
		createAndRegisterIntentReceiver();
    	startAndBindService();
	}

	/**
	 * Only delegates; the receiver and the binding stay active until onDestroy.
	 */
	@Override
	protected void onStop() {
		super.onStop();
	}
	
	@Override
	protected void onStart() {
		super.onStart();
    	//If the date has changed since the service date was set then set it to the current date.
		SimpleDateFormat dateFormat = new SimpleDateFormat("MM/dd/yyyy");
		String currentDateString = dateFormat.format(new Date());
		
		// When the activity returns on a later day, the service date is moved to today, and a
		// service that has built the schedule rebuilds its lists for it. The date picker can still
		// set a different date while the activity stays visible.
		if(serviceDate == null || !currentDateString.equals(serviceDate)){
			// Moves the field, the preference (when allowed) and the date button to today.
			serviceDateChanged(currentDateString);
			// Non-null stop names mean a schedule has already loaded, so the service is told the
			// new date; before that, the pending public schedule request already carries
			// serviceDate.
			if (departureStopNames != null)
				sendServiceDate(currentDateString);
		}

	}
	
	/**
	 * Play Services is checked on every resume; createBusMap does nothing when the map fragment
	 * already exists, so repeated resumes do not add fragments.
	 */
	@Override
    protected void onResume() {
        super.onResume(); // Always call the superclass method first

        if (checkPlayServices()) {
			// Google Play Services is available, so create the map if needed.
			createBusMap();
		}

    }

	/**
	 * Returns true only for SUCCESS. A recoverable error shows the Play Services dialog whose
	 * outcome comes back through onActivityResult; an unrecoverable one shows a toast and finishes
	 * the activity.
	 */
	private boolean checkPlayServices() {
		int resultCode = GooglePlayServicesUtil.isGooglePlayServicesAvailable(this);
		if (resultCode != ConnectionResult.SUCCESS) {
			if (GooglePlayServicesUtil.isUserRecoverableError(resultCode)) {
				showErrorDialog(resultCode);
			} else {
				Toast.makeText(this, "This device is not supported.", Toast.LENGTH_LONG).show();
				finish();
			}
			return false;
		}
		return true;
	}

	void showErrorDialog(int code) {
		GooglePlayServicesUtil.getErrorDialog(code, this, REQUEST_CODE_RECOVER_PLAY_SERVICES).show();
	}

	/**
	 * A cancelled recovery finishes the activity; any other result for this request code returns
	 * without calling super, and the next onResume runs checkPlayServices again.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
			case REQUEST_CODE_RECOVER_PLAY_SERVICES:
				if (resultCode == RESULT_CANCELED) {
					Toast.makeText(this, "Google Play Services must be installed.", Toast.LENGTH_SHORT).show();
					finish();
				}
				return;
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

    /**
     * The receiver was registered several times with different filters; one unregisterReceiver
     * call removes all of them before the service is unbound.
     */
    @Override
    protected void onDestroy(){
    	if(wheresMyBusBroadcastReceiver != null)
    			unregisterReceiver(wheresMyBusBroadcastReceiver);
		doUnbindService();
        super.onDestroy();
    }
    
	/**
	 * Seeds the date picker with the current service date split into fields; Calendar.MONTH is
	 * zero-based, so a December service date is passed as month 11, matching what onDatePicked
	 * expects back.
	 */
	@Override
	public void departureDateClicked() {
    	DialogFragment newFragment = new DatePickerFragment();
    	Bundle args = new Bundle();
		Calendar cal = Calendar.getInstance();
		SimpleDateFormat dateFormat = new SimpleDateFormat(
				"MM/dd/yyyy");
		Date date = null;

		try {
			date = dateFormat.parse(serviceDate);
		}
		catch (ParseException e) {
		}

		cal.setTime(date);
		
		args.putInt("year", cal.get(Calendar.YEAR));
		args.putInt("month", cal.get(Calendar.MONTH));
		args.putInt("day", cal.get(Calendar.DAY_OF_MONTH));
		newFragment.setArguments(args);
    	newFragment.show(getSupportFragmentManager(), "datePicker");
	}

	/**
	 * Clears any earlier validation message before the list opens.
	 */
	@Override
	public void departureStopClicked() {
		setTripPickerMessage("");
		showDepartureStopsDialog();
	}

	@Override
	public void destinationStopClicked() {
		
		setTripPickerMessage("");
		showDestinationStopsDialog();
	}

	/**
	 * A departure time list only makes sense once both stops are chosen, so the dialog is refused
	 * with a message while either offset is -1.
	 */
	@Override
	public void departureTimeClicked() {
		if (departureStopOffset == -1 || destinationStopOffset == -1) {
			setTripPickerMessage(getResources().getString(R.string.departure_destination_stop_name_required));

			return;
		}
		
		setTripPickerMessage("");
		showDepartureTimesDialog();
	}

	@Override
	public void scheduleClicked() {
		setTripPickerMessage("");
		
		showSchedulesDialog();
	}

	/**
	 * The same button saves or deletes depending on savedTripOffset: -1 saves the current
	 * selection as a new trip, any other value deletes the trip at that offset. The outcome
	 * arrives as a SAVE_TRIP or DELETE_TRIP broadcast.
	 */
	@Override
	public void saveTripClicked() {
		if(savedTripOffset == -1){
			if(mBoundService != null){
				UserDefinedTrip userDefinedTrip = new UserDefinedTrip(serviceDate,
							departureStopOffset,
							departureStopName,
							destinationStopOffset,
							destinationStopName,
							departureTimeOffset,
							departureTimeName);
				Message msg = new Message();
				
				msg.what = RemoteDataSyncService.SAVE_TRIP_REQUEST;
				msg.getData().putParcelable("userDefinedTrip", userDefinedTrip);
				msg.getData().putLong("clientId", clientId);
				
				try {
					mBoundService.send(msg);
		        } catch (RemoteException e) {
		            e.printStackTrace();
		        }
			}
	
		}
		else{
			if(mBoundService != null){ 
				Message msg = new Message();
				
				msg.what = RemoteDataSyncService.DELETE_TRIP_REQUEST;
				msg.getData().putInt("offset", savedTripOffset);
				msg.getData().putLong("clientId", clientId);
				
				try {
					mBoundService.send(msg);
		        } catch (RemoteException e) {
		            e.printStackTrace();
		        }
			}			
		}
	}

	/**
	 * Go needs an itinerary, which only arrives through the ITINERARY_UPDATE broadcast; status
	 * requests are sent before the view switch so their answers can fill the bus info view.
	 */
	@Override
	public void goClicked() {
		if (itinerary != null) {
			requestTripStatus();
			setTripPickerMessage("");
			switchCurrentView(BUS_INFO_VIEW, false);
		}
		else {
			setTripPickerMessage(getResources().getString(R.string.departure_time_schedule_name_required));
		}
	}

	private void setTripPickerMessage(String message) {
		getTripPickerFragment().setMessageText(message);
	}

	/**
	 * The "type" string comes back unchanged in onListSelected and onListReset and routes the
	 * result to the matching branch; stop, time and schedule lists offer a reset button.
	 */
	private void showDepartureStopsDialog() {
		Bundle args = new Bundle();
		
		args.putStringArray("items", departureStopNames);
		args.putString("type", "departureStop");
		args.putInt("titleResourceId", R.string.departure_list_title);
		args.putInt("negativeButtonResourceId", R.string.cancel);
		args.putBoolean("withResetButton", true);
		showTypedListDialogWithArguments(args);
	}
	
	private void showDestinationStopsDialog() {
		Bundle args = new Bundle();
		
		args.putStringArray("items", destinationStopNames);
		args.putString("type", "destinationStop");
		args.putInt("titleResourceId", R.string.destination_list_title);
		args.putInt("negativeButtonResourceId", R.string.cancel);
		args.putBoolean("withResetButton", true);
		showTypedListDialogWithArguments(args);
	}
	
	/**
	 * Client names are built in the same order as clientLocations, so the offset returned to
	 * onListSelected indexes clientLocations directly; with no reset button, cancel is the only
	 * other way out and onListCanceled ends the activity.
	 */
	private void showClientListDialog() {
		String[] clientNames = new String[clientLocations.length];
		int i = 0;
		
		for(ClientLocation clientLocation : clientLocations)
			clientNames[i++] = clientLocation.getClientName();
		
		Bundle args = new Bundle();
		
		args.putStringArray("items", clientNames);
		args.putString("type", "clientList");
		args.putInt("titleResourceId", R.string.client_list_title);
		args.putInt("negativeButtonResourceId", R.string.cancel);
		args.putBoolean("withResetButton", false);
		showTypedListDialogWithArguments(args);
	}

	private void showDepartureTimesDialog() {
		Bundle args = new Bundle();
		
		args.putStringArray("items", departureTimes);
		args.putString("type", "departureTime");
		args.putInt("titleResourceId", R.string.departure_time_list_title);
		args.putInt("negativeButtonResourceId", R.string.cancel);
		args.putBoolean("withResetButton", true);
		showTypedListDialogWithArguments(args);
	}

	private void showSchedulesDialog() {
		Bundle args = new Bundle();
		
		args.putStringArray("items", scheduleNames);
		args.putString("type", "schedule");
		args.putInt("titleResourceId", R.string.schedule_list_title);
		args.putInt("negativeButtonResourceId", R.string.cancel);
		args.putBoolean("withResetButton", true);
		showTypedListDialogWithArguments(args);
	}

	/**
	 * Each call creates a new dialog fragment configured only by the arguments bundle.
	 */
	private void showTypedListDialogWithArguments(Bundle args) {
		FragmentManager fm = getSupportFragmentManager();
		FragmentTransaction ft = fm.beginTransaction();
		TypedListDialogFragment typedListDialogFragment = new TypedListDialogFragment();
		
		typedListDialogFragment.setArguments(args);
		typedListDialogFragment.show(ft, "TypedListDialogFragment");		
	}
	
	/**
	 * These lookups use the tags given when the fragments were added and return null when that
	 * fragment is not currently attached, which is why every caller checks for null.
	 */
	private TripPickerFragment getTripPickerFragment(){
		return (TripPickerFragment) getSupportFragmentManager().findFragmentByTag("TripPickerFragment");
	}

	private BusInfoFragment getBusInfoFragment(){
		return (BusInfoFragment) getSupportFragmentManager().findFragmentByTag("BusInfoFragment");
	}

	private BusMapFragment getBusMapFragment(){
		return (BusMapFragment) getSupportFragmentManager().findFragmentByTag("BusMapFragment");
	}
	
	/**
	 * One receiver instance serves every action; an action handled in onReceive but not registered
	 * here is never delivered.
	 */
	private void createAndRegisterIntentReceiver() {
		if(wheresMyBusBroadcastReceiver == null)
       		wheresMyBusBroadcastReceiver = new WheresMyBusBroadcastReceiver();	
		
        IntentFilter intentFilter = new IntentFilter("dorlaren.coachwcl.mobile.tds.backend.services.DEPARTURE_STOPS_UPDATE_INTENT");
        registerLocalReceiver(intentFilter);
        
        intentFilter = new IntentFilter("dorlaren.coachwcl.mobile.tds.backend.services.DESTINATION_STOPS_UPDATE_INTENT");
        registerLocalReceiver(intentFilter);
        
        intentFilter = new IntentFilter("dorlaren.coachwcl.mobile.tds.backend.services.DEPARTURE_TIMES_UPDATE_INTENT");
        registerLocalReceiver(intentFilter);
        
        intentFilter = new IntentFilter("dorlaren.coachwcl.mobile.tds.backend.services.SCHEDULES_UPDATE_INTENT");
        registerLocalReceiver(intentFilter);
        
        intentFilter = new IntentFilter("dorlaren.coachwcl.mobile.tds.backend.services.DEPARTURE_TIME_UPDATE_INTENT");
        registerLocalReceiver(intentFilter);
        
        intentFilter = new IntentFilter("dorlaren.coachwcl.mobile.tds.backend.services.SCHEDULE_UPDATE_INTENT");
        registerLocalReceiver(intentFilter);
        
        intentFilter = new IntentFilter("dorlaren.coachwcl.mobile.tds.backend.services.PUBLIC_SCHEDULE_LOAD_COMPLETE_INTENT");
        registerLocalReceiver(intentFilter);
        
        intentFilter = new IntentFilter("dorlaren.coachwcl.mobile.tds.backend.services.PUBLIC_SCHEDULE_LOAD_ERROR_INTENT");
        registerLocalReceiver(intentFilter);
        
        intentFilter = new IntentFilter("dorlaren.coachwcl.mobile.tds.backend.services.CLIENT_LOCATIONS_LOAD_COMPLETE_INTENT");
        registerLocalReceiver(intentFilter);
        
        intentFilter = new IntentFilter("dorlaren.coachwcl.mobile.tds.backend.services.CLIENT_LOCATIONS_LOAD_ERROR_INTENT");
        registerLocalReceiver(intentFilter);
        
        intentFilter = new IntentFilter("dorlaren.coachwcl.mobile.tds.backend.services.CONFIGURED_TRIP_STATUS_LOAD_COMPLETE_INTENT");
        registerLocalReceiver(intentFilter);
        
        intentFilter = new IntentFilter("dorlaren.coachwcl.mobile.tds.backend.services.CONFIGURED_TRIP_STATUS_LOAD_ERROR_INTENT");
        registerLocalReceiver(intentFilter);
        
        intentFilter = new IntentFilter("dorlaren.coachwcl.mobile.tds.backend.services.ITINERARY_UPDATE_INTENT");
        registerLocalReceiver(intentFilter);
        
        intentFilter = new IntentFilter("dorlaren.coachwcl.mobile.tds.backend.services.SERVICE_DATE_UPDATE_INTENT");
        registerLocalReceiver(intentFilter);

        intentFilter = new IntentFilter("dorlaren.coachwcl.mobile.tds.backend.services.SAVE_TRIP_COMPLETE_INTENT");
        registerLocalReceiver(intentFilter);

        intentFilter = new IntentFilter("dorlaren.coachwcl.mobile.tds.backend.services.SAVE_TRIP_ERROR_INTENT");
        registerLocalReceiver(intentFilter);

        intentFilter = new IntentFilter("dorlaren.coachwcl.mobile.tds.backend.services.SAVED_TRIPS_LOAD_COMPLETE_INTENT");
        registerLocalReceiver(intentFilter);

        intentFilter = new IntentFilter("dorlaren.coachwcl.mobile.tds.backend.services.DELETE_TRIP_COMPLETE_INTENT");
        registerLocalReceiver(intentFilter);

        intentFilter = new IntentFilter("dorlaren.coachwcl.mobile.tds.backend.services.DELETE_TRIP_ERROR_INTENT");
        registerLocalReceiver(intentFilter);

        intentFilter = new IntentFilter("dorlaren.coachwcl.mobile.tds.backend.services.DEPARTURE_STOP_OFFSET_SET_INTENT");
        registerLocalReceiver(intentFilter);

        intentFilter = new IntentFilter("dorlaren.coachwcl.mobile.tds.backend.services.DESTINATION_STOP_OFFSET_SET_INTENT");
        registerLocalReceiver(intentFilter);
	}

	/**
	 * RECEIVER_NOT_EXPORTED keeps these registrations from receiving broadcasts sent by other
	 * apps.
	 */
	private void registerLocalReceiver(IntentFilter intentFilter) {
		ContextCompat.registerReceiver(this, wheresMyBusBroadcastReceiver, intentFilter, ContextCompat.RECEIVER_NOT_EXPORTED);
	}

	private void startAndBindService() {
		Intent intent = new Intent(context, RemoteDataSyncService.class);
    	//Only start the service if it's not running so we can bind to it even if another activity
    	//starts the service
    	if(!RemoteDataSyncService.isRunning())
    		context.startService(intent);
    	// Binding happens whether or not this call started the service.
    	doBindService();
	}

	/**
	 * Does nothing when the trip picker is not attached; the picker receives the text through its
	 * arguments instead when it is next built.
	 */
	private void setServiceDateButtonText() {
		TripPickerFragment tripPickerFragment = getTripPickerFragment();
		
		if (tripPickerFragment != null) {
			tripPickerFragment.setDepartureDateButtonText(getTextForServiceDateButton());
		}		
	}

	/**
	 * Falls back to the prompt resource only when no service date is set.
	 */
	private String getTextForServiceDateButton() {
		String buttonText;

		if (serviceDate != null) {
			buttonText = serviceDate;
		}
		else {
			buttonText = getResources().getString(R.string.trip_picker_departure_date_prompt);
		}

		return buttonText;
	}

	private void setDepartureStopButtonText() {
		TripPickerFragment tripPickerFragment = getTripPickerFragment();
		
		if (tripPickerFragment != null) {
			tripPickerFragment.setDepartureStopButtonText(getTextForDepartureStopButton());
		}		
	}

	/**
	 * Also overwrites departureStopName, so afterwards the field holds either the selected stop
	 * name or the prompt text; a set offset requires departureStopNames to be loaded.
	 */
	private String getTextForDepartureStopButton() {
		departureStopName = getResources().getString(R.string.trip_picker_departure_prompt);
		if (departureStopOffset != -1) {
			departureStopName = departureStopNames[departureStopOffset];
		}

		return departureStopName;
	}

	private void setDestinationStopButtonText() {
		TripPickerFragment tripPickerFragment = getTripPickerFragment();
		
		if (tripPickerFragment != null) {
			tripPickerFragment.setDestinationStopButtonText(getTextForDestinationStopButton());
		}		
	}

	/**
	 * Same pattern as the departure stop: destinationStopName ends up holding the prompt or the
	 * selected name.
	 */
	private String getTextForDestinationStopButton() {
		destinationStopName = getResources().getString(R.string.trip_picker_destination_prompt);
		if (destinationStopOffset != -1) {
			destinationStopName = destinationStopNames[destinationStopOffset];
		}

		return destinationStopName;
	}

	private void setDepartureTimeButtonText() {
		TripPickerFragment tripPickerFragment = getTripPickerFragment();
		
		if (tripPickerFragment != null) {
			tripPickerFragment.setDepartureTimeButtonEnabled(getEnabledForDepartureTimeButton());
			tripPickerFragment.setDepartureTimeButtonText(getTextForDepartureTimeButton());
		}		
	}

	/**
	 * A set offset requires departureTimes to be loaded; unlike the stop getters, this leaves
	 * departureTimeName untouched.
	 */
	private String getTextForDepartureTimeButton() {
		String buttonText;
		if (departureTimeOffset != -1) {
			buttonText = departureTimes[departureTimeOffset];
		}
		else {
			buttonText = getResources().getString(R.string.trip_picker_departure_time_prompt);
		}

		return buttonText;
	}

	private void setScheduledButtonText() {
		TripPickerFragment tripPickerFragment = getTripPickerFragment();
		
		if (tripPickerFragment != null) {
			tripPickerFragment.setScheduleButtonEnabled(getEnabledForScheduleButton());
			tripPickerFragment.setScheduleButtonText(getTextForScheduleButton());
		}
	}

	private String getTextForScheduleButton() {
		String buttonText;
		if (scheduleOffset != -1) {
			buttonText = scheduleNames[scheduleOffset];
		}
		else {
			buttonText = getResources().getString(R.string.trip_picker_schedule_prompt);
		}

		return buttonText;
	}

	/**
	 * Worked cases: both stops set and no schedule (2, 5, -1) gives false; add a schedule (2, 5,
	 * 0) gives true; either stop missing gives true.
	 */
	private boolean getEnabledForScheduleButton() {
		return (departureStopOffset <= -1 || destinationStopOffset <= -1 || scheduleOffset > -1);
	}

	/**
	 * Mirrors the schedule rule: with both stops chosen, choosing a schedule disables the time
	 * button and enables the schedule button. For example, offsets (2, 5, -1) enable it, while (2,
	 * 5, 0) or (-1, 5, -1) disable it.
	 */
	private boolean getEnabledForDepartureTimeButton() {
		return (departureStopOffset > -1 && destinationStopOffset > -1 && scheduleOffset == -1);
	}

	private boolean getEnabledForDestinationStopButton() {
		return (true);
	}

	private void setGoButtonEnabled() {
		TripPickerFragment tripPickerFragment = getTripPickerFragment();
		
		if (tripPickerFragment != null) {
			tripPickerFragment.setGoButtonEnabled(getEnabledForGoButton());
		}
	}

	/**
	 * Go and Map both depend only on whether an itinerary has been received.
	 */
	private boolean getEnabledForGoButton() {
		return (itinerary != null);
	}
	
	private boolean getEnabledForMapButton() {
		return (itinerary != null);
	}

	/**
	 * The date is persisted only when date changes are allowed; otherwise the preferences keep no
	 * date and onCreate falls back to today on the next fresh start.
	 */
	private void serviceDateChanged(String newServiceDate) {
		serviceDate = newServiceDate;

		if(allowDateChange){
			SharedPreferences prefs = this.getSharedPreferences(
					getResources().getString(R.string.prefs_name), Context.MODE_PRIVATE);
			SharedPreferences.Editor prefsEditor = prefs.edit();
			
			prefsEditor.putString("serviceDate", serviceDate);
			prefsEditor.commit();
		}
		
		setServiceDateButtonText();
	}

	/**
	 * Called only once the service has confirmed an offset. It resolves the name from the current
	 * array ("" when unselected or no array), persists both and refreshes the button, which then
	 * puts the prompt text into departureStopName when the offset is -1.
	 */
	private void departureStopNameChanged(int newDepartureStopOffset) {
		departureStopOffset = newDepartureStopOffset;

		if (departureStopOffset != -1 && departureStopNames != null) {
			departureStopName = departureStopNames[departureStopOffset];
		}
		else {
			departureStopName = "";
		}

		SharedPreferences prefs = this.getSharedPreferences(
				getResources().getString(R.string.prefs_name), Context.MODE_PRIVATE);
		SharedPreferences.Editor prefsEditor = prefs.edit();

		prefsEditor.putInt("departureStopOffset", departureStopOffset);
		prefsEditor.putString("departureStopName", departureStopName);
		prefsEditor.commit();

		setDepartureStopButtonText();
		setGoButtonEnabled();		
	}

	/**
	 * Same steps as departureStopNameChanged for the destination side.
	 */
	private void destinationStopNameChanged(int newDestinationStopOffset) {
		destinationStopOffset = newDestinationStopOffset;

		if (destinationStopOffset != -1 && destinationStopNames != null) {
			destinationStopName = destinationStopNames[destinationStopOffset];
		}
		else {
			destinationStopName = "";
		}

		SharedPreferences prefs = this.getSharedPreferences(
				getResources().getString(R.string.prefs_name), Context.MODE_PRIVATE);
		SharedPreferences.Editor prefsEditor = prefs.edit();

		prefsEditor.putInt("destinationStopOffset", destinationStopOffset);
		prefsEditor.putString("destinationStopName", destinationStopName);
		prefsEditor.commit();

		setDestinationStopButtonText();
		setGoButtonEnabled();          
	}

	/**
	 * Offset changes always go through the service, which broadcasts the confirmed offset back;
	 * nothing is sent and no error is shown while unbound.
	 */
	private void sendOffset(int messageType, int offset, String name){
		if(mBoundService != null){ 
			Message msg = new Message();
			
			msg.what = messageType;
			msg.getData().putInt("incomingOffset", offset);
			msg.getData().putString("incomingName", name);
			
			try {
				mBoundService.send(msg);
	        } catch (RemoteException e) {
	            e.printStackTrace();
	        }
		}		
	}

	/**
	 * The field itself is not changed here; it changes when the SERVICE_DATE_UPDATE broadcast
	 * comes back.
	 */
	private void sendServiceDate(String newServiceDate){
		if(mBoundService != null){ 
			Message msg = new Message();
			
			msg.what = RemoteDataSyncService.SET_SERVICE_DATE;
			msg.getData().putString("serviceDate", newServiceDate);
			
			try {
				mBoundService.send(msg);
	        } catch (RemoteException e) {
	            e.printStackTrace();
	        }
		}		
	}
		
	/**
	 * Unlike the stop handlers, an offset of -1 or a missing array keeps the previous
	 * departureTimeName rather than clearing it.
	 */
	private void departureTimeChanged(int newDepartureTimeOffset) {
		departureTimeOffset = newDepartureTimeOffset;

		if (departureTimeOffset != -1 && departureTimes != null) {
			departureTimeName = departureTimes[departureTimeOffset];
		}

		SharedPreferences prefs = this.getSharedPreferences(
				getResources().getString(R.string.prefs_name), Context.MODE_PRIVATE);
		SharedPreferences.Editor prefsEditor = prefs.edit();

		prefsEditor.putInt("departureTimeOffset", departureTimeOffset);
		prefsEditor.putString("departureTimeName", departureTimeName);

		prefsEditor.commit();

		setDepartureTimeButtonText();
		setGoButtonEnabled();
	}
	
	/**
	 * Same as departureTimeChanged: a cleared offset keeps the earlier scheduleName, and the
	 * refresh also recomputes the schedule button's enabled state.
	 */
	private void scheduleChanged(int newScheduleOffset) {
		scheduleOffset = newScheduleOffset;

		if (scheduleOffset != -1 && scheduleNames != null) {
			scheduleName = scheduleNames[scheduleOffset];
		}

		SharedPreferences prefs = this.getSharedPreferences(
				getResources().getString(R.string.prefs_name), Context.MODE_PRIVATE);
		SharedPreferences.Editor prefsEditor = prefs.edit();

		prefsEditor.putInt("scheduleOffset", scheduleOffset);
		prefsEditor.putString("scheduleName", scheduleName);
		prefsEditor.commit();

		setScheduledButtonText();
		setGoButtonEnabled();
	}

	/**
	 * Builds a view without the button-state arguments; used at startup and right after a client
	 * is chosen, before the lists are known.
	 */
	private void initCurrentView(int view) {
		currentViewChanged(view, false, false);		
	}

	/**
	 * Builds a view with full arguments taken from the current fields; used for user-driven view
	 * changes.
	 */
	private void switchCurrentView(int view, boolean showLoadingIndicator) {
		currentViewChanged(view, true, showLoadingIndicator);		
	}

	/**
	 * Rebuilds only when the view actually changes, persists the choice and replaces whatever is
	 * in the main holder with a fresh fragment of the requested kind. An identifier other than the
	 * two views is stored but builds nothing.
	 */
	private void currentViewChanged(int view, boolean switching, boolean showLoadingIndicator) {
		boolean viewChanged = (currentView != view);

		if (viewChanged) {
			currentView = view;

			SharedPreferences prefs = this.getSharedPreferences(
					getResources().getString(R.string.prefs_name), Context.MODE_PRIVATE);
			SharedPreferences.Editor prefsEditor = prefs.edit();

			prefsEditor.putInt("currentView", currentView);
			prefsEditor.commit();

			switch (currentView) {
				case TRIP_PICKER_VIEW: {

					//Not going to allow the back button
					if(getActionBar() != null)
						getActionBar().setDisplayHomeAsUpEnabled(false);

					FragmentManager fm = getSupportFragmentManager();
					FragmentTransaction ft = fm.beginTransaction();
					TripPickerFragment tripPickerFragment = new TripPickerFragment();
					Bundle args = new Bundle();

					// The save text set here is always replaced just below, where it is chosen
					// from savedTripOffset for both the init and switch paths.
					if (switching) {
						args.putString("departureDateButtonText", getTextForServiceDateButton());
						args.putString("departureStopButtonText", getTextForDepartureStopButton());
						args.putString("destinationStopButtonText", getTextForDestinationStopButton());
						args.putString("departureTimeButtonText",getTextForDepartureTimeButton());
						args.putString("scheduleButtonText", getTextForScheduleButton());
						args.putBoolean("destinationStopButtonEnabled", getEnabledForDestinationStopButton());
						args.putBoolean("departureTimeButtonEnabled", getEnabledForDepartureTimeButton());
						args.putBoolean("scheduleButtonEnabled", getEnabledForScheduleButton());
						args.putBoolean("goButtonEnabled", getEnabledForGoButton());
						args.putString("saveButtonText", "Save Trip");
					}

					if(savedTripOffset == -1){
						args.putString("saveButtonText", "Save Trip");
					}
					else{
						args.putString("saveButtonText", "Delete Trip");
					}
                    args.putBoolean("showScheduleButton", isShowScheduleButton());
                    args.putBoolean("allowDateChange", isAllowDateChange());

					tripPickerFragment.setArguments(args);

					if (showLoadingIndicator) {
						ft.setCustomAnimations(R.animator.enter, 0);
					}

					ft.replace(R.id.fragmentHolder, tripPickerFragment,"TripPickerFragment");
					
					// This view can be rebuilt from a broadcast, as when the client list loads,
					// possibly after state has been saved; allowing state loss avoids the
					// IllegalStateException a plain commit would throw there.
					ft.commitAllowingStateLoss();
                    break;
				}
				case BUS_INFO_VIEW: {
					
					if(getActionBar() != null)
						getActionBar().setDisplayHomeAsUpEnabled(true);

					FragmentManager fm = getSupportFragmentManager();
					FragmentTransaction ft = fm.beginTransaction();
					BusInfoFragment busInfoFragment = new BusInfoFragment();

					// The bus info fragment gets arguments only when switching with an itinerary;
					// the init path leaves it without arguments until setItinerary is called.
					if (itinerary != null && switching) {
						Bundle args = new Bundle();

						args.putParcelable("itinerary", itinerary);
						args.putBoolean("mapButtonEnabled", getEnabledForMapButton());
						if(savedTripOffset == -1){
							args.putString("saveButtonText", "Save Trip");
						}
						else{
							args.putString("saveButtonText", "Delete Trip");
						}

						busInfoFragment.setArguments(args);
					}

					if (showLoadingIndicator) {
						ft.setCustomAnimations(R.animator.enter, 0);
					}

					ft.replace(R.id.fragmentHolder, busInfoFragment,"BusInfoFragment");

					ft.commit();

					// Trip status is fetched again only when the itinerary reports it needs an
					// update, so toggling views does not always trigger requests.
					if (itinerary != null && itinerary.needsConfiguredTripStatusUpdate())
						requestTripStatus();
	
					break;
				}
			}
		}
	}
	
	/**
	 * Looks the map up by tag first, so repeated resumes keep a single map fragment; a new one
	 * starts from the stored camera state.
	 */
	private void createBusMap(){
		
		BusMapFragment busMapFragment = (BusMapFragment)getSupportFragmentManager().findFragmentByTag("BusMapFragment");

		if(busMapFragment == null){
			FragmentManager fm = getSupportFragmentManager();
			FragmentTransaction ft = fm.beginTransaction();
			BusMapFragment newBusMapFragment = new BusMapFragment();
	
			Bundle args = new Bundle();

			args.putDouble("mapCenterLat", googleCenterLat);
			args.putDouble("mapCenterLon", googleCenterLon);
			args.putFloat("mapZoom", googleZoom);
			args.putFloat("mapTilt", googleTilt);
			args.putInt("mapType", googleMapType);

			newBusMapFragment.setArguments(args);

			ft.replace(R.id.mapfragmentHolder, newBusMapFragment,"BusMapFragment");

			ft.commit();
		}	
	}

	/**
	 * A null itinerary also resets the stored map center to 0,0 and persists it, so the next map
	 * created starts from there; both fragments, when attached, receive the same itinerary object.
	 */
	private void itineraryChanged(Itinerary itinerary) {
		this.itinerary = itinerary;
		if(itinerary == null){
			googleCenterLat = 0.0;
			googleCenterLon = 0.0;
			
			updateMapPreferences();
		}

		BusInfoFragment infoFragment = getBusInfoFragment();

		if (infoFragment != null) {
			infoFragment.setItinerary(itinerary);
		}
		
		BusMapFragment mapFragment = getBusMapFragment();

		if (mapFragment != null) {
			mapFragment.setItinerary(itinerary);
		}
		
		setGoButtonEnabled();
	}

	/**
	 * uniqueId is the leg index assigned in requestTripStatus: the status answering the third
	 * request carries 2 and lands on getLegs().get(2). The whole itinerary is then pushed to both
	 * fragments.
	 */
	private void configuredTripStatusChanged(ConfiguredTripStatus configuredTripStatus, int uniqueId) {
		
		if(itinerary != null)
			itinerary.getLegs().get(uniqueId).setConfiguredTripStatus(configuredTripStatus);

		BusInfoFragment infoFragment = getBusInfoFragment();

		if (infoFragment != null) {
			infoFragment.setItinerary(itinerary);
		}
		
		BusMapFragment mapFragment = getBusMapFragment();

		if (mapFragment != null) {
			mapFragment.setItinerary(itinerary);
		}
	}

	/**
	 * The picker's month is zero-based, as seeded by departureDateClicked; the formatted string is
	 * compared with serviceDate and sent only when different, and the field is updated later by
	 * the service's broadcast.
	 */
	@Override
	public void onDatePicked(int year, int month, int day){
		Calendar cal = Calendar.getInstance();
		
		cal.set(Calendar.YEAR, year);
		cal.set(Calendar.MONTH, month);
		cal.set(Calendar.DAY_OF_MONTH, day);

		SimpleDateFormat dateFormat = new SimpleDateFormat("MM/dd/yyyy");
		String newServiceDate = dateFormat.format(cal.getTime());

		if (!newServiceDate.equals(serviceDate)) {
			sendServiceDate(newServiceDate);
		}
	}
	
	/**
	 * Each call inflates another copy of the loading layout into the holder; hideLoadingIndicator
	 * removes every child at once.
	 */
	private void showLoadingIndicator() {
		ViewGroup holder = findViewById(R.id.loadingHolder);

		if (holder != null) {
			LayoutInflater inflater = (LayoutInflater)getSystemService(LAYOUT_INFLATER_SERVICE);
			inflater.inflate(R.layout.loading, holder, true);
		}		
	}

	private void hideLoadingIndicator() {
		ViewGroup holder = findViewById(R.id.loadingHolder);

		if (holder != null) {
			holder.removeAllViews();
		}		
	}
	
    private void doBindService() {
        // Establish a connection with the service.  We use an explicit
        // class name because we want a specific service implementation that
        // we know will be running in our own process (and thus won't be
        // supporting component replacement by other applications).
        bindService(new Intent(this, RemoteDataSyncService.class), mConnection, Context.BIND_AUTO_CREATE);
        // Set right after the bind call, so doUnbindService will unbind on destroy.
        mIsBound = true;
    }

	protected void requestClientListDownload() {
		/*
		 * If the client id hasn't been configured ask the service for the
		 * client locations of this company. Once a client is known its id and
		 * company location id are used to request the public schedule.
		 */
		Message msg = new Message();
		
		msg.what = RemoteDataSyncService.CLIENT_LOCATIONS_LOAD_REQUEST;
		Bundle bundle = msg.getData();
		
		bundle.putString("tdsUser", tdsUser);
		bundle.putLong("companyId", companyId);
		bundle.putString("applicationID", applicationID);
		
		try {
			// Sent without a null check, so this must only run once the service is connected.
			mBoundService.send(msg);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        
        // Cleared by the CLIENT_LOCATIONS complete or error broadcast.
        showLoadingIndicator();
	}

	/**
	 * Sends the current names and offsets with the date so the service can reapply the earlier
	 * selection to the new schedule; companyLocationId is unboxed and so must already be set.
	 */
	protected void requestPublicScheduleDownload() {
		Message msg = new Message();
		
		msg.what = RemoteDataSyncService.PUBLIC_SCHEDULE_LOAD_REQUEST;
		Bundle bundle = msg.getData();
		
		bundle.putString("tdsUser", tdsUser);
		bundle.putString("serviceDate", serviceDate);
		bundle.putLong("companyLocationId", companyLocationId);
		
		if(clientId != null)
			bundle.putLong("clientId", clientId);
		
		bundle.putString("departureStopName", departureStopName);
		bundle.putString("destinationStopName", destinationStopName);
		bundle.putString("departureTimeName", departureTimeName);
		bundle.putString("scheduleName", scheduleName);
		bundle.putInt("departureStopOffset", departureStopOffset);
		bundle.putInt("destinationStopOffset", destinationStopOffset);
		bundle.putInt("departureTimeOffset", departureTimeOffset);
		bundle.putInt("scheduleOffset", scheduleOffset);
		
		try {
			mBoundService.send(msg);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        
        // Cleared by the PUBLIC_SCHEDULE complete or error broadcast.
        showLoadingIndicator();
	}

	private void doUnbindService() {
		if (mIsBound) {
			if(mConnection != null){
				// Detach our existing connection.
				unbindService(mConnection);
				mIsBound = false;
			}
		}
	}

	/**
	 * clientId and companyLocationId are written only when a client is known, which is what the -1
	 * default checks in onCreate rely on; map state is saved as numbers under the same keys the
	 * preferences use as text.
	 */
	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);

		outState.putString("departureStopName", departureStopName);
		outState.putString("destinationStopName", destinationStopName);
		outState.putString("serviceDate", serviceDate);
		outState.putInt("destinationStopOffset", destinationStopOffset);
		outState.putInt("departureStopOffset", departureStopOffset);
		outState.putInt("departureTimeOffset", departureTimeOffset);
		outState.putString("departureTimeName", departureTimeName);
		outState.putInt("scheduleOffset", scheduleOffset);
		outState.putString("scheduleName", scheduleName);
		outState.putInt("itineraryOffset", itineraryOffset);
		outState.putInt("savedTripOffset", savedTripOffset);
		outState.putInt("currentView", currentView);

		if(clientId != null) {
			outState.putLong("clientId", clientId);
			outState.putLong("companyLocationId", companyLocationId);
		}

		outState.putParcelable("departureStop", departureStop);
		outState.putParcelable("destinationStop", destinationStop);
		outState.putInt(getResources().getString(R.string.prefs_google_map_type), googleMapType);
		outState.putDouble(getResources().getString(R.string.prefs_google_center_lat), googleCenterLat);
		outState.putDouble(getResources().getString(R.string.prefs_google_center_lon), googleCenterLon);
		outState.putFloat(getResources().getString(R.string.prefs_google_zoom_level), googleZoom);
		outState.putFloat(getResources().getString(R.string.prefs_google_tilt), googleTilt);
	}
	
	/**
	 * Dispatches on the action string; every branch runs on the main thread and may touch fields
	 * and fragments directly.
	 */
	private class WheresMyBusBroadcastReceiver extends BroadcastReceiver {
		@Override
	    public void onReceive(Context context, Intent intent) {
	    	// The three load errors share one path that hides the spinner and shows a dialog
	    	// chosen by error code.
	    	if (intent.getAction().equals("dorlaren.coachwcl.mobile.tds.backend.services.PUBLIC_SCHEDULE_LOAD_ERROR_INTENT") ||
	    			(intent.getAction().equals("dorlaren.coachwcl.mobile.tds.backend.services.CONFIGURED_TRIP_STATUS_LOAD_ERROR_INTENT")
	    			|| (intent.getAction().equals("dorlaren.coachwcl.mobile.tds.backend.services.CLIENT_LOCATIONS_LOAD_ERROR_INTENT")))) {

	    		hideLoadingIndicator();

	    		FragmentTransaction ft;
	    		
	    		// A missing error code is treated as a server connection failure; a code that
	    		// matches no case hides the spinner and shows nothing.
	    		switch (intent.getIntExtra("errorCode", ExceptionHandlingRemoteDataService.SERVER_CONNECTION_EXCEPTION)){
	    			case ExceptionHandlingRemoteDataService.SERVER_CONNECTION_EXCEPTION: // server connection failure
	        			ft = getSupportFragmentManager().beginTransaction();
	    				ServerConnectionFailureDialogFragment serverConnectionFailureDialogFragment = new ServerConnectionFailureDialogFragment();
	    				Bundle args = new Bundle();

	    				// The failing service's name is carried into the dialog so Try Again can
	    				// repeat the matching request.
	    				args.putString("remoteService", intent.getStringExtra("remoteService"));
	    				serverConnectionFailureDialogFragment.setArguments(args);
	    				serverConnectionFailureDialogFragment.show(ft, "serverConnectionFailureFragment");
	    				break;
	    			
	    			case ExceptionHandlingRemoteDataService.AUTHORIZATION_EXCEPTION: // authentication failure
	        			ft = getSupportFragmentManager().beginTransaction();
	    				AuthenticationFailureFragment authenticationFailureFragment = new AuthenticationFailureFragment();

	    				authenticationFailureFragment.show(ft, "authenticationFailureFragment");
	    				break;
	    			
	    			case ExceptionHandlingRemoteDataService.NO_NETWORK_EXCEPTION: // no network connection
	        			ft = getSupportFragmentManager().beginTransaction();
	    				NoNetworkConnectionFragment noNetworkConnectionFragment = new NoNetworkConnectionFragment();

	    				noNetworkConnectionFragment.show(ft, "noNetworkConnectionFragment");
	    				break;
		    			
	    			case ExceptionHandlingRemoteDataService.FATAL_EXCEPTION: // fatal error
	    				// Throwing from onReceive crashes the app instead of showing a dialog.
	    				throw new RuntimeException("FatalException encountered");
	    		}
	    	}
	    	else if (intent.getAction().equals("dorlaren.coachwcl.mobile.tds.backend.services.SERVICE_DATE_UPDATE_INTENT")) {
	    		departureStopNames = intent.getStringArrayExtra("departureStopNames");
	    		destinationStopNames = intent.getStringArrayExtra("destinationStopNames");
	    		departureTimes = intent.getStringArrayExtra("departureTimes");
	    		scheduleNames = intent.getStringArrayExtra("scheduleNames");
	    		
	    		serviceDateChanged(intent.getStringExtra("serviceDate"));
	    		
	    		departureStopNameChanged(intent.getIntExtra("departureStopOffset", departureStopOffset));
	    		destinationStopNameChanged(intent.getIntExtra("destinationStopOffset", destinationStopOffset));
	    		scheduleChanged(intent.getIntExtra("scheduleOffset", scheduleOffset));	
	    		departureTimeChanged(intent.getIntExtra("departureTimeOffset", departureTimeOffset));
	    		
	    		// Unlike the schedule load branch, the time button is refreshed here only when
	    		// times were sent.
	    		if(departureTimes != null){
		    		setDepartureTimeButtonText();
	    		}
	            setScheduledButtonText();
	            setServiceDateButtonText();
	    	}
	    	else if (intent.getAction().equals("dorlaren.coachwcl.mobile.tds.backend.services.PUBLIC_SCHEDULE_LOAD_COMPLETE_INTENT")) {
	    		hideLoadingIndicator();

	    		departureStopNames = intent.getStringArrayExtra("departureStopNames");
	    		destinationStopNames = intent.getStringArrayExtra("destinationStopNames");
	    		departureTimes = intent.getStringArrayExtra("departureTimes");
	    		scheduleNames = intent.getStringArrayExtra("scheduleNames");
	    		
	    		departureStopNameChanged(intent.getIntExtra("departureStopOffset", departureStopOffset));
	    		destinationStopNameChanged(intent.getIntExtra("destinationStopOffset", destinationStopOffset));
	    		scheduleChanged(intent.getIntExtra("scheduleOffset", scheduleOffset));
	    		departureTimeChanged(intent.getIntExtra("departureTimeOffset", departureTimeOffset));
	    		
	    		setDepartureTimeButtonText();
	            setScheduledButtonText();
	            setServiceDateButtonText();
	            
	    		//Ask for the list of saved trips if successful
	            Message msg = new Message();
	            msg.getData().putLong("clientId", clientId);
	            msg.what = RemoteDataSyncService.SAVED_TRIPS_LOAD_REQUEST;
	            
				try {
					mBoundService.send(msg);
				} catch (RemoteException e) {
					e.printStackTrace();
				}
	    	}
	    	else if (intent.getAction().equals("dorlaren.coachwcl.mobile.tds.backend.services.DEPARTURE_STOPS_UPDATE_INTENT")) {
	    		departureStopNames = intent.getStringArrayExtra("departureStopNames");
                departureStopNameChanged(intent.getIntExtra("departureStopOffset", departureStopOffset));
	    	}
	    	else if (intent.getAction().equals("dorlaren.coachwcl.mobile.tds.backend.services.DESTINATION_STOPS_UPDATE_INTENT")) {
	    		destinationStopNames = intent.getStringArrayExtra("destinationStopNames");
                destinationStopNameChanged(intent.getIntExtra("destinationStopOffset", destinationStopOffset));
	    	}
	    	else if (intent.getAction().equals("dorlaren.coachwcl.mobile.tds.backend.services.DEPARTURE_TIMES_UPDATE_INTENT")) {
	    		departureTimes = intent.getStringArrayExtra("departureTimes");
                departureTimeChanged(intent.getIntExtra("departureTimeOffset", departureTimeOffset));
	    	}
	    	else if (intent.getAction().equals("dorlaren.coachwcl.mobile.tds.backend.services.SCHEDULES_UPDATE_INTENT")) {
	    		scheduleNames = intent.getStringArrayExtra("scheduleNames");
                scheduleChanged(intent.getIntExtra("scheduleOffset", scheduleOffset));
	    	}
	    	else if (intent.getAction().equals("dorlaren.coachwcl.mobile.tds.backend.services.DEPARTURE_TIME_UPDATE_INTENT")) {
                departureTimeChanged(intent.getIntExtra("departureTimeOffset", departureTimeOffset));
	    	}
	    	else if (intent.getAction().equals("dorlaren.coachwcl.mobile.tds.backend.services.SCHEDULE_UPDATE_INTENT")) {
                scheduleChanged(intent.getIntExtra("scheduleOffset", scheduleOffset));
	    	}
	    	else if (intent.getAction().equals("dorlaren.coachwcl.mobile.tds.backend.services.ITINERARY_UPDATE_INTENT")) {
	    		itineraryChanged(intent.getParcelableExtra("itinerary"));

	    		if(itinerary != null){
					requestTripStatus();
				}
	    	}
	    	else if (intent.getAction().equals("dorlaren.coachwcl.mobile.tds.backend.services.CONFIGURED_TRIP_STATUS_LOAD_COMPLETE_INTENT")) {
	    		hideLoadingIndicator();
	    		configuredTripStatusChanged(intent.getParcelableExtra("configuredTripStatus"), intent.getIntExtra("uniqueId", 0));
	    		
	    	}
	    	else if (intent.getAction().equals("dorlaren.coachwcl.mobile.tds.backend.services.CLIENT_LOCATIONS_LOAD_COMPLETE_INTENT")) {
	    		hideLoadingIndicator();
	    		
	    		Parcelable[] clientLocationsParcelable = intent.getParcelableArrayExtra("clientLocations");
	    		clientLocations = new ClientLocation[clientLocationsParcelable.length];
	    		System.arraycopy(clientLocationsParcelable, 0, clientLocations, 0, clientLocationsParcelable.length);
	    		
	    		if(clientLocations.length == 1){
	    			clientId = clientLocations[0].getClientID();
	    			companyLocationId = clientLocations[0].getCompanyLocationId();
	    			// The view is initialised before the schedule request so the trip picker
	    			// exists when the schedule broadcast refreshes its buttons.
	    			initCurrentView(TRIP_PICKER_VIEW);
	    			
	    			//Now that we have a client id and a company location id it's time for a public schedule request
		    		requestPublicScheduleDownload();
	    		}
	    		else{
		    		showClientListDialog();
	    		}	            
	    	}
	    	else if (intent.getAction().equals("dorlaren.coachwcl.mobile.tds.backend.services.SAVE_TRIP_COMPLETE_INTENT")) {
	    		hideLoadingIndicator();

	    		Parcelable[] savedTripsParcelables = intent.getParcelableArrayExtra("savedTrips");
				userDefinedTrips = new UserDefinedTrip[0];

	    		if (savedTripsParcelables != null){
		    		userDefinedTrips = new UserDefinedTrip[savedTripsParcelables.length];
		    		System.arraycopy(savedTripsParcelables, 0, userDefinedTrips, 0, savedTripsParcelables.length);
	    		}

	            /*
	    		 * Setting the offset to the saved trip and
	    		 * changing the button text
	    		 */
	    		setSavedTripOffset(intent.getIntExtra("savedTripOffset", -1));

				SharedPreferences prefs = WheresMyBus.this.getSharedPreferences(
						getResources().getString(R.string.prefs_name), Context.MODE_PRIVATE);
				SharedPreferences.Editor prefsEditor = prefs.edit();

				prefsEditor.putInt("savedTripOffset", savedTripOffset);
				prefsEditor.commit();

	    		Toast.makeText(getApplicationContext(), "Trip Saved", Toast.LENGTH_SHORT).show();
	    	}
	    	else if (intent.getAction().equals("dorlaren.coachwcl.mobile.tds.backend.services.SAVE_TRIP_ERROR_INTENT")) {
	    		hideLoadingIndicator();
	    		
	    		Toast.makeText(getApplicationContext(), "Trip Save Failed", Toast.LENGTH_SHORT).show();
	    	}
	    	else if (intent.getAction().equals("dorlaren.coachwcl.mobile.tds.backend.services.SAVED_TRIPS_LOAD_COMPLETE_INTENT")) {
	    		Parcelable[] savedTripsParcelables = intent.getParcelableArrayExtra("savedTrips");
				userDefinedTrips = new UserDefinedTrip[0];

	    		if (savedTripsParcelables != null){
		    		userDefinedTrips = new UserDefinedTrip[savedTripsParcelables.length];
		    		System.arraycopy(savedTripsParcelables, 0, userDefinedTrips, 0, savedTripsParcelables.length);
	    		}
	    	}
	    	else if (intent.getAction().equals("dorlaren.coachwcl.mobile.tds.backend.services.DELETE_TRIP_COMPLETE_INTENT")) {
	    		hideLoadingIndicator();

	    		Parcelable[] savedTripsParcelables = intent.getParcelableArrayExtra("savedTrips");
				userDefinedTrips = new UserDefinedTrip[0];

	    		if (savedTripsParcelables != null){
		    		userDefinedTrips = new UserDefinedTrip[savedTripsParcelables.length];
		    		System.arraycopy(savedTripsParcelables, 0, userDefinedTrips, 0, savedTripsParcelables.length);
	    		}

	            /*
	    		 * Reset all the offsets and names, set the button text
	    		 * and set the savedTripOffset back to -1
	    		 */
	    		clearSavedTrip();
	    		sendOffset(RemoteDataSyncService.SET_DEPARTURE_STOP_OFFSET, -1, "");
	    		sendOffset(RemoteDataSyncService.SET_DESTINATION_STOP_OFFSET, -1, "");
	    		sendOffset(RemoteDataSyncService.SET_SCHEDULE_OFFSET, -1, "");	    		

	    		Toast.makeText(getApplicationContext(), "Trip Deleted", Toast.LENGTH_LONG).show();
	    	}
	    	else if (intent.getAction().equals("dorlaren.coachwcl.mobile.tds.backend.services.DEPARTURE_STOP_OFFSET_SET_INTENT")) {
	    		departureStop = intent.getParcelableExtra("departureStop");
	    	}
	    	else if (intent.getAction().equals("dorlaren.coachwcl.mobile.tds.backend.services.DESTINATION_STOP_OFFSET_SET_INTENT")) {
	    		destinationStop = intent.getParcelableExtra("destinationStop");
	    	}
	    }
	} 

	/**
	 * Shows a spinner, then repeats the failed request, which shows its own spinner too; an
	 * unrecognised service name leaves only the spinner.
	 */
	@Override
	public void onServerConnectionFailureTryAgainSelected(Bundle extraInfo) {
		LayoutInflater inflater = LayoutInflater.from(this);
		ViewGroup holder = findViewById(R.id.loadingHolder);
		
		inflater.inflate(R.layout.loading, holder, true);

		String remoteService = extraInfo.getString("remoteService");
		
		if (remoteService.equals("dorlaren.coachwcl.mobile.services.PublicScheduleRemoteDataService")) {
			requestPublicScheduleDownload();
		}
		else if (remoteService.equals("dorlaren.coachwcl.mobile.services.ConfiguredTripStatusRemoteDataService")){			
			requestTripStatus();
		}
		else if (remoteService.equals("dorlaren.coachwcl.mobile.services.ClientLocationsRemoteDataService")){
			requestClientListDownload();
		}
	}

	/**
	 * Both OK handlers leave the screen the same way: clear back to FinActivity and finish.
	 */
	@Override
	public void onAuthenticationFailureOKSelected() {
		hideLoadingIndicator();

		Intent intent = new Intent(this, FinActivity.class).setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		
		startActivity(intent);
		finish();
	}

	@Override
	public void onNoNetworkConnectionOKSelected() {
		hideLoadingIndicator();

		Intent intent = new Intent(this, FinActivity.class).setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		
		startActivity(intent);
		finish();
	}

	/**
	 * Only a failed public schedule ends the screen on Cancel; other failures just hide the
	 * spinner and keep the current state.
	 */
	@Override
	public void onServerConnectionFailureCancelSelected(String remoteService) {
		hideLoadingIndicator();

		if (remoteService.equals("dorlaren.coachwcl.mobile.services.PublicScheduleRemoteDataService")) {
			Intent intent = new Intent(this, FinActivity.class).setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			
			startActivity(intent);
			finish();			
		}
	}

	@Override
	public void onMessageDialogOKSelected() {
		// Nothing to do here
	}
	
	/**
	 * requestTripStatus adds its own spinner as well, so both copies stay until the next hide.
	 */
	@Override
	public void busInfoRefreshClicked() {
		showLoadingIndicator();
		requestTripStatus();
	}

	/**
	 * Sends one status request per leg, tagged with the leg's index as uniqueId so replies can be
	 * matched in configuredTripStatusChanged; itinerary must be non-null. Each request carries the
	 * leg's stop ids, a yyyy-MM-dd departure date and a 12-hour departure time.
	 */
	private void requestTripStatus() {
		// Get configured trip status for all legs
		showLoadingIndicator();

		int uniqueId = 0;

		for (Leg leg: itinerary.getLegs()) {
			Message msg = new Message();

			msg.what = RemoteDataSyncService.CONFIGURED_TRIP_STATUS_LOAD_REQUEST;
			msg.getData().putString("tdsUser", tdsUser);		
			msg.getData().putInt("uniqueId", uniqueId);
			msg.getData().putLong("departureStopExternalId", leg.getDepartureScheduledStopObjectid());
			msg.getData().putLong("destinationStopExternalId", leg.getDestinationScheduledStopObjectid());

			// The departure date argument is sent in the form "yyyy-MM-dd"
			SimpleDateFormat inputDateFormat = new SimpleDateFormat("MM/dd/yyyy");
			SimpleDateFormat outputDateFormat = new SimpleDateFormat("yyyy-MM-dd");
			Date theDate;
			String dateString = itinerary.getServiceDate();

			try {
				theDate = inputDateFormat.parse(dateString);
			}
			catch (ParseException e) {
				throw new RuntimeException(e);
			}

			// If we need to move to the next day, move the date forward for the departure date argument
			if (leg.getTripDepartureSeconds() > ScheduledService.SECONDS_PER_DAY) {
				Calendar cal = Calendar.getInstance();

				cal.setTime(theDate);
				cal.add(Calendar.DAY_OF_MONTH, 1);
				theDate = cal.getTime();

				dateString = inputDateFormat.format(theDate);
			}

			msg.getData().putString("departureDate", outputDateFormat.format(theDate));

			/*
			 *  The departure time is computed from noon of the (possibly shifted) date,
			 *  moved back twelve hours, plus the departure seconds of the stop.
			 */
			SimpleDateFormat timeOutputFormat = new SimpleDateFormat("hh:mm aa");
			String timeString = "";
			SimpleDateFormat dateTimeFormat = new SimpleDateFormat("MM/dd/yyyy HH:mm");
			Date startDateTime;
			String startDateTimeString = dateString + " 12:00";

			try {
				startDateTime = dateTimeFormat.parse(startDateTimeString);
			}
			catch (ParseException e) {
				// This error is not recoverable because it's an internal error
				throw new RuntimeException("Error parsing internal date string", e);
			}

			Calendar cal = Calendar.getInstance();
			cal.setTime(startDateTime);

			// Reference time: twelve hours before noon, to which the departure seconds are added
			cal.add(Calendar.HOUR_OF_DAY, -12);

			Calendar cal2 = Calendar.getInstance();
			cal2.setTime(cal.getTime());
			// Worked case: a departure stop at 27000 seconds is 7.5 hours after the reference
			// time, so on an ordinary day the sent time is "07:30 AM".
			cal2.add(Calendar.SECOND, leg.getDepartureStopDepartureSeconds());
			timeString = timeOutputFormat.format(cal2.getTime());

			msg.getData().putString("departureTime", timeString);

			try {
				mBoundService.send(msg);
			} catch (RemoteException e) {
				e.printStackTrace();
			}

			++uniqueId;
		}
	}

	/**
	 * Records which view was showing and resets currentView to -1, so the later switchCurrentView
	 * sees a change and rebuilds it. A placeholder fragment then replaces the holder and the map
	 * comes forward. If neither view was showing, swappedOutView keeps its old value.
	 */
	@Override
	public void showSwappedOutFragment() {
		FragmentManager fragmentManager = getSupportFragmentManager();
		Fragment shownFragment = fragmentManager.findFragmentById(R.id.fragmentHolder);
		
		if(shownFragment != null){
			if(shownFragment instanceof TripPickerFragment)
				swappedOutView = TRIP_PICKER_VIEW;
			else if(shownFragment instanceof BusInfoFragment)
				swappedOutView = BUS_INFO_VIEW;
			
			currentView = -1;
		}
		
		FragmentTransaction ft = fragmentManager.beginTransaction();
        ft.setCustomAnimations(0, R.animator.exit);
        ft.replace(R.id.fragmentHolder, new SwappedFragment(), "SwappedFragment");
		ft.commit();
		
		Fragment mapFragment = fragmentManager.findFragmentById(R.id.mapfragmentHolder);
		
		if(mapFragment != null && mapFragment instanceof BusMapFragment){
			//Bringing the bus map fragment to the foreground
			((BusMapFragment) mapFragment).setMapInBackground(false);
		}		
		
		invalidateOptionsMenu();
	}

	/*
	 * Swaps the previously shown fragment back in and puts the
	 * bus map fragment back in the background.
	 */
	@Override
	public void fragmentSwappedBackIn() {
		// With swappedOutView still -1 and currentView -1, currentViewChanged sees no change and
		// builds nothing.
		switchCurrentView(swappedOutView, true);

		Fragment mapFragment = getSupportFragmentManager().findFragmentById(R.id.mapfragmentHolder);
		
		if(mapFragment != null && mapFragment instanceof BusMapFragment){
			//Putting the bus map fragment back in the background
			((BusMapFragment) mapFragment).setMapInBackground(true);
		}
		
		invalidateOptionsMenu();
	}

	@Override
	public void busInfoBackClicked() {
		switchCurrentView(TRIP_PICKER_VIEW, false);
	}

	/**
	 * itemOffset indexes the same array that was passed as the dialog's items, so the arrays must
	 * not be replaced while a dialog is open.
	 */
	@Override
	public void onListSelected(String type, int itemOffset) {
		if (type.equals("departureStop")) {
			/*
			 * Don't call departureStopNameChanged here. It will be called when the
			 * offsetChanged intent is received from the intent service.
			 */
			sendOffset(RemoteDataSyncService.SET_DEPARTURE_STOP_OFFSET, itemOffset, departureStopNames[itemOffset]);
		}
		else if (type.equals("destinationStop")) {
			/*
			 * Don't call destinationStopNameChanged here. It will be called when the
			 * offsetChanged intent is received from the intent service.
			 */
			sendOffset(RemoteDataSyncService.SET_DESTINATION_STOP_OFFSET, itemOffset, destinationStopNames[itemOffset]);
		}
		else if (type.equals("schedule")) {
			/*
			 * Don't call scheduleChanged here. It will be called when the
			 * offsetChanged intent is received from the intent service.
			 */
			sendOffset(RemoteDataSyncService.SET_SCHEDULE_OFFSET, itemOffset, scheduleNames[itemOffset]);
		}
		else if (type.equals("departureTime")) {
			/*
			 * Don't call departureTimeChanged here. It will be called when the
			 * offsetChanged intent is received from the intent service.
			 */
			sendOffset(RemoteDataSyncService.SET_DEPARTURE_TIME_OFFSET, itemOffset, departureTimes[itemOffset]);
		}
		else if (type.equals("clientList")) {

			/*
			 * Once the client has been selected use it's id to find more information
			 * about that specific client
			 */
			clientId = clientLocations[itemOffset].getClientID();
			// Choosing a client follows the same path as the single-client case in the receiver:
			// initialise the picker, then fetch the schedule.
			companyLocationId = clientLocations[itemOffset].getCompanyLocationId();
			initCurrentView(TRIP_PICKER_VIEW);
			requestPublicScheduleDownload();			
		}
	}

	/**
	 * Cancelling the client list leaves the app, since no schedule can be loaded without a client;
	 * other lists simply close.
	 */
	@Override
	public void onListCanceled(String type) {
		if (type.equals("clientList")) {
			Intent intent = new Intent(this, FinActivity.class).setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			
			startActivity(intent);
			finish();			
		}
	}

	/**
	 * With no itinerary there is nothing to refresh, so the spinner is shown and immediately
	 * removed.
	 */
	@Override
	public void busMapRefreshClicked() {
		showLoadingIndicator();
		if (itinerary != null) {
			requestTripStatus();
		}
		else {
			hideLoadingIndicator();
		}
	}

	/**
	 * Passes the current array, which is empty rather than null before any load.
	 */
	@Override
	public void tripsClicked() {
		Bundle args = new Bundle();

		args.putParcelableArray("userDefinedTrips", userDefinedTrips);

		FragmentManager fm = getSupportFragmentManager();
		FragmentTransaction ft = fm.beginTransaction();
		SavedTripListDialogFragment tripListDialogFragment = new SavedTripListDialogFragment();
		
		tripListDialogFragment.setArguments(args);
		tripListDialogFragment.show(ft, "SavedTripListDialogFragment");			
	}

	/**
	 * Setting the offset to -1 can also switch from bus info back to the picker (see
	 * setSavedTripOffset) before the cleared value is persisted.
	 */
	private void clearSavedTrip(){
		setSavedTripOffset(-1);
		
		SharedPreferences prefs = this.getSharedPreferences(
				getResources().getString(R.string.prefs_name), Context.MODE_PRIVATE);
		SharedPreferences.Editor prefsEditor = prefs.edit();

		prefsEditor.putInt("savedTripOffset", savedTripOffset);
		prefsEditor.commit();
	}

	/**
	 * The departure time is not reset here; the service's replies to these sends clear the stop
	 * and schedule fields.
	 */
	@Override
	public void clearClicked() {

		/*
		 * Reset all the offsets and names, set the button text
		 * and set the savedTripOffset back to -1
		 */
		clearSavedTrip();
		sendOffset(RemoteDataSyncService.SET_DEPARTURE_STOP_OFFSET, -1, "");
		sendOffset(RemoteDataSyncService.SET_DESTINATION_STOP_OFFSET, -1, "");
		sendOffset(RemoteDataSyncService.SET_SCHEDULE_OFFSET, -1, "");
	}

	/**
	 * Resetting any single field clears the saved-trip marker, since the selection no longer
	 * matches the stored trip.
	 */
	@Override
	public void onListReset(String type) {
		if (type.equals("departureStop")) {
			sendOffset(RemoteDataSyncService.SET_DEPARTURE_STOP_OFFSET, -1, "");
			
			clearSavedTrip();
		}
		else if (type.equals("destinationStop")) {
			sendOffset(RemoteDataSyncService.SET_DESTINATION_STOP_OFFSET, -1, "");
			
			clearSavedTrip();
		}
		else if (type.equals("schedule")) {
			sendOffset(RemoteDataSyncService.SET_SCHEDULE_OFFSET, -1, "");
			
			clearSavedTrip();
		}
		else if (type.equals("departureTime")) {
			sendOffset(RemoteDataSyncService.SET_DEPARTURE_TIME_OFFSET, -1, "");
			
			clearSavedTrip();

		}
	}

	/**
	 * The center is stored as text because SharedPreferences has no double type; onCreate parses
	 * it back with Double.valueOf.
	 */
	private void updateMapPreferences(){
		SharedPreferences prefs = this.getSharedPreferences(
				getResources().getString(R.string.prefs_name), Context.MODE_PRIVATE);
		SharedPreferences.Editor prefsEditor = prefs.edit();

		prefsEditor.putInt(getResources().getString(R.string.prefs_google_map_type), googleMapType);
		prefsEditor.putString(getResources().getString(R.string.prefs_google_center_lat), Double.toString(googleCenterLat));
		prefsEditor.putString(getResources().getString(R.string.prefs_google_center_lon), Double.toString(googleCenterLon));
		prefsEditor.putFloat(getResources().getString(R.string.prefs_google_zoom_level), googleZoom);
		prefsEditor.putFloat(getResources().getString(R.string.prefs_google_tilt), googleTilt);
		prefsEditor.commit();
	}
	
	/**
	 * Called by the map fragment; the values are kept for the next map creation and the instance
	 * bundle, and persisted immediately.
	 */
	@Override
	public void busMapPaused(int mapType, Double centerLat, Double centerLon, Float zoomLevel, Float tilt) {
		googleMapType = mapType;
		googleCenterLat = centerLat;
		googleCenterLon = centerLon;
		googleZoom = zoomLevel;
		googleTilt = tilt;
		
		updateMapPreferences();
	}
	
	/**
	 * From bus info, Back returns to the trip picker instead of leaving the activity.
	 */
	@Override
    public void onBackPressed() {
		
		if(currentView == BUS_INFO_VIEW){
			switchCurrentView(TRIP_PICKER_VIEW, false);
		}
		else
			super.onBackPressed();							
	}

    public boolean isShowScheduleButton() {
        return showScheduleButton;
    }

    /**
     * Takes effect only when the trip picker is next built, since the flag is read into its
     * arguments there.
     */
    public void setShowScheduleButton(boolean showScheduleButton) {
        this.showScheduleButton = showScheduleButton;
    }

	/**
	 * The offset is persisted before the lookup; it indexes userDefinedTrips, so it must come from
	 * the list shown by tripsClicked. Only the stops and the time are sent, not a schedule.
	 */
	@Override
	public void onTripSelected(int tripOffset) {
		setSavedTripOffset(tripOffset);

		SharedPreferences prefs = this.getSharedPreferences(
				getResources().getString(R.string.prefs_name), Context.MODE_PRIVATE);
		SharedPreferences.Editor prefsEditor = prefs.edit();

		prefsEditor.putInt("savedTripOffset", savedTripOffset);
		prefsEditor.commit();

		UserDefinedTrip userDefinedTrip = userDefinedTrips[savedTripOffset];

		sendOffset(RemoteDataSyncService.SET_DEPARTURE_STOP_OFFSET, userDefinedTrip.getDepartureStopOffset(), userDefinedTrip.getDepartureStopName());
		sendOffset(RemoteDataSyncService.SET_DESTINATION_STOP_OFFSET, userDefinedTrip.getDestinationStopOffset(), userDefinedTrip.getDestinationStopName());
		sendOffset(RemoteDataSyncService.SET_DEPARTURE_TIME_OFFSET, userDefinedTrip.getDepartureTimeOffset(), userDefinedTrip.getDepartureTimeName());
	}

	@Override
	public void onTripListCanceled() {
		// Nothing to do here
	}

	/**
	 * Updates the save button on whichever view is attached, checking the picker first; clearing
	 * the offset while bus info is shown also returns to the picker.
	 */
	public void setSavedTripOffset(int newSavedTripOffset){
		savedTripOffset = newSavedTripOffset;

		TripPickerFragment tripPickerFragment = getTripPickerFragment();
		if(tripPickerFragment != null){
			if(savedTripOffset == -1)
				tripPickerFragment.setSaveButtonText("Save Trip");
			else{
				tripPickerFragment.setSaveButtonText("Delete Trip");
			}
		}
		else{
			BusInfoFragment busInfoFragment = getBusInfoFragment();
			if(busInfoFragment != null){
				if(savedTripOffset == -1){
					busInfoFragment.setSaveButtonText("Save Trip");

					switchCurrentView(TRIP_PICKER_VIEW, false);
				}
				else{
					busInfoFragment.setSaveButtonText("Delete Trip");
				}
			}
		}
	}

    public boolean isAllowDateChange() {
        return allowDateChange;
    }

    /**
     * Like the schedule flag, read only when the trip picker is next built.
     */
    public void setAllowDateChange(boolean allowDateChange) {
        this.allowDateChange = allowDateChange;
    }

	/**
	 * departureStop is filled by the DEPARTURE_STOP_OFFSET_SET broadcast or the bundle restore;
	 * until then the click does nothing. The message is the stop name, a blank line, then its
	 * directions or a fallback text.
	 */
	@Override
	public void departureStopInfoClicked() {
		if (departureStop != null) {
			FragmentManager fm = getSupportFragmentManager();
			FragmentTransaction ft = fm.beginTransaction();
			MessageDialogFragment messageDialogFragment = new MessageDialogFragment();
			Bundle args = new Bundle();
			String message = departureStop.getName() + "\n\nDirections: ";

			if (departureStop.getDirections() != null) {
				message += departureStop.getDirections();
			}
			else {
				message += "No directions available";
			}

			args.putString("message", message);
			args.putInt("titleResourceId", R.string.departure_stop_directions_title);
			messageDialogFragment.setArguments(args);
			messageDialogFragment.show(ft, "messageDialogFragment");
		}
	}

	/**
	 * Same as departureStopInfoClicked, using the destination stop and its own title.
	 */
	@Override
	public void destinationStopInfoClicked() {
		if (destinationStop != null) {
			FragmentManager fm = getSupportFragmentManager();
			FragmentTransaction ft = fm.beginTransaction();
			MessageDialogFragment messageDialogFragment = new MessageDialogFragment();
			Bundle args = new Bundle();
			String message = destinationStop.getName() + "\n\nDirections: ";

			if (destinationStop.getDirections() != null) {
				message += destinationStop.getDirections();
			}
			else {
				message += "No directions available";
			}

			args.putString("message", message);
			args.putInt("titleResourceId", R.string.destination_stop_directions_title);
			messageDialogFragment.setArguments(args);
			messageDialogFragment.show(ft, "messageDialogFragment");
		}
	}

	@Override
	public void websiteClicked() {
		// Opens the address in whichever app handles ACTION_VIEW.
		Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://www.buslines.example/"));
		startActivity(browserIntent);
	}
}
