/*
 * Runs remote data work for bound clients and reports every outcome as a broadcast intent. A
 * client binds, gets a Messenger from LocalBinder and sends Messages whose what field is one of
 * the request codes. IncomingHandler then either submits a loader task to the shared thread pool
 * (saved trips, save, delete, client locations, trip status, first schedule load) or changes the
 * selection held in the cached ScheduledService directly. Each loader reports back through the
 * matching listener callback, which packs the result or an error code into an intent with one of
 * the action strings. Only publicScheduleLoaded creates the cached ScheduledService, and the
 * selection messages read it, so a public schedule load has to finish before any of them arrive.
 */
package dorlaren.coachwcl.mobile.services;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.Messenger;
import android.os.Parcelable;

import java.util.concurrent.ScheduledThreadPoolExecutor;

import dorlaren.android.publicschedule.domain.ConfiguredTripStatus;
import dorlaren.android.publicschedule.domain.ScheduledService;
import dorlaren.android.publicschedule.domain.gtfs.PublicSchedule;
import dorlaren.coachwcl.mobile.domain.remote.ClientLocation;
import dorlaren.coachwcl.mobile.domain.remote.UserDefinedTrip;
import dorlaren.coachwcl.mobile.services.remote.ClientLocationsRemoteDataService;
import dorlaren.coachwcl.mobile.services.remote.ConfiguredTripStatusRemoteDataService;
import dorlaren.coachwcl.mobile.services.remote.DeleteTripService;
import dorlaren.coachwcl.mobile.services.remote.ExceptionHandlingRemoteDataService;
import dorlaren.coachwcl.mobile.services.remote.PublicScheduleRemoteDataService;
import dorlaren.coachwcl.mobile.services.remote.SaveTripService;
import dorlaren.coachwcl.mobile.services.remote.SavedTripsLoadService;

/**
 * Implements every loader listener itself, so each task submitted below calls back into this same
 * instance with either its result or its failure event.
 */
