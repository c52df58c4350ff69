package dorlaren.android.publicschedule.domain;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

import dorlaren.android.publicschedule.domain.gtfs.Path;
import dorlaren.android.publicschedule.domain.gtfs.PublicSchedule;
import dorlaren.android.publicschedule.domain.gtfs.StopTime;
import dorlaren.android.publicschedule.domain.gtfs.Trip;

/**
 * The public schedule as a graph of stops, trips and trip stops, and the trip picker's lists for
 * one departure date: departure stops, destination stops, departure times (one per itinerary) and
 * schedules (trip names), each with the offset of its selection. Weekdays are zero-indexed from
 * Sunday and stand for bit n of the weekday masks. Times are seconds from the service day's
 * midnight; a time past 86400 falls on the next day.
 *
 * A selection is held as an offset and a name. When its list is rebuilt, the offset follows the
 * name, and becomes -1 when the name is no longer in the list.
 */
public class ScheduledService {

	public static final int SECONDS_PER_DAY = 24 * 60 * 60;

	private String timezone;
	private String departureDate;
	private int weekday;

	private List<ScheduledStop> scheduledStops = new ArrayList<ScheduledStop>();
	private List<ScheduledTrip> scheduledTrips = new ArrayList<ScheduledTrip>();

	private List<ScheduledStop> departureStops = new ArrayList<ScheduledStop>();
	private List<ScheduledStop> destinationStops = new ArrayList<ScheduledStop>();
	/**
	 * Null until both stops are chosen.
	 */
	private Itinerary[] itineraries;
	private String[] departureTimes = new String[0];
	private String[] scheduleNames = new String[0];

	private int departureStopOffset = -1;
	private String departureStopName;
	private int destinationStopOffset = -1;
	private String destinationStopName;
	private int departureTimeOffset = -1;
	private String departureTimeName;
	private int scheduleOffset = -1;
	private String scheduleName;

