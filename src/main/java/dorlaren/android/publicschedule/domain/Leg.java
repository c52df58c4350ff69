/*
 * Holds one ride within a journey: the boarding and alighting stops with their names, timezones,
 * coordinates and ids, their times as seconds from midnight, the route name and colour, the path
 * geometry to draw and an optional trip status. The two methods taking a ScheduledTripStop fill
 * each end of the leg from schedule data. The leg then moves between Android components as a
 * Parcelable. The Parcel constructor reads the fields in exactly the sequence writeToParcel writes
 * them, so the two must always change together.
 */
package dorlaren.android.publicschedule.domain;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

import dorlaren.android.publicschedule.domain.gtfs.Path;

public class Leg implements Parcelable {
	private String routeName; // the route of the trip we are taking
	/**
	 * Objectid of the ScheduledTripStop we board at. departureStopId below holds the objectid of
	 * that trip stop's ScheduledStop instead.
	 */
	private Long departureScheduledStopObjectid;
	/**
	 * Objectid of the ScheduledTripStop we get off at, paired with destinationStopId in the same
	 * way as the departure side.
	 */
	private Long destinationScheduledStopObjectid;
	
	private String departureStopName; // the stop we start at
	private int departureStopDepartureSeconds; // seconds from midnight that we depart the first stop in the leg
	private int departureStopArrivalSeconds; // seconds from midnight that we *arrive* at the first stop in the leg
	private String destinationStopName; // the stop we end at
	private int destinationStopDepartureSeconds; // seconds from midnight that we *depart* the last stop in the leg
	private int destinationStopArrivalSeconds; // seconds from midnight that we *arrive* at the last stop in the leg
	
	private String departureStopTimezone; // the timezone of the first stop in the leg
	private String destinationStopTimezone; // the timezone of the last stop in the leg
	
	private double departureLatitude;
	private double departureLongitude;
	private double destinationLatitude;
	private double destinationLongitude;	
	
	private Long departureStopId;
	private Long destinationStopId;
	
	private List<Path> paths; // the detailed paths to draw between stops at the map
	private List<StartStop> startStops; // the start and end stops for the paths in paths

	private ConfiguredTripStatus configuredTripStatus; // any delays for this leg of the trip (may be null)
	// the seconds since midnight that the TRIP for this leg departs (not the time that we depart).
	private Integer tripDepartureSeconds; 
	
	/**
	 * Trip colour as a string. Only setDepartureInfoFromScheduledTripStop copies it from the
	 * ScheduledTrip.
	 */
	private String color;
	
	/**
	 * Rebuilds a leg from a Parcel, reading values in the same sequence that writeToParcel wrote
	 * them. If a field is added or moved in one method, the other must match, or every later value
	 * is read into the wrong field.
	 */
	public Leg(Parcel in) {		
		this.routeName = in.readString();
		// readInt and readLong return primitives that are boxed into the Integer and Long fields,
		// so a restored leg never has these set to null.
		this.tripDepartureSeconds = in.readInt();
		this.departureScheduledStopObjectid = in.readLong();
		this.departureStopName = in.readString();
		this.departureStopTimezone = in.readString();
		this.departureLatitude = in.readDouble();
		this.departureLongitude = in.readDouble();
		this.departureStopDepartureSeconds = in.readInt();
		this.departureStopArrivalSeconds = in.readInt();		
		this.destinationScheduledStopObjectid = in.readLong();
		this.destinationStopName = in.readString();
		this.destinationStopTimezone = in.readString();
		this.destinationLatitude = in.readDouble();
		this.destinationLongitude = in.readDouble();
		this.destinationStopDepartureSeconds = in.readInt();
		this.destinationStopArrivalSeconds = in.readInt();
		
		// readList appends into the list it is given, so fresh empty lists are created first.
		this.paths = new ArrayList<Path>();
		this.startStops = new ArrayList<StartStop>();
		
		in.readList(this.paths, Path.class.getClassLoader());
		in.readList(this.startStops, StartStop.class.getClassLoader());
		
		// readParcelable returns null when null was written, so the status stays optional across
		// the parcel.
		this.configuredTripStatus = in.readParcelable(ConfiguredTripStatus.class.getClassLoader());
		
		this.departureStopId = in.readLong();
		this.destinationStopId = in.readLong();
		
		this.color = in.readString();
	}
	
	/**
	 * Leaves every object field null and every number zero until the setters or the two
	 * ScheduledTripStop methods fill them in.
	 */
	public Leg() {
		
	}