public class RemoteDataSyncService extends Service implements PublicScheduleRemoteDataService.PublicScheduleDataLoaderListener, ConfiguredTripStatusRemoteDataService.ConfiguredTripStatusDataLoaderListener, ClientLocationsRemoteDataService.ClientLocationsDataLoaderListener, SavedTripsLoadService.SavedTripsLoaderListener, SaveTripService.SaveTripListener, DeleteTripService.DeleteTripListener {
	/**
	 * Broadcast action strings that receivers filter on; each broadcast below carries its payload
	 * as named extras under the keys shown at its putExtra calls.
	 */
	public static final String CLIENT_LOCATIONS_LOAD_ERROR_INTENT = "dorlaren.coachwcl.mobile.tds.backend.services.CLIENT_LOCATIONS_LOAD_ERROR_INTENT";
	public static final String CLIENT_LOCATIONS_LOAD_COMPLETE_INTENT = "dorlaren.coachwcl.mobile.tds.backend.services.CLIENT_LOCATIONS_LOAD_COMPLETE_INTENT";
	public static final String CONFIGURED_TRIP_STATUS_LOAD_ERROR_INTENT = "dorlaren.coachwcl.mobile.tds.backend.services.CONFIGURED_TRIP_STATUS_LOAD_ERROR_INTENT";
	public static final String CONFIGURED_TRIP_STATUS_LOAD_COMPLETE_INTENT = "dorlaren.coachwcl.mobile.tds.backend.services.CONFIGURED_TRIP_STATUS_LOAD_COMPLETE_INTENT";
	public static final String PUBLIC_SCHEDULE_LOAD_ERROR_INTENT = "dorlaren.coachwcl.mobile.tds.backend.services.PUBLIC_SCHEDULE_LOAD_ERROR_INTENT";
	public static final String PUBLIC_SCHEDULE_LOAD_COMPLETE_INTENT = "dorlaren.coachwcl.mobile.tds.backend.services.PUBLIC_SCHEDULE_LOAD_COMPLETE_INTENT";
	public static final String SAVED_TRIPS_LOAD_ERROR_INTENT = "dorlaren.coachwcl.mobile.tds.backend.services.SAVED_TRIPS_LOAD_ERROR_INTENT";
	public static final String SAVED_TRIPS_LOAD_COMPLETE_INTENT = "dorlaren.coachwcl.mobile.tds.backend.services.SAVED_TRIPS_LOAD_COMPLETE_INTENT";
	public static final String SAVE_TRIP_ERROR_INTENT = "dorlaren.coachwcl.mobile.tds.backend.services.SAVE_TRIP_ERROR_INTENT";
	public static final String SAVE_TRIP_COMPLETE_INTENT = "dorlaren.coachwcl.mobile.tds.backend.services.SAVE_TRIP_COMPLETE_INTENT";
	public static final String DELETE_TRIP_ERROR_INTENT = "dorlaren.coachwcl.mobile.tds.backend.services.DELETE_TRIP_ERROR_INTENT";
	public static final String DELETE_TRIP_COMPLETE_INTENT = "dorlaren.coachwcl.mobile.tds.backend.services.DELETE_TRIP_COMPLETE_INTENT";
	public static final String DEPARTURE_STOPS_UPDATE_INTENT = "dorlaren.coachwcl.mobile.tds.backend.services.DEPARTURE_STOPS_UPDATE_INTENT";
	public static final String DESTINATION_STOPS_UPDATE_INTENT = "dorlaren.coachwcl.mobile.tds.backend.services.DESTINATION_STOPS_UPDATE_INTENT";
	public static final String DEPARTURE_STOP_OFFSET_SET_INTENT = "dorlaren.coachwcl.mobile.tds.backend.services.DEPARTURE_STOP_OFFSET_SET_INTENT";
	public static final String DESTINATION_STOP_OFFSET_SET_INTENT = "dorlaren.coachwcl.mobile.tds.backend.services.DESTINATION_STOP_OFFSET_SET_INTENT";
	public static final String DEPARTURE_TIMES_UPDATE_INTENT = "dorlaren.coachwcl.mobile.tds.backend.services.DEPARTURE_TIMES_UPDATE_INTENT";
	public static final String DEPARTURE_TIME_UPDATE_INTENT = "dorlaren.coachwcl.mobile.tds.backend.services.DEPARTURE_TIME_UPDATE_INTENT";
	public static final String SCHEDULE_UPDATE_INTENT = "dorlaren.coachwcl.mobile.tds.backend.services.SCHEDULE_UPDATE_INTENT";
	public static final String SCHEDULES_UPDATE_INTENT = "dorlaren.coachwcl.mobile.tds.backend.services.SCHEDULES_UPDATE_INTENT";
	public static final String ITINERARY_UPDATE_INTENT = "dorlaren.coachwcl.mobile.tds.backend.services.ITINERARY_UPDATE_INTENT";
	
	/**
	 * Action for the single combined broadcast that SET_SERVICE_DATE sends with every list and
	 * offset at once.
	 */
	public static final String SERVICE_DATE_UPDATE = "dorlaren.coachwcl.mobile.tds.backend.services.SERVICE_DATE_UPDATE_INTENT";
	
	/**
	 * Request codes matched against Message.what in IncomingHandler; the values only need to
	 * differ from one another.
	 */
	public static final int CONFIGURED_TRIP_STATUS_LOAD_REQUEST = 2;
	public static final int PUBLIC_SCHEDULE_LOAD_REQUEST = 1;
	public static final int SET_SERVICE_DATE = 3;
	public static final int SET_DEPARTURE_STOP_OFFSET = 4;
	public static final int SET_DESTINATION_STOP_OFFSET = 5;
	public static final int SET_DEPARTURE_TIME_OFFSET = 6;
	public static final int SET_SCHEDULE_OFFSET = 7;
	public static final int CLIENT_LOCATIONS_LOAD_REQUEST = 8;
	public static final int SAVED_TRIPS_LOAD_REQUEST = 9;
	public static final int SAVE_TRIP_REQUEST = 10;
	public static final int DELETE_TRIP_REQUEST = 11;
	public static final int AUTHORIZATION_EXCEPTION = 99;
	public static final int NETWORK_NOT_CONNECTED_EXCEPTION = 98;
	public static final int SERVER_NOT_RESPONDING_EXCEPTION = 96;
	public static final int FATAL_EXCEPTION = 97;
	