	/**
	 * Builds the graph: each trip's stops linked in sequence, each stop's trip stops linked in time
	 * order, and the weekday masks of both. The first stop of a trip sets nobody down and the last
	 * picks nobody up.
	 */
	public void loadFromPublicSchedule(PublicSchedule publicSchedule) {
		timezone = publicSchedule.getTimezone();

		Map<Long, ScheduledStop> stopsById = new HashMap<Long, ScheduledStop>();
		for (ScheduledStop stop : publicSchedule.getStops()) {
			if (stop.getTimezone() == null)
				stop.setTimezone(timezone);
			stopsById.put(stop.getObjectid(), stop);
			scheduledStops.add(stop);
		}

		Map<Long, List<StopTime>> stopTimesByTrip = new HashMap<Long, List<StopTime>>();
		for (StopTime stopTime : publicSchedule.getStopTimes()) {
			if (!stopTimesByTrip.containsKey(stopTime.getTripId()))
				stopTimesByTrip.put(stopTime.getTripId(), new ArrayList<StopTime>());
			stopTimesByTrip.get(stopTime.getTripId()).add(stopTime);
		}

		for (Trip trip : publicSchedule.getTrips()) {
			List<StopTime> stopTimes = stopTimesByTrip.get(trip.getObjectid());
			if (stopTimes == null)
				continue;
			Collections.sort(stopTimes, new Comparator<StopTime>() {
				public int compare(StopTime one, StopTime other) {
					return one.getSequence().compareTo(other.getSequence());
				}
			});

			ScheduledTrip scheduledTrip = new ScheduledTrip();
			scheduledTrip.setRouteName(trip.getRouteName());
			scheduledTrip.setName(trip.getName());
			scheduledTrip.setColor(trip.getColor());
			scheduledTrip.setPaths(publicSchedule.getPaths());
			int weekdayMask = 0;
			for (int day = 0; day < 7; day++) {
				scheduledTrip.getDayOfWeekSchedule()[day] = trip.getDayOfWeekSchedule()[day];
				if (trip.getDayOfWeekSchedule()[day])
					weekdayMask |= 1 << day;
			}

			ScheduledTripStop previous = null;
			for (int i = 0; i < stopTimes.size(); i++) {
				StopTime stopTime = stopTimes.get(i);
				ScheduledTripStop tripStop = new ScheduledTripStop();
				tripStop.setObjectid(stopTime.getObjectid());
				tripStop.setScheduledTrip(scheduledTrip);
				tripStop.setScheduledService(this);
				tripStop.setScheduledStop(stopsById.get(stopTime.getStopId()));
				tripStop.setStopSequence(stopTime.getSequence());
				tripStop.setArrivalSeconds(stopTime.getArrivalSeconds());
				tripStop.setDepartureSeconds(stopTime.getDepartureSeconds());
				tripStop.setDropoffDayIncrement(stopTime.getArrivalSeconds() / SECONDS_PER_DAY);
				tripStop.setPickupDayIncrement(stopTime.getDepartureSeconds() / SECONDS_PER_DAY);
				tripStop.setPickupType(stopTime.getPickupType());
				tripStop.setDropoffType(stopTime.getDropoffType());
				boolean picksUp = i < stopTimes.size() - 1 && stopTime.getPickupType() != ScheduledTripStop.NO_PICKUP_AVAILABLE;
				boolean dropsOff = i > 0 && stopTime.getDropoffType() != ScheduledTripStop.NO_DROPOFF_AVAILABLE;
				tripStop.setPickupOnWeekDay(picksUp ? weekdayMask : 0);
				tripStop.setDropoffOnWeekDay(dropsOff ? weekdayMask : 0);

				if (previous == null) {
					scheduledTrip.setFirstScheduledTripStop(tripStop);
				} else {
					previous.setNextScheduledTripStop(tripStop);
					tripStop.setPrevScheduledTripStop(previous);
				}
				previous = tripStop;

				ScheduledStop stop = tripStop.getScheduledStop();
				stop.getScheduledTripStops().add(tripStop);
				stop.setDepartureOnWeekDay(stop.getDepartureOnWeekDay() | tripStop.getPickupOnWeekDay());
				stop.setArrivalForDepartureOnWeekDay(stop.getArrivalForDepartureOnWeekDay() | tripStop.getDropoffOnWeekDay());
				stop.getScheduledRouteNames().add(trip.getRouteName());
			}
			scheduledTrips.add(scheduledTrip);
		}

		for (ScheduledStop stop : scheduledStops) {
			List<ScheduledTripStop> tripStops = stop.getScheduledTripStops();
			Collections.sort(tripStops);
			for (int i = 1; i < tripStops.size(); i++) {
				tripStops.get(i - 1).setNextScheduledStopStop(tripStops.get(i));
				tripStops.get(i).setPrevScheduledStopStop(tripStops.get(i - 1));
			}
		}
	}

	/**
	 * Rebuilds every list for the departure date and the selections held by name.
	 */
	public void refreshScheduledService() {
		departureStops = findDepartureStops(null);
		departureStopOffset = keptOffset(departureStopOffset, departureStopName, getDepartureStopNames());
		destinationStops = findDestinationStops(null);
		destinationStopOffset = keptOffset(destinationStopOffset, destinationStopName, getDestinationStopNames());
		loadAvailableSchedules();
		loadDepartureStops(destinationStopOffset);
		loadDestinationStops(departureStopOffset);
		loadAvailableTrips();
	}

	/**
	 * The stops with a pickup on the departure date, only those that reach the destination stop
	 * at the given offset when there is one.
	 */
	public void loadDepartureStops(int destinationStopOffset) {
		departureStops = findDepartureStops(stopAt(destinationStops, destinationStopOffset));
		departureStopOffset = keptOffset(departureStopOffset, departureStopName, getDepartureStopNames());
	}

	/**
	 * The stops reachable on the departure date, directly or with a change, only from the
	 * departure stop at the given offset when there is one.
	 */
	public void loadDestinationStops(int departureStopOffset) {
		destinationStops = findDestinationStops(stopAt(departureStops, departureStopOffset));
		destinationStopOffset = keptOffset(destinationStopOffset, destinationStopName, getDestinationStopNames());
	}