	/**
	 * The Android framework uses this to rebuild Leg objects and arrays from parcels.
	 */
	public static final Parcelable.Creator<Leg> CREATOR = new Parcelable.Creator<Leg>() {
		public Leg createFromParcel(Parcel in) {
			return new Leg(in);
		}

		public Leg[] newArray(int size) {
			return new Leg[size];
		}
	};

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dst, int flags) {
		dst.writeString(this.routeName);
		// writeInt here and the writeLong calls below unbox tripDepartureSeconds and the four Long
		// ids, so each must be set before the leg is parceled.
		dst.writeInt(this.tripDepartureSeconds);
		
		dst.writeLong(this.departureScheduledStopObjectid);
		dst.writeString(this.departureStopName);
		dst.writeString(this.departureStopTimezone);
		dst.writeDouble(this.departureLatitude);
		dst.writeDouble(this.departureLongitude);
		dst.writeInt(this.departureStopDepartureSeconds);
		dst.writeInt(this.departureStopArrivalSeconds);		
		dst.writeLong(this.destinationScheduledStopObjectid);
		dst.writeString(this.destinationStopName);
		dst.writeString(this.destinationStopTimezone);
		dst.writeDouble(this.destinationLatitude);
		dst.writeDouble(this.destinationLongitude);
		dst.writeInt(this.destinationStopDepartureSeconds);
		dst.writeInt(this.destinationStopArrivalSeconds);
		
		dst.writeList(this.paths);		
		dst.writeList(this.startStops);
		
		// flags are passed on unchanged to the status's own writeToParcel.
		dst.writeParcelable(this.configuredTripStatus, flags);
		
		dst.writeLong(this.departureStopId);
		dst.writeLong(this.destinationStopId);
		
		// Written last, so the constructor reads it last.
		dst.writeString(this.color);
	}

	/*
	 * Getters / Setters
	 */
	
	public String getRouteName() {
		return routeName;
	}

	public void setRouteName(String routeName) {
		this.routeName = routeName;
	}

	public String getDepartureStopName() {
		return departureStopName;
	}

	public void setDepartureStopName(String departureStopName) {
		this.departureStopName = departureStopName;
	}

	public int getDepartureStopDepartureSeconds() {
		return departureStopDepartureSeconds;
	}

	public void setDepartureStopDepartureSeconds(int departureStopDepartureSeconds) {
		this.departureStopDepartureSeconds = departureStopDepartureSeconds;
	}

	public int getDepartureStopArrivalSeconds() {
		return departureStopArrivalSeconds;
	}

	public void setDepartureStopArrivalSeconds(int departureStopArrivalSeconds) {
		this.departureStopArrivalSeconds = departureStopArrivalSeconds;
	}

	public String getDestinationStopName() {
		return destinationStopName;
	}

	public void setDestinationStopName(String destinationStopName) {
		this.destinationStopName = destinationStopName;
	}

	public int getDestinationStopDepartureSeconds() {
		return destinationStopDepartureSeconds;
	}

	public void setDestinationStopDepartureSeconds(int destinationStopDepartureSeconds) {
		this.destinationStopDepartureSeconds = destinationStopDepartureSeconds;
	}

	public int getDestinationStopArrivalSeconds() {
		return destinationStopArrivalSeconds;
	}

	public void setDestinationStopArrivalSeconds(int destinationStopArrivalSeconds) {
		this.destinationStopArrivalSeconds = destinationStopArrivalSeconds;
	}

	/**
	 * Copies the boarding stop's details and the trip's route name and colour into this leg.
	 * dayOffset, in seconds, is added straight onto the stop's seconds; for example 30600 plus 0
	 * stays 30600.
	 */
	public void setDepartureInfoFromScheduledTripStop(ScheduledTripStop scheduledTripStop, int dayOffset) {
		this.departureScheduledStopObjectid = scheduledTripStop.getObjectid();
		this.departureStopName = scheduledTripStop.getScheduledStop().getName();
		this.departureStopTimezone =  scheduledTripStop.getScheduledStop().getTimezone();
		// The offset shifts both times by the same amount: a stop departing at 30600 with an
		// offset of 86400 becomes 117000.
		this.departureStopDepartureSeconds = scheduledTripStop.getDepartureSeconds() + dayOffset;
		this.departureStopArrivalSeconds = scheduledTripStop.getArrivalSeconds() + dayOffset;
		this.departureLatitude = scheduledTripStop.getScheduledStop().getLat();
		this.departureLongitude = scheduledTripStop.getScheduledStop().getLon();
		
		// The stop id comes from the ScheduledStop, while the objectid set above comes from the
		// trip stop itself.
		this.departureStopId = scheduledTripStop.getScheduledStop().getObjectid();
		
		// Route name and colour are set only here, so a leg whose departure side was never filled
		// keeps them null.
		this.routeName = scheduledTripStop.getScheduledTrip().getRouteName();
		this.color = scheduledTripStop.getScheduledTrip().getColor();
	}

	/**
	 * Copies the alighting stop's details, applying the same dayOffset as the departure side; it
	 * does not touch route name or colour.
	 */
	public void setDestinationInfoFromScheduledTripStop(ScheduledTripStop scheduledTripStop, int dayOffset) {
		this.destinationScheduledStopObjectid = scheduledTripStop.getObjectid();
		this.destinationStopName = scheduledTripStop.getScheduledStop().getName();
		this.destinationStopTimezone = scheduledTripStop.getScheduledStop().getTimezone();
		this.destinationStopDepartureSeconds = scheduledTripStop.getDepartureSeconds() + dayOffset;
		this.destinationStopArrivalSeconds = scheduledTripStop.getArrivalSeconds() + dayOffset;
		this.destinationLatitude = scheduledTripStop.getScheduledStop().getLat();
		this.destinationLongitude = scheduledTripStop.getScheduledStop().getLon();
		
		// Stop id taken from the ScheduledStop, as on the departure side.
		this.destinationStopId = scheduledTripStop.getScheduledStop().getObjectid();
	}

	public Long getDepartureScheduledStopObjectid() {
		return departureScheduledStopObjectid;
	}

	public void setDepartureScheduledStopObjectid(Long departureScheduledStopObjectid) {
		this.departureScheduledStopObjectid = departureScheduledStopObjectid;
	}

	public Long getDestinationScheduledStopObjectid() {
		return destinationScheduledStopObjectid;
	}

	public void setDestinationScheduledStopObjectid(Long destinationScheduledStopObjectid) {
		this.destinationScheduledStopObjectid = destinationScheduledStopObjectid;
	}

	public String getDepartureStopTimezone() {
		return departureStopTimezone;
	}

	public void setDepartureStopTimezone(String departureStopTimezone) {
		this.departureStopTimezone = departureStopTimezone;
	}

	public String getDestinationStopTimezone() {
		return destinationStopTimezone;
	}

	public void setDestinationStopTimezone(String destinationStopTimezone) {
		this.destinationStopTimezone = destinationStopTimezone;
	}

	public ConfiguredTripStatus getConfiguredTripStatus() {
		return configuredTripStatus;
	}

	public void setConfiguredTripStatus(ConfiguredTripStatus configuredTripStatus) {
		this.configuredTripStatus = configuredTripStatus;
	}

	/**
	 * Can return null on a leg built with the no-arg constructor until setTripDepartureSeconds is
	 * called.
	 */
	public Integer getTripDepartureSeconds() {
		return tripDepartureSeconds;
	}

	public void setTripDepartureSeconds(Integer tripDepartureSeconds) {
		this.tripDepartureSeconds = tripDepartureSeconds;
	}

	public double getDepartureLatitude() {
		return departureLatitude;
	}

	public void setDepartureLatitude(double departureLatitude) {
		this.departureLatitude = departureLatitude;
	}

	public double getDepartureLongitude() {
		return departureLongitude;
	}

	public void setDepartureLongitude(double departureLongitude) {
		this.departureLongitude = departureLongitude;
	}

	public double getDestinationLatitude() {
		return destinationLatitude;
	}

	public void setDestinationLatitude(double destinationLatitude) {
		this.destinationLatitude = destinationLatitude;
	}

	public double getDestinationLongitude() {
		return destinationLongitude;
	}

	public void setDestinationLongitude(double destinationLongitude) {
		this.destinationLongitude = destinationLongitude;
	}

	public Long getDepartureStopId() {
		return departureStopId;
	}

	public void setDepartureStopId(Long departureStopId) {
		this.departureStopId = departureStopId;
	}

	public Long getDestinationStopId() {
		return destinationStopId;
	}

	public void setDestinationStopId(Long destinationStopId) {
		this.destinationStopId = destinationStopId;
	}

	/**
	 * Returns the held list itself, so any change a caller makes shows up in this leg and in what
	 * it later parcels.
	 */
	public List<Path> getPaths() {
		return paths;
	}

	public void setPaths(List<Path> paths) {
		this.paths = paths;
	}

	public List<StartStop> getStartStops() {
		return startStops;
	}

	public void setStartStops(List<StartStop> startStops) {
		this.startStops = startStops;
	}

	public String getColor() {
		return color;
	}

	public void setColor(String color) {
		this.color = color;
	}

	
}