	/**
	 * Created through the no-argument Handler constructor while the service object is built, so it
	 * runs on that thread's looper, the service's main thread. Unknown codes fall through to the
	 * default Handler behaviour.
	 */
	class IncomingHandler extends Handler {
		@Override
		public void handleMessage(Message msg) {
			// Every request reads its parameters from the message's data bundle, with keys that
			// differ per request code.
			Bundle bundle = msg.getData();
			switch (msg.what) {
				case SAVED_TRIPS_LOAD_REQUEST:
					loadSavedTrips(bundle);
					break;
				case SAVE_TRIP_REQUEST:
					saveTrip(bundle);
					break;
				case DELETE_TRIP_REQUEST:
					deleteTrip(bundle);
					break;
				case CLIENT_LOCATIONS_LOAD_REQUEST:
					loadClientLocations(bundle);
					break;
				case CONFIGURED_TRIP_STATUS_LOAD_REQUEST:
					loadConfiguredTripStatus(bundle);
					break;
				case PUBLIC_SCHEDULE_LOAD_REQUEST:
					// The first request goes to the network; after that the cached schedule is
					// reused and only the selection carried in the bundle is reapplied.
					if (scheduledService == null) {
						loadPublicSchedule(bundle);
					} else {
						scheduledService.setDepartureDate(bundle.getString("serviceDate"));
						// Bundle values only fill offsets still at -1, so a selection already held
						// here wins over the one the client sends. Example: cached departure
						// offset 3 with bundle offset 5 keeps 3; cached -1 takes 5, or stays -1 if
						// the key is absent, since -1 is the getInt default. A name is only taken
						// together with its offset.
						if (scheduledService.getDepartureStopOffset() == -1) {
							scheduledService.setDepartureStopOffset(bundle.getInt("departureStopOffset", -1));
							scheduledService.setDepartureStopName(bundle.getString("departureStopName"));
						}
						if (scheduledService.getDestinationStopOffset() == -1) {
							scheduledService.setDestinationStopOffset(bundle.getInt("destinationStopOffset", -1));
							scheduledService.setDestinationStopName(bundle.getString("destinationStopName"));
						}
						if (scheduledService.getDepartureTimeOffset() == -1) {
							scheduledService.setDepartureTimeOffset(bundle.getInt("departureTimeOffset", -1));
							scheduledService.setDepartureTimeName(bundle.getString("departureTimeName"));
						}
						if (scheduledService.getScheduleOffset() == -1) {
							scheduledService.setScheduleOffset(bundle.getInt("scheduleOffset", -1));
							scheduledService.setScheduleName(bundle.getString("scheduleName"));
						}
						// Refresh runs once after all four offsets are settled; then the full
						// schedule and both selected stops are broadcast, as publicScheduleLoaded
						// does after a fresh load.
						scheduledService.refreshScheduledService();
						distributePublicSchedule();
						distributeDestinationStop();
						distributeDepartureStop();
					}
					
					break;
				case SET_SCHEDULE_OFFSET:
					// The name is stored even when the offset is unchanged, and a same-offset
					// message broadcasts nothing. getInt returns 0 when incomingOffset is missing.
					scheduledService.setScheduleName(bundle.getString("incomingName"));
					int incomingOffset = bundle.getInt("incomingOffset");
					
					// On a change, each stop list is reloaded with the opposite end's current
					// offset as argument, then trips are reloaded; every load is followed by its
					// broadcast so receivers get lists matching the new schedule.
					if (incomingOffset != scheduledService.getScheduleOffset()) {
						scheduledService.setScheduleOffset(incomingOffset);
						distributeSchedule();
						scheduledService.loadDestinationStops(scheduledService.getDepartureStopOffset());
						scheduledService.loadDepartureStops(scheduledService.getDestinationStopOffset());
						distributeDestinationStops();
						distributeDepartureStops();
						scheduledService.loadAvailableTrips();
						distributeDepartureTimes();
						distributeItinerary();
					}
					break;
				case SET_DEPARTURE_TIME_OFFSET:
					// A new departure time needs no reload, because the time offset only picks
					// which itinerary distributeItinerary sends. Unlike the other selection cases,
					// this one broadcasts even when the offset is unchanged.
					scheduledService.setDepartureTimeOffset(bundle.getInt("incomingOffset"));
					scheduledService.setDepartureTimeName(bundle.getString("incomingName"));
					distributeDepartureTime();
					distributeItinerary();
					break;
				case SET_DESTINATION_STOP_OFFSET:
					scheduledService.setDestinationStopName(bundle.getString("incomingName"));
					int incomingDestinationOffset = bundle.getInt("incomingOffset");
					
					// A changed destination reloads only the departure stop list, keyed by the new
					// destination offset; the destination list is rebroadcast as it is so
					// receivers get the new offset. Schedules are reloaded after the itinerary
					// broadcast, and the selected destination stop goes out last.
					if (incomingDestinationOffset != scheduledService.getDestinationStopOffset()) {
						scheduledService.setDestinationStopOffset(incomingDestinationOffset);
						scheduledService.loadDepartureStops(scheduledService.getDestinationStopOffset());
						distributeDepartureStops();
						distributeDestinationStops();
						scheduledService.loadAvailableTrips();
						distributeDepartureTimes();
						distributeItinerary();
						scheduledService.loadAvailableSchedules();
						distributeDestinationStop();
					}
					break;
				case SET_DEPARTURE_STOP_OFFSET:
					scheduledService.setDepartureStopName(bundle.getString("incomingName"));
					int incomingStopOffset = bundle.getInt("incomingOffset");
					
					// Mirror of the destination case: only the destination list is reloaded, with
					// the new departure offset, and the selected departure stop is broadcast last.
					if (incomingStopOffset != scheduledService.getDepartureStopOffset()) {
						scheduledService.setDepartureStopOffset(incomingStopOffset);
						scheduledService.loadDestinationStops(scheduledService.getDepartureStopOffset());
						distributeDestinationStops();
						distributeDepartureStops();
						scheduledService.loadAvailableTrips();
						distributeDepartureTimes();
						distributeItinerary();
						scheduledService.loadAvailableSchedules();
						distributeDepartureStop();
					}
					break;
				case SET_SERVICE_DATE:
					// A new date clears the time and schedule selections to -1 and reloads both
					// stop lists with -1 as argument, so no earlier stop offset is passed in;
					// trips and schedules are then reloaded.
					scheduledService.setDepartureDate(bundle.getString("serviceDate"));
					scheduledService.setDepartureTimeOffset(-1);
					scheduledService.setScheduleOffset(-1);
					scheduledService.loadDepartureStops(-1);
					scheduledService.loadDestinationStops(-1);
					scheduledService.loadAvailableTrips();
					scheduledService.loadAvailableSchedules();
					// All lists and offsets go out in one SERVICE_DATE_UPDATE intent rather than
					// the separate per-list broadcasts the other cases use, followed by the
					// itinerary.
					Intent intent = new Intent(SERVICE_DATE_UPDATE);
					intent.putExtra("departureStopNames", scheduledService.getDepartureStopNames());
					intent.putExtra("destinationStopNames", scheduledService.getDestinationStopNames());
					intent.putExtra("departureTimes", scheduledService.getDepartureTimes());
					intent.putExtra("scheduleNames", scheduledService.getScheduleNames());
					intent.putExtra("destinationStopOffset", scheduledService.getDestinationStopOffset());
					intent.putExtra("departureStopOffset", scheduledService.getDepartureStopOffset());
					intent.putExtra("departureTimeOffset", scheduledService.getDepartureTimeOffset());
					intent.putExtra("scheduleOffset", scheduledService.getScheduleOffset());
					intent.putExtra("serviceDate", scheduledService.getDepartureDate());
					sendBroadcast(intent);
					distributeItinerary();
					break;
				default:
					super.handleMessage(msg);
			}
		}
	}
	/**
	 * Static so isRunning answers without a service instance; it is true only between
	 * onStartCommand and onDestroy, so a service that is only bound reports false.
	 */
	private static boolean running = false;
	/**
	 * Pool for the remote loader tasks, created in onCreate and shut down in onDestroy.
	 */
	private ScheduledThreadPoolExecutor executor;
	/**
	 * All client requests land in this one IncomingHandler, so messages are handled one at a time
	 * in arrival order.
	 */
	final Messenger mMessenger = new Messenger(new IncomingHandler());