	/**
	 * The itineraries between the chosen stops, ordered by departure: the direct ones, or those
	 * with a change where no direct trip runs.
	 */
	public void loadAvailableTrips() {
		ScheduledStop from = getDepartureStop();
		ScheduledStop to = getDestinationStop();
		itineraries = null;
		departureTimes = new String[0];

		if (from != null && to != null) {
			List<Itinerary> direct = new ArrayList<Itinerary>();
			List<Itinerary> withChange = new ArrayList<Itinerary>();
			for (Destination destination : findDestinations(from)) {
				if (destination.getDestination().getScheduledStop() == to)
					(destination.getLevel() == 0 ? direct : withChange).add(destination.getTripPath());
			}
			List<Itinerary> found = direct.isEmpty() ? withChange : direct;
			Collections.sort(found, new Comparator<Itinerary>() {
				public int compare(Itinerary one, Itinerary other) {
					return one.getFirstLegDepartureSeconds() - other.getFirstLegDepartureSeconds();
				}
			});
			itineraries = found.toArray(new Itinerary[found.size()]);
			departureTimes = new String[itineraries.length];
			for (int i = 0; i < itineraries.length; i++)
				departureTimes[i] = getDepartureTimeName(itineraries[i]);
		}
		departureTimeOffset = keptOffset(departureTimeOffset, departureTimeName, departureTimes);
	}

	/**
	 * The names of the trips that run on the departure date and serve the chosen stops.
	 */
	public void loadAvailableSchedules() {
		Set<String> names = new TreeSet<String>();
		for (ScheduledTrip trip : scheduledTrips) {
			if (trip.getName() != null && trip.getDayOfWeekSchedule()[weekday]
					&& serves(trip, getDepartureStop(), getDestinationStop()))
				names.add(trip.getName());
		}
		scheduleNames = names.toArray(new String[names.size()]);
		scheduleOffset = keptOffset(scheduleOffset, scheduleName, scheduleNames);
	}

	private boolean serves(ScheduledTrip trip, ScheduledStop from, ScheduledStop to) {
		boolean boarded = false;
		for (ScheduledTripStop tripStop = trip.getFirstScheduledTripStop(); tripStop != null; tripStop = tripStop.getNextScheduledTripStop()) {
			if (boarded && (to == null || tripStop.getScheduledStop() == to) && tripStop.dropsOffOnWeekDay(weekday))
				return true;
			boarded = boarded || ((from == null || tripStop.getScheduledStop() == from) && tripStop.picksUpOnWeekDay(weekday));
		}
		return false;
	}

	private List<ScheduledStop> findDepartureStops(ScheduledStop to) {
		List<ScheduledStop> stops = new ArrayList<ScheduledStop>();
		for (ScheduledStop stop : scheduledStops) {
			if (!stop.departsOnWeekday(weekday))
				continue;
			for (Destination destination : findDestinations(stop)) {
				if (to == null || destination.getDestination().getScheduledStop() == to) {
					stops.add(stop);
					break;
				}
			}
		}
		Collections.sort(stops);
		return stops;
	}

	private List<ScheduledStop> findDestinationStops(ScheduledStop from) {
		Set<ScheduledStop> stops = new HashSet<ScheduledStop>();
		for (ScheduledStop stop : from == null ? scheduledStops : Collections.singletonList(from)) {
			for (Destination destination : findDestinations(stop)) {
				if (destination.getDestination().getScheduledStop() != stop)
					stops.add(destination.getDestination().getScheduledStop());
			}
		}
		List<ScheduledStop> sorted = new ArrayList<ScheduledStop>(stops);
		Collections.sort(sorted);
		return sorted;
	}

