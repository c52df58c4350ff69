/*
 * Represents one stop visit of a scheduled trip: arrival and departure times in seconds, stop
 * sequence, day increments, pickup and drop-off type codes and week-day bit masks. Each instance
 * can be linked to neighbours through two separate pairs of next and previous references. Callers
 * build both directions of each chain themselves, because each setter only assigns its own field.
 * compareTo orders visits by whichever times both sides have set above zero. toString renders the
 * stop name with a time formatted from the linked service's timezone and departure date and from
 * the stop's timezone.
 */
package dorlaren.android.publicschedule.domain;

public class ScheduledTripStop implements Comparable<ScheduledTripStop> {
	
	/**
	 * Pickup and drop-off codes reuse the values 0 to 3, so a code only has meaning together with
	 * the field it is stored in.
	 */
	public static int REGULARLY_SCHEDULED_PICKUP = 0;
	public static int REGULARLY_SCHEDULED_DROPOFF = 0;
	public static int NO_PICKUP_AVAILABLE = 1;
	public static int MUST_PHONE_AGENCY_TO_ARRANGE_PICKUP = 2;
	public static int MUST_COORDINATE_WITH_DRIVER_TO_ARRANGE_PICKUP = 3;
	public static int NO_DROPOFF_AVAILABLE = 1;
	public static int MUST_PHONE_AGENCY_TO_ARRANGE_DROPOFF = 2;
	public static int MUST_COORDINATE_WITH_DRIVER_TO_ARRANGE_DROPOFF = 3;
	
	private ScheduledTrip scheduledTrip;

	private Long objectid;
	
	private ScheduledStop scheduledStop;
	
	
	private Integer arrivalSeconds;
	
	private Integer departureSeconds;

	private Integer stopSequence;
	
	private Integer dropoffDayIncrement;
	
	private Integer pickupDayIncrement;
	
	// bit mask: bit n set means the stop is served on week day n
	private int pickupOnWeekDay;
	
	/**
	 * Uses the same bit layout as the pickup mask, and dropsOffOnWeekDay reads it.
	 */
	private int dropoffOnWeekDay;
	
	/**
	 * Both type fields start at code 0, the regularly scheduled value.
	 */
	private int pickupType=REGULARLY_SCHEDULED_PICKUP;
	
	private int dropoffType=REGULARLY_SCHEDULED_DROPOFF;
	
	
	/**
	 * The setters for these four links assign only this object's field and never update the
	 * neighbour's opposite link.
	 */
	private ScheduledTripStop nextScheduledTripStop;
	
	private ScheduledTripStop prevScheduledTripStop;
	
	private ScheduledTripStop nextScheduledStopStop;
	
	private ScheduledTripStop prevScheduledStopStop;

	/**
	 * toString reads the timezone and departure date from this service, so it must be set before
	 * the object is printed.
	 */
	private ScheduledService scheduledService;
	
	

	public ScheduledTrip getScheduledTrip() {
		return scheduledTrip;
	}

	public void setScheduledTrip(ScheduledTrip scheduledTrip) {
		this.scheduledTrip = scheduledTrip;
	}

	public Integer getArrivalSeconds() {
		return arrivalSeconds;
	}

	public void setArrivalSeconds(Integer arrivalSeconds) {
		this.arrivalSeconds = arrivalSeconds;
	}

	public Integer getDepartureSeconds() {
		return departureSeconds;
	}

	public void setDepartureSeconds(Integer departureSeconds) {
		this.departureSeconds = departureSeconds;
	}

	
	public ScheduledTripStop getNextScheduledTripStop() {
		return nextScheduledTripStop;
	}

	public void setNextScheduledTripStop(ScheduledTripStop nextScheduledTripStop) {
		this.nextScheduledTripStop = nextScheduledTripStop;
	}

	public ScheduledTripStop getPrevScheduledTripStop() {
		return prevScheduledTripStop;
	}

	public void setPrevScheduledTripStop(ScheduledTripStop prevScheduledTripStop) {
		this.prevScheduledTripStop = prevScheduledTripStop;
	}

	
	public int getPickupType() {
		return pickupType;
	}

	public void setPickupType(int pickupType) {
		this.pickupType = pickupType;
	}

	public int getDropoffType() {
		return dropoffType;
	}

	public void setDropoffType(int dropoffType) {
		this.dropoffType = dropoffType;
	}

	public ScheduledStop getScheduledStop() {
		return scheduledStop;
	}