	private final IBinder mBinder = new LocalBinder();

	/**
	 * Handed back from onBind; a client reaches getMessenger by casting the IBinder, which works
	 * only inside the same process.
	 */
	public class LocalBinder extends Binder {
		public Messenger getMessenger() {
			return mMessenger;
		}
	}

	public static boolean isRunning() {
		return running;
	}

	public void onCreate() {
		// Ten core threads. A ScheduledThreadPoolExecutor keeps a fixed core size with an
		// unbounded queue, so extra tasks wait in the queue instead of starting new threads.
		executor = new ScheduledThreadPoolExecutor(10);
		executor.setMaximumPoolSize(10);
	}

	public void onDestroy() {
		// shutdown lets already queued tasks finish and only stops new submissions.
		executor.shutdown();
		running = false;
	}

	public int onStartCommand(Intent intent, int flags, int startId) {
		// START_STICKY asks the system to restart the service after it is killed; the intent is
		// never read, so a restart with a null intent changes nothing here.
		running = true;
		return Service.START_STICKY;
	}

	public IBinder onBind(Intent intent) {
		return mBinder;
	}
	/**
	 * Holds the loaded schedule plus the current stop, time and schedule selection shared by the
	 * handler and the callbacks; null until the first publicScheduleLoaded.
	 */
	ScheduledService scheduledService = null;
	