	/**
	 * Every stop reachable from the given one on the departure date: directly (level 0), or with
	 * one change (level 1) to the first trip leaving the change stop after the arrival there, that
	 * day or the next. A chosen schedule allows its own trips only, and no change.
	 */
	private List<Destination> findDestinations(ScheduledStop from) {
		List<Destination> destinations = new ArrayList<Destination>();
		for (ScheduledTripStop boarding : from.getScheduledTripStops()) {
			if (!boarding.picksUpOnWeekDay(weekday) || !inSchedule(boarding.getScheduledTrip()))
				continue;
			int numberOfStops = 0;
			for (ScheduledTripStop alighting = boarding.getNextScheduledTripStop(); alighting != null; alighting = alighting.getNextScheduledTripStop()) {
				numberOfStops++;
				if (!alighting.dropsOffOnWeekDay(weekday))
					continue;
				destinations.add(newDestination(alighting, 0, numberOfStops, newLeg(boarding, alighting, 0)));
				if (scheduleOffset != -1)
					continue;

				Set<ScheduledStop> connected = new HashSet<ScheduledStop>();
				for (ScheduledStopOnDay change : getChangesAt(alighting)) {
					int dayOffset = change.getDayOfWeek() == weekday ? 0 : SECONDS_PER_DAY;
					for (ScheduledTripStop changing : change.getScheduledStop().getScheduledTripStops()) {
						if (changing.getScheduledTrip() == boarding.getScheduledTrip() || !changing.picksUpOnWeekDay(change.getDayOfWeek())
								|| changing.getDepartureSeconds() + dayOffset < alighting.getArrivalSeconds())
							continue;
						int changedStops = numberOfStops;
						for (ScheduledTripStop end = changing.getNextScheduledTripStop(); end != null; end = end.getNextScheduledTripStop()) {
							changedStops++;
							if (!end.dropsOffOnWeekDay(change.getDayOfWeek()) || end.getScheduledStop() == from || !connected.add(end.getScheduledStop()))
								continue;
							destinations.add(newDestination(end, 1, changedStops,
									newLeg(boarding, alighting, 0), newLeg(changing, end, dayOffset)));
						}
					}
				}
			}
		}
		return destinations;
	}

	private List<ScheduledStopOnDay> getChangesAt(ScheduledTripStop alighting) {
		return Arrays.asList(new ScheduledStopOnDay(alighting.getScheduledStop(), weekday),
				new ScheduledStopOnDay(alighting.getScheduledStop(), (weekday + 1) % 7));
	}

	private boolean inSchedule(ScheduledTrip trip) {
		return scheduleOffset == -1 || (trip.getName() != null && trip.getName().equals(scheduleName));
	}

	private Destination newDestination(ScheduledTripStop end, int level, int numberOfStops, Leg... legs) {
		Itinerary itinerary = new Itinerary();
		itinerary.setServiceDate(departureDate);
		itinerary.setTimezone(timezone);
		itinerary.setLegs(new ArrayList<Leg>(Arrays.asList(legs)));

		Destination destination = new Destination();
		destination.setDestination(end);
		destination.setLevel(level);
		destination.setNumberOfStops(numberOfStops);
		destination.setTripPath(itinerary);
		return destination;
	}

	/**
	 * A ride on one trip; dayOffset is 86400 when the trip runs on the day after the service date.
	 */
	private Leg newLeg(ScheduledTripStop boarding, ScheduledTripStop alighting, int dayOffset) {
		ScheduledTrip trip = boarding.getScheduledTrip();
		Long boardingStopId = boarding.getScheduledStop().getObjectid();
		Long alightingStopId = alighting.getScheduledStop().getObjectid();
		Leg leg = new Leg();
		leg.setDepartureInfoFromScheduledTripStop(boarding, dayOffset);
		leg.setDestinationInfoFromScheduledTripStop(alighting, dayOffset);
		leg.setTripDepartureSeconds(trip.getFirstScheduledTripStop().getDepartureSeconds() + dayOffset);

		List<Path> paths = new ArrayList<Path>();
		for (String encoded : trip.getPathFor(boardingStopId, alightingStopId)) {
			Path path = new Path();
			path.setPath(encoded);
			paths.add(path);
		}
		leg.setPaths(paths);
		leg.setStartStops(trip.getStartStopsFor(boardingStopId, boarding.getStopSequence(), alightingStopId, alighting.getStopSequence()));
		return leg;
	}

	/**
	 * For example "08:00 AM - 09:10 AM", or "11:30 PM - 12:40 AM 12/19 (change at Oak St)".
	 */
	private String getDepartureTimeName(Itinerary itinerary) {
		Leg first = itinerary.getFirstLeg();
		Leg last = itinerary.getLastLeg();
		String name = itinerary.formatSecondsAsTimeString(first.getDepartureStopTimezone(), first.getDepartureStopDepartureSeconds(), true)
				+ " - " + itinerary.formatSecondsAsTimeString(last.getDestinationStopTimezone(), last.getDestinationStopArrivalSeconds(), true);
		if (itinerary.getLegs().size() > 1)
			name += " (change at " + itinerary.getLegs().get(1).getDepartureStopName() + ")";
		return name;
	}

