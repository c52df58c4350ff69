package dorlaren.android.publicschedule.domain.gtfs;

import java.util.ArrayList;
import java.util.List;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;

import dorlaren.android.publicschedule.domain.ScheduledStop;

/**
 * The public schedule of one company location, as the server sends it: the time zone its
 * seconds count in, its stops, its trips, the stop times that put the trips at the stops, and the
 * encoded paths between consecutive stops. ScheduledService builds its graph from it.
 */
@JsonIgnoreProperties(ignoreUnknown=true)
public class PublicSchedule {

	private String timezone;

	private List<ScheduledStop> stops = new ArrayList<ScheduledStop>();

	private List<Trip> trips = new ArrayList<Trip>();

	private List<StopTime> stopTimes = new ArrayList<StopTime>();

	private List<Path> paths = new ArrayList<Path>();

	public String getTimezone() {
		return timezone;
	}

	public void setTimezone(String timezone) {
		this.timezone = timezone;
	}

	public List<ScheduledStop> getStops() {
		return stops;
	}

	public void setStops(List<ScheduledStop> stops) {
		this.stops = stops;
	}

	public List<Trip> getTrips() {
		return trips;
	}

	public void setTrips(List<Trip> trips) {
		this.trips = trips;
	}

	public List<StopTime> getStopTimes() {
		return stopTimes;
	}

	public void setStopTimes(List<StopTime> stopTimes) {
		this.stopTimes = stopTimes;
	}

	public List<Path> getPaths() {
		return paths;
	}

	public void setPaths(List<Path> paths) {
		this.paths = paths;
	}
}