	/**
	 * Each distribute method broadcasts one list or offset read straight from scheduledService, so
	 * each needs it to be non-null.
	 */
	private void distributeDepartureStops() {
		Intent intent = new Intent(DEPARTURE_STOPS_UPDATE_INTENT);
		intent.putExtra("departureStopNames", scheduledService.getDepartureStopNames());
		intent.putExtra("departureStopOffset", scheduledService.getDepartureStopOffset());
		sendBroadcast(intent);
	}
	
	private void distributeDestinationStops() {
		Intent intent = new Intent(DESTINATION_STOPS_UPDATE_INTENT);
		intent.putExtra("destinationStopNames", scheduledService.getDestinationStopNames());
		intent.putExtra("destinationStopOffset", scheduledService.getDestinationStopOffset());
		sendBroadcast(intent);
	}
	
	
	private void distributeDepartureTimes() {
		Intent intent = new Intent(DEPARTURE_TIMES_UPDATE_INTENT);
		intent.putExtra("departureTimes", scheduledService.getDepartureTimes());
		intent.putExtra("departureTimeOffset", scheduledService.getDepartureTimeOffset());
		sendBroadcast(intent);
	}
	
	private void distributeDepartureTime() {
		Intent intent = new Intent(DEPARTURE_TIME_UPDATE_INTENT);
		intent.putExtra("departureTimeOffset", scheduledService.getDepartureTimeOffset());
		sendBroadcast(intent);
	}
	
	private void distributeSchedule() {
		Intent intent = new Intent(SCHEDULE_UPDATE_INTENT);
		intent.putExtra("scheduleOffset", scheduledService.getScheduleOffset());
		sendBroadcast(intent);
	}
	
	/**
	 * The extra is left out when no stop is selected, so receivers find no destinationStop key at
	 * all rather than a null value.
	 */
	private void distributeDestinationStop() {
		Intent intent = new Intent(DESTINATION_STOP_OFFSET_SET_INTENT);		
		if (scheduledService.getDestinationStop() != null) {
			intent.putExtra("destinationStop", scheduledService.getDestinationStop());
		}
		sendBroadcast(intent);
	}
	
	private void distributeDepartureStop() {
		Intent intent = new Intent(DEPARTURE_STOP_OFFSET_SET_INTENT);		
		if (scheduledService.getDepartureStop() != null) {
			intent.putExtra("departureStop", scheduledService.getDepartureStop());
		}
		sendBroadcast(intent);
	}
	
