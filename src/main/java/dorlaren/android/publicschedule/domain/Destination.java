package dorlaren.android.publicschedule.domain;

/**
 * A destination from a Stop in a trip, containing the number of stops from the original
 * destination, the destination stop, and the level of travel, which is the number
 * of changes from the starting stop.
 */
public class Destination {
	
	/**
	 * level counts changes from the starting stop, and numberOfStops counts stops from the
	 * original destination. Both default to 0.
	 */
	private int level;
	private int numberOfStops;
	private ScheduledTripStop destination;
	
	private Itinerary tripPath;

	public Itinerary getTripPath() {
		return tripPath;
	}

	public void setTripPath(Itinerary tripPath) {
		this.tripPath = tripPath;
	}

	public ScheduledTripStop getDestination() {
		return destination;
	}

	public void setDestination(ScheduledTripStop destination) {
		this.destination = destination;
	}

	public int getLevel() {
		return level;
	}

	public void setLevel(int level) {
		this.level = level;
	}

	public int getNumberOfStops() {
		return numberOfStops;
	}

	public void setNumberOfStops(int numberOfStops) {
		this.numberOfStops = numberOfStops;
	}
}