	public void setScheduledStop(ScheduledStop scheduledStop) {
		this.scheduledStop = scheduledStop;
	}

	public ScheduledTripStop getNextScheduledStopStop() {
		return nextScheduledStopStop;
	}

	public void setNextScheduledStopStop(ScheduledTripStop nextScheduledStopStop) {
		this.nextScheduledStopStop = nextScheduledStopStop;
	}

	public ScheduledTripStop getPrevScheduledStopStop() {
		return prevScheduledStopStop;
	}

	public void setPrevScheduledStopStop(ScheduledTripStop prevScheduledStopStop) {
		this.prevScheduledStopStop = prevScheduledStopStop;
	}

	/**
	 * Tries four pairings in order: both departures above zero, then both arrivals above zero,
	 * then this arrival against the other's departure, and otherwise this departure against the
	 * other's arrival. Example: this has departure 0 and arrival 3600, and the other has departure
	 * 3700 and arrival 0. The first two checks fail, and the third compares 3600 with 3700 and
	 * returns -1. Times are unboxed, so each field a check reads must be non-null.
	 */
	public int compareTo(ScheduledTripStop another) {
		if(this.getDepartureSeconds()>0 && another.getDepartureSeconds()>0)
			return getDepartureSeconds().compareTo(another.getDepartureSeconds());
		else if(this.getArrivalSeconds()>0 && another.getArrivalSeconds()>0)
			return getArrivalSeconds().compareTo(another.getArrivalSeconds());
		else if(this.getArrivalSeconds()>0 && another.getDepartureSeconds()>0)
			return getArrivalSeconds().compareTo(another.getDepartureSeconds());
		else
			return  getDepartureSeconds().compareTo(another.getArrivalSeconds());
	}

	public Long getObjectid() {
		return objectid;
	}

	public void setObjectid(Long objectid) {
		this.objectid = objectid;
	}

	public Integer getStopSequence() {
		return stopSequence;
	}

	public void setStopSequence(Integer stopSequence) {
		this.stopSequence = stopSequence;
	}

	public Integer getDropoffDayIncrement() {
		return dropoffDayIncrement;
	}

	public void setDropoffDayIncrement(Integer dropoffDayIncrement) {
		this.dropoffDayIncrement = dropoffDayIncrement;
	}

	public Integer getPickupDayIncrement() {
		return pickupDayIncrement;
	}

	public void setPickupDayIncrement(Integer pickupDayIncrement) {
		this.pickupDayIncrement = pickupDayIncrement;
	}

	public int getPickupOnWeekDay() {
		return pickupOnWeekDay;
	}

	public void setPickupOnWeekDay(int pickupOnWeekDay) {
		this.pickupOnWeekDay = pickupOnWeekDay;
	}

	public int getDropoffOnWeekDay() {
		return dropoffOnWeekDay;
	}

	public void setDropoffOnWeekDay(int dropoffOnWeekDay) {
		this.dropoffOnWeekDay = dropoffOnWeekDay;
	}

	public String toString(){
		Integer secondsAtStop = getDepartureSeconds();
		// A null or zero departure falls back to the arrival time.
		if(secondsAtStop==null||secondsAtStop.equals(0)){
			secondsAtStop = getArrivalSeconds();
		}
		String time = Itinerary.formatTimeStringFromSeconds(scheduledService.getTimezone(), scheduledService.getDepartureDate(), getScheduledStop().getTimezone(), secondsAtStop, true);
		return getScheduledStop().getName()+" @ "+time;
	}

	public ScheduledService getScheduledService() {
		return scheduledService;
	}

	public void setScheduledService(ScheduledService scheduledService) {
		this.scheduledService = scheduledService;
	}

	/**
	 * Tests bit number weekday of the mask. For weekday 3 the bit is 2^3 = 8, and a mask of 10
	 * (binary 1010) gives 10 & 8 = 8, so the result is true.
	 */
	public boolean dropsOffOnWeekDay(int weekday) {
		int bitSet = (int) Math.pow(2, weekday);
		return (dropoffOnWeekDay & bitSet) == bitSet;
	}


	/**
	 * Runs the same test as dropsOffOnWeekDay, applied to the pickup mask.
	 */
	public boolean picksUpOnWeekDay(int weekday) {
		int bitSet = (int) Math.pow(2, weekday);
		return (pickupOnWeekDay & bitSet) == bitSet;
	}
	
	
}