	/**
	 * If there is exactly one itinerary it is sent whatever the time offset. Otherwise
	 * departureTimeOffset indexes the array when 0 <= offset < length, and anything else,
	 * including null itineraries, sends null. Example: three itineraries with time offset 2 sends
	 * itineraries[2]; offset 3 or -1 sends null.
	 */
	private void distributeItinerary() {
		// This check does not return, so with no schedule selected an empty itinerary is sent
		// first and the chain below still sends its own choice, giving two broadcasts in that
		// order.
		if (scheduledService.getItineraries() != null && scheduledService.getScheduleOffset() == -1) {
			// No schedule selected, send the empty itinerary
			Intent intent = new Intent(ITINERARY_UPDATE_INTENT);		
			intent.putExtra("itinerary", (Parcelable) null);
			sendBroadcast(intent);
		}
		if (scheduledService.getItineraries() != null && scheduledService.getItineraries().length == 1) {
			// Only one itinerary, send it
			Intent intent = new Intent(ITINERARY_UPDATE_INTENT);		
			intent.putExtra("itinerary", scheduledService.getItineraries()[0]);
		 	sendBroadcast(intent);
		} else if (scheduledService.getItineraries() != null && scheduledService.getDepartureTimeOffset() > -1 && scheduledService.getDepartureTimeOffset() < scheduledService.getItineraries().length) {
			// Several itineraries and the departure time offset is set, send the selected one
			Intent intent = new Intent(ITINERARY_UPDATE_INTENT);		
			intent.putExtra("itinerary", scheduledService.getItineraries()[scheduledService.getDepartureTimeOffset()]);
		 	sendBroadcast(intent);
		} else {
			// No matching itinerary, send the empty itinerary
			Intent intent = new Intent(ITINERARY_UPDATE_INTENT);		
			intent.putExtra("itinerary", (Parcelable) null);
			sendBroadcast(intent);		
		}
	}

	/**
	 * Loader tasks get the application context, this service as listener and the request bundle as
	 * it arrived.
	 */
	private void loadSavedTrips(Bundle bundle) {	
		executor.submit(new SavedTripsLoadService(getApplicationContext(), this, bundle));
	}
	
	@Override
	public void savedTripsLoaded(UserDefinedTrip[] userDefinedTrips) {
		Intent intent = new Intent(SAVED_TRIPS_LOAD_COMPLETE_INTENT);
		// Save and delete use the same savedTrips key, so receivers read the trip list the same
		// way for all three results.
		intent.putExtra("savedTrips", userDefinedTrips);
		sendBroadcast(intent);
	}
	
	@Override
	public void savedTripsLoadFailed(SavedTripsLoadService savedTripsDataLoadFailedEvent) {
		// Saved trip, save and delete failures always report FATAL_EXCEPTION; the event object is
		// not inspected.
		Intent intent = new Intent(SAVED_TRIPS_LOAD_ERROR_INTENT);
		intent.putExtra("errorCode", ExceptionHandlingRemoteDataService.FATAL_EXCEPTION);
		intent.putExtra("remoteService", "dorlaren.coachwcl.mobile.services.SaveTripsLoadService");
		sendBroadcast(intent);
	}
	
	private void saveTrip(Bundle bundle) {	
		executor.submit(new SaveTripService(getApplicationContext(), this, bundle));
	}
	
	@Override
	public void tripSaved(UserDefinedTrip[] userDefinedTrips, int savedTripOffset) {
		Intent intent = new Intent(SAVE_TRIP_COMPLETE_INTENT);
		intent.putExtra("savedTrips", userDefinedTrips);
		// savedTripOffset travels with the updated list and is forwarded unchanged from the save
		// task.
		intent.putExtra("savedTripOffset", savedTripOffset);
		sendBroadcast(intent);
	}
	
	@Override
	public void tripSaveFailed(SaveTripService saveTripFailedEvent) {
		Intent intent = new Intent(SAVE_TRIP_ERROR_INTENT);
		intent.putExtra("errorCode", ExceptionHandlingRemoteDataService.FATAL_EXCEPTION);
		intent.putExtra("remoteService", "dorlaren.coachwcl.mobile.services.SaveTripsLoadService");
		sendBroadcast(intent);
	}
	
	private void deleteTrip(Bundle bundle) {	
		executor.submit(new DeleteTripService(getApplicationContext(), this, bundle));
	}
	
	@Override
	public void tripDeleted(UserDefinedTrip[] userDefinedTrips) {
		Intent intent = new Intent(DELETE_TRIP_COMPLETE_INTENT);
		intent.putExtra("savedTrips", userDefinedTrips);
		sendBroadcast(intent);
	}
	
	@Override
	public void tripDeleteFailed(DeleteTripService deleteTripFailedEvent) {
		Intent intent = new Intent(DELETE_TRIP_ERROR_INTENT);
		intent.putExtra("errorCode", ExceptionHandlingRemoteDataService.FATAL_EXCEPTION);
		intent.putExtra("remoteService", "dorlaren.coachwcl.mobile.services.SaveTripsLoadService");
		sendBroadcast(intent);
	}
	

