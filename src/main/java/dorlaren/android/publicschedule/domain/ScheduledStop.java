/*
 * Models a transit stop: its names, address details, timezone, coordinates, directions, the names
 * of the routes serving it and the ScheduledTripStop entries made there. Two int bitmasks record
 * on which zero-indexed weekdays the stop has departures, or has arrivals that belong to
 * departures. The has, departs and arrives methods test these masks. Only the id, name, timezone,
 * coordinates and directions cross a Parcel; every other field comes back at its initial value.
 * Stops sort by name.
 */
package dorlaren.android.publicschedule.domain;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class ScheduledStop implements Comparable<ScheduledStop>, Parcelable {
    /**
     * Identifier that Leg copies as its departure or destination stop id.
     */
    private Long objectid;   
    private String name; // default name
    private String shortName; // a shorter name to display for this bus stop
    private String address; // stop address
    private String city; // stop city
    private String zipcode; //stop zipcode
    private String timezone;    
    
    private String directions; // directions to the bus stop
    
    private double lat;
    private double lon;
    
    // bit masks: bit n is set if the ScheduledStop occurs on zero-index day of week n
    private int departureOnWeekDay = 0;
    /**
     * Uses the same bit layout as departureOnWeekDay. It is read by hasAnyArrivals and
     * arrivesForDepartureOnWeekDay.
     */
    private int arrivalForDepartureOnWeekDay = 0;
    /**
     * Starts as an empty set rather than null.
     */
    private Set<String> scheduledRouteNames = new HashSet<String>();

	/**
	 * Order matters: getFirstScheduledTripStop takes index 0 and getLastScheduledTripStop takes
	 * the final index.
	 */
	private List<ScheduledTripStop> scheduledTripStops = new ArrayList<ScheduledTripStop>(); // the trip stops at this bus stop
    
    /**
     * Reads the six values in the order writeToParcel writes them. The bitmasks stay 0, the route
     * name set and trip stop list stay empty, and shortName, address, city and zipcode stay null.
     */
    public ScheduledStop(Parcel in) {
		this.objectid = in.readLong();
		this.name = in.readString();
		this.timezone = in.readString();     
		
		this.lat = in.readDouble();
		this.lon = in.readDouble();
		
		this.directions = in.readString();
	}
	
    public ScheduledStop() {    	    	    	
	}
    
	public static final Parcelable.Creator<ScheduledStop> CREATOR = new Parcelable.Creator<ScheduledStop>() {
		public ScheduledStop createFromParcel(Parcel in) {
			return new ScheduledStop(in);
		}

		public ScheduledStop[] newArray(int size) {
			return new ScheduledStop[size];
		}
	};

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dst, int flags) {
		// writeLong unboxes objectid, so it must be set before the stop is parceled.
		dst.writeLong(this.objectid);
		dst.writeString(this.name);
		dst.writeString(this.timezone);
		
		dst.writeDouble(this.lat);
		dst.writeDouble(this.lon);
		
		dst.writeString(this.directions);
	}
    
	public Long getObjectid() {
		return objectid;
	}

	public void setObjectid(Long objectid) {
		this.objectid = objectid;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}
	
	/**
	 * Returns null when the list is null or empty, rather than throwing.
	 */
	public ScheduledTripStop getFirstScheduledTripStop() {
		ScheduledTripStop scheduledTripStop = null;
    	
    	if(this.scheduledTripStops != null && this.scheduledTripStops.size() > 0)
    		scheduledTripStop = this.scheduledTripStops.get(0);
    	
    	return scheduledTripStop;
	}
	
	/**
	 * Follows the same null rule as getFirstScheduledTripStop, taking the element at size - 1.
	 */
	public ScheduledTripStop getLastScheduledTripStop() {
		ScheduledTripStop scheduledTripStop = null;
    	
    	if(this.scheduledTripStops != null && this.scheduledTripStops.size() > 0)
    		scheduledTripStop = this.scheduledTripStops.get(this.scheduledTripStops.size() - 1);
    	
    	return scheduledTripStop;
	}

	public List<ScheduledTripStop> getScheduledTripStops() {
		return scheduledTripStops;
	}

	public void setScheduledTripStops(List<ScheduledTripStop> scheduledTripStops) {
		this.scheduledTripStops = scheduledTripStops;
	}
	
	@Override
    public int compareTo(ScheduledStop another) {
        // Orders stops by String.compareTo on their names, which is case-sensitive. Both names
        // must be non-null.
        return this.name.compareTo(another.getName());
    }

	public int getDepartureOnWeekDay() {
		return departureOnWeekDay;
	}

	public void setDepartureOnWeekDay(int departureOnWeekDay) {
		this.departureOnWeekDay = departureOnWeekDay;
	}

	public int getArrivalForDepartureOnWeekDay() {
		return arrivalForDepartureOnWeekDay;
	}

	public void setArrivalForDepartureOnWeekDay(int arrivalForDepartureOnWeekDay) {
		this.arrivalForDepartureOnWeekDay = arrivalForDepartureOnWeekDay;
	}
	
	public String getTimezone() {
		return timezone;
	}

	public void setTimezone(String timezone) {
		this.timezone = timezone;
	}
	
	public Set<String> getScheduledRouteNames() {
		return scheduledRouteNames;
	}

	public void setScheduledRouteNames(Set<String> scheduledRouteNames) {
		this.scheduledRouteNames = scheduledRouteNames;
	}

	public double getLat() {
		return lat;
	}

	public void setLat(double lat) {
		this.lat = lat;
	}

	public double getLon() {
		return lon;
	}

	public void setLon(double lon) {
		this.lon = lon;
	}
	
	public boolean hasAnyArrivals() {
		// True when any weekday bit is set.
		return !(this.arrivalForDepartureOnWeekDay == 0);
	}
	
	public boolean hasAnyDepartures() {
		return !(this.departureOnWeekDay == 0);
	}
	
	public boolean departsOnWeekday(int weekday) {
		// Math.pow(2, weekday) cast to int equals 1 << weekday. For weekday 3 the mask is 8, and a
		// bitmask of 10 (binary 1010) gives 10 & 8 = 8, so the stop departs that day.
		int mask = (int) Math.pow(2, weekday);
		return ((this.departureOnWeekDay & mask) == mask);
	}
	
	public boolean arrivesForDepartureOnWeekDay(int weekday) {
		int mask = (int) Math.pow(2, weekday);
		// Same test as departsOnWeekday, run against the arrival bitmask.
		return ((this.arrivalForDepartureOnWeekDay & mask) == mask);
	}

	public String getShortName() {
		return shortName;
	}

	public void setShortName(String shortName) {
		this.shortName = shortName;
	}

	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public String getCity() {
		return city;
	}

	public void setCity(String city) {
		this.city = city;
	}

	public String getZipcode() {
		return zipcode;
	}

	public void setZipcode(String zipcode) {
		this.zipcode = zipcode;
	}

	public String getDirections() {
		return directions;
	}

	public void setDirections(String directions) {
		this.directions = directions;
	}
	
}