	private static ScheduledStop stopAt(List<ScheduledStop> stops, int offset) {
		return (offset > -1 && offset < stops.size()) ? stops.get(offset) : null;
	}

	private static String[] namesOf(List<ScheduledStop> stops) {
		String[] names = new String[stops.size()];
		for (int i = 0; i < names.length; i++)
			names[i] = stops.get(i).getName();
		return names;
	}

	/**
	 * The offset of a selection whose list was rebuilt: that of its name, or -1.
	 */
	private static int keptOffset(int offset, String name, String[] names) {
		return offset == -1 ? -1 : Arrays.asList(names).indexOf(name);
	}

	/**
	 * An offset set from outside follows the name when the list holds it, so a saved trip's
	 * selection lands on its stop whatever the list looks like now.
	 */
	private static int givenOffset(int offset, String name, String[] names) {
		int named = Arrays.asList(names).indexOf(name);
		return (offset != -1 && named != -1) ? named : offset;
	}

	public String getTimezone() {
		return timezone;
	}

	public String getDepartureDate() {
		return departureDate;
	}

	/**
	 * @param departureDate The service date, in MM/dd/yyyy form.
	 */
	public void setDepartureDate(String departureDate) {
		this.departureDate = departureDate;
		Calendar calendar = Calendar.getInstance();
		try {
			calendar.setTime(new SimpleDateFormat("MM/dd/yyyy").parse(departureDate));
		} catch (ParseException e) {
			throw new RuntimeException("Error parsing service date " + departureDate, e);
		}
		weekday = calendar.get(Calendar.DAY_OF_WEEK) - Calendar.SUNDAY;
	}

	public String[] getDepartureStopNames() {
		return namesOf(departureStops);
	}

	public String[] getDestinationStopNames() {
		return namesOf(destinationStops);
	}

	public String[] getDepartureTimes() {
		return departureTimes;
	}

	public String[] getScheduleNames() {
		return scheduleNames;
	}

	public Itinerary[] getItineraries() {
		return itineraries;
	}

	public ScheduledStop getDepartureStop() {
		return stopAt(departureStops, departureStopOffset);
	}

	public ScheduledStop getDestinationStop() {
		return stopAt(destinationStops, destinationStopOffset);
	}

	public int getDepartureStopOffset() {
		return departureStopOffset;
	}

	public void setDepartureStopOffset(int departureStopOffset) {
		this.departureStopOffset = givenOffset(departureStopOffset, departureStopName, getDepartureStopNames());
	}

	public void setDepartureStopName(String departureStopName) {
		this.departureStopName = departureStopName;
		this.departureStopOffset = givenOffset(departureStopOffset, departureStopName, getDepartureStopNames());
	}

	public int getDestinationStopOffset() {
		return destinationStopOffset;
	}

	public void setDestinationStopOffset(int destinationStopOffset) {
		this.destinationStopOffset = givenOffset(destinationStopOffset, destinationStopName, getDestinationStopNames());
	}

	public void setDestinationStopName(String destinationStopName) {
		this.destinationStopName = destinationStopName;
		this.destinationStopOffset = givenOffset(destinationStopOffset, destinationStopName, getDestinationStopNames());
	}

	public int getDepartureTimeOffset() {
		return departureTimeOffset;
	}

	public void setDepartureTimeOffset(int departureTimeOffset) {
		this.departureTimeOffset = givenOffset(departureTimeOffset, departureTimeName, departureTimes);
	}

	public void setDepartureTimeName(String departureTimeName) {
		this.departureTimeName = departureTimeName;
		this.departureTimeOffset = givenOffset(departureTimeOffset, departureTimeName, departureTimes);
	}

	public int getScheduleOffset() {
		return scheduleOffset;
	}

	public void setScheduleOffset(int scheduleOffset) {
		this.scheduleOffset = givenOffset(scheduleOffset, scheduleName, scheduleNames);
	}

	public void setScheduleName(String scheduleName) {
		this.scheduleName = scheduleName;
		this.scheduleOffset = givenOffset(scheduleOffset, scheduleName, scheduleNames);
	}
}