	private void loadClientLocations(Bundle bundle) {	
		executor.submit(new ClientLocationsRemoteDataService(getApplicationContext(), this, bundle));
	}
	
	@Override
	public void clientLocationsLoaded(
			ClientLocation[] clientLocations) {
		
		Intent intent = new Intent(CLIENT_LOCATIONS_LOAD_COMPLETE_INTENT);
		intent.putExtra("clientLocations", clientLocations);
		sendBroadcast(intent);
	}

	@Override
	public void clientLocationsLoadFailed(
			ClientLocationsRemoteDataService clientLocationsDataLoadFailedEvent) {
		Intent intent = new Intent(CLIENT_LOCATIONS_LOAD_ERROR_INTENT);
		// The error code comes from the first flag that matches: authorization, then no network,
		// then fatal, otherwise server connection. An event with both authorization and network
		// flags therefore reports authorization.
		if (clientLocationsDataLoadFailedEvent.hasAuthorizationException()) {
			intent.putExtra("errorCode", ExceptionHandlingRemoteDataService.AUTHORIZATION_EXCEPTION);
		} else if (clientLocationsDataLoadFailedEvent.hasNetworkNotConnectedException()) {
			intent.putExtra("errorCode", ExceptionHandlingRemoteDataService.NO_NETWORK_EXCEPTION);
		} else if (clientLocationsDataLoadFailedEvent.hasFatalException()) {
			intent.putExtra("errorCode", ExceptionHandlingRemoteDataService.FATAL_EXCEPTION);
		} else {
			intent.putExtra("errorCode", ExceptionHandlingRemoteDataService.SERVER_CONNECTION_EXCEPTION);
		}
		intent.putExtra("remoteService", "dorlaren.coachwcl.mobile.services.ClientLocationsRemoteDataService");
		sendBroadcast(intent);
	}

	private void loadPublicSchedule(Bundle bundle) {	
		executor.submit(new PublicScheduleRemoteDataService(getApplicationContext(), this, bundle));
	}
	
	private void distributePublicSchedule() {
		// Schedules are reloaded first, then every list and offset goes out in one
		// PUBLIC_SCHEDULE_LOAD_COMPLETE intent, followed by the itinerary. Any Throwable is
		// printed and swallowed, so a failure stops the remaining broadcasts and sends no error
		// intent.
		try {
			scheduledService.loadAvailableSchedules();
			Intent intent = new Intent(PUBLIC_SCHEDULE_LOAD_COMPLETE_INTENT);
			intent.putExtra("departureStopNames", scheduledService.getDepartureStopNames());	
			intent.putExtra("destinationStopNames", scheduledService.getDestinationStopNames());	
			intent.putExtra("destinationStopOffset", scheduledService.getDestinationStopOffset());
			intent.putExtra("departureStopOffset", scheduledService.getDepartureStopOffset());
			intent.putExtra("departureTimes", scheduledService.getDepartureTimes());
			intent.putExtra("departureTimeOffset", scheduledService.getDepartureTimeOffset());
			intent.putExtra("scheduleNames", scheduledService.getScheduleNames());
			intent.putExtra("scheduleOffset", scheduledService.getScheduleOffset());
			sendBroadcast(intent);
			distributeItinerary();
		} catch (Throwable t) {
			t.printStackTrace(System.out);
			System.out.println("Help");
		}
	}
	
	@Override
	public void publicScheduleLoaded(PublicSchedule publicSchedule, Bundle bundle) {
		try {
			// Each successful load replaces the cached schedule with a fresh ScheduledService and
			// discards earlier selections. Offsets still -1 after loadFromPublicSchedule are
			// filled from the bundle passed to this callback, with the same rules as the cached
			// case in the handler.
			scheduledService = new ScheduledService();
			scheduledService.loadFromPublicSchedule(publicSchedule);
			scheduledService.setDepartureDate(bundle.getString("serviceDate"));
			if (scheduledService.getDepartureStopOffset() == -1) {
				scheduledService.setDepartureStopOffset(bundle.getInt("departureStopOffset", -1));
				scheduledService.setDepartureStopName(bundle.getString("departureStopName"));
			}
			if (scheduledService.getDestinationStopOffset() == -1) {
				scheduledService.setDestinationStopOffset(bundle.getInt("destinationStopOffset", -1));
				scheduledService.setDestinationStopName(bundle.getString("destinationStopName"));
			}
			if (scheduledService.getDepartureTimeOffset() == -1) {
				scheduledService.setDepartureTimeOffset(bundle.getInt("departureTimeOffset", -1));
				scheduledService.setDepartureTimeName(bundle.getString("departureTimeName"));
			}
			if (scheduledService.getScheduleOffset() == -1) {
				scheduledService.setScheduleOffset(bundle.getInt("scheduleOffset", -1));
				scheduledService.setScheduleName(bundle.getString("scheduleName"));
			}
			// Refresh follows the offset setup for the same reason as in the handler; the two stop
			// broadcasts go out in the opposite order there.
			scheduledService.refreshScheduledService();
			distributePublicSchedule();
			distributeDepartureStop();
			distributeDestinationStop();
		} catch (Throwable t) {
			t.printStackTrace(System.out);
			System.out.println("Help");
		}
	}

	@Override
	public void publicScheduleLoadFailed(
			PublicScheduleRemoteDataService publicScheduleDataLoadFailedEvent) {
		Intent intent = new Intent(PUBLIC_SCHEDULE_LOAD_ERROR_INTENT);
		// Same order of checks as the client locations failure: authorization, no network, fatal,
		// otherwise server connection.
		if (publicScheduleDataLoadFailedEvent.hasAuthorizationException()) {
			intent.putExtra("errorCode", ExceptionHandlingRemoteDataService.AUTHORIZATION_EXCEPTION);
		} else if (publicScheduleDataLoadFailedEvent.hasNetworkNotConnectedException()) {
			intent.putExtra("errorCode", ExceptionHandlingRemoteDataService.NO_NETWORK_EXCEPTION);
		} else if (publicScheduleDataLoadFailedEvent.hasFatalException()) {
			intent.putExtra("errorCode", ExceptionHandlingRemoteDataService.FATAL_EXCEPTION);
		} else {
			intent.putExtra("errorCode", ExceptionHandlingRemoteDataService.SERVER_CONNECTION_EXCEPTION);
		}
		intent.putExtra("remoteService", "dorlaren.coachwcl.mobile.services.PublicScheduleRemoteDataService");
		sendBroadcast(intent);
	}

	private void loadConfiguredTripStatus(Bundle bundle) {	
		executor.submit(new ConfiguredTripStatusRemoteDataService(getApplicationContext(), this, bundle));
	}
	
	@Override
	public void configuredTripStatusLoaded(ConfiguredTripStatus configuredTripStatus, int uniqueId) {
		// uniqueId from the loader is forwarded unchanged alongside the status.
		Intent intent = new Intent(CONFIGURED_TRIP_STATUS_LOAD_COMPLETE_INTENT);
		intent.putExtra("configuredTripStatus", configuredTripStatus);	
		intent.putExtra("uniqueId", uniqueId);
		sendBroadcast(intent);
	}

	@Override
	public void configuredTripStatusLoadFailed(
			ConfiguredTripStatusRemoteDataService configuredTripStatusDataLoadFailedEvent) {
		Intent intent = new Intent(CONFIGURED_TRIP_STATUS_LOAD_ERROR_INTENT);
		// Same order of checks as the other remote failures, with the service name added so
		// receivers can tell which loader failed.
		if (configuredTripStatusDataLoadFailedEvent.hasAuthorizationException()) {
			intent.putExtra("errorCode", ExceptionHandlingRemoteDataService.AUTHORIZATION_EXCEPTION);
		} else if (configuredTripStatusDataLoadFailedEvent.hasNetworkNotConnectedException()) {
			intent.putExtra("errorCode", ExceptionHandlingRemoteDataService.NO_NETWORK_EXCEPTION);
		} else if (configuredTripStatusDataLoadFailedEvent.hasFatalException()) {
			intent.putExtra("errorCode", ExceptionHandlingRemoteDataService.FATAL_EXCEPTION);
		} else {
			intent.putExtra("errorCode", ExceptionHandlingRemoteDataService.SERVER_CONNECTION_EXCEPTION);
		}
		intent.putExtra("remoteService", "dorlaren.coachwcl.mobile.services.ConfiguredTripStatusRemoteDataService");
		sendBroadcast(intent);
	}

}
