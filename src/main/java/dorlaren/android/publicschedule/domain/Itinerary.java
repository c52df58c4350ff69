package dorlaren.android.publicschedule.domain;

import android.os.Parcel;
import android.os.Parcelable;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.TimeZone;

/**
 * Model object representing an itinerary, the series of legs for a trip.
 * 
 */
public class Itinerary implements Parcelable {

	/**
	 * serviceDate must parse as "MM/dd/yyyy" for the time formatting below. timezone is its zone
	 * ID.
	 */
	private String serviceDate;
	/**
	 * Timezone of the service date.
	 */
	private String timezone;
	private List<Leg> legs = new ArrayList<Leg>();

	public Itinerary() {
	}

	/**
	 * Constructor for making a new object from serialized parcel.
	 * 
	 * @param in
	 *            In parcel.
	 */
	public Itinerary(Parcel in) {
		serviceDate = in.readString();
		timezone = in.readString();
		// A fresh list is needed because readList appends to the list it is given.
		legs = new ArrayList<Leg>();
		in.readList(legs, Leg.class.getClassLoader());
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel out, int flags) {
		out.writeString(serviceDate);
		out.writeString(timezone);
		out.writeList(legs);
	}

	public static final Parcelable.Creator<Itinerary> CREATOR = new Parcelable.Creator<Itinerary>() {
		@Override
		public Itinerary createFromParcel(Parcel in) {
			return new Itinerary(in);
		}

		@Override
		public Itinerary[] newArray(int size) {
			return new Itinerary[size];
		}
	};

	public List<Leg> getLegs() {
		return legs;
	}

	/**
	 * Sets the legs for an itinerary.
	 * 
	 * @param legs
	 *            The legs for the itinerary
	 */
	public void setLegs(List<Leg> legs) {
		this.legs = legs;
	}

	/**
	 * @return The duration of the itinerary, in seconds.
	 */
	public int getDuration() {
		// Total time is ride time plus the gaps between legs, in seconds. For example, legs
		// 100–200 and 260–400 give 100 + 60 + 140 = 300.
		Leg previousLeg = null;
		int duration = 0;
		for (Leg leg : this.legs) {
			if (previousLeg != null) {
				duration += leg.getDepartureStopDepartureSeconds()
						- previousLeg.getDestinationStopArrivalSeconds();
			}
			duration += leg.getDestinationStopArrivalSeconds()
					- leg.getDepartureStopDepartureSeconds();
			previousLeg = leg;
		}
		return duration;
	}

	/**
	 * This sums only the gaps between consecutive legs; with 0 or 1 legs it is 0.
	 */
	public int getLayoverTime() {
		Leg previousLeg = null;
		int duration = 0;
		for (Leg leg : this.legs) {
			if (previousLeg != null) {
				duration += leg.getDepartureStopDepartureSeconds()
						- previousLeg.getDestinationStopArrivalSeconds();
			}
			previousLeg = leg;
		}
		return duration;
	}

	public int getTravelTime() {
		int duration = 0;
		for (Leg leg : this.legs) {
			duration += leg.getDestinationStopArrivalSeconds()
					- leg.getDepartureStopDepartureSeconds();
		}
		return duration;
	}

	public Leg getFirstLeg() {
		// This throws IndexOutOfBoundsException when there are no legs.
		return this.legs.get(0);
	}

	public Leg getLastLeg() {
		return this.legs.get(this.legs.size() - 1);
	}

	/**
	 * Get the first leg's departure seconds since midnight.
	 * 
	 * @return
	 */
	public int getFirstLegDepartureSeconds() {
		return this.getFirstLeg().getDepartureStopDepartureSeconds();
	}

	/**
	 * Get the first leg's route name.
	 * 
	 * @return
	 */
	public String getFirstLegRouteName() {
		return legs.get(0).getRouteName();
	}

	public String getServiceDate() {
		return serviceDate;
	}

	public void setServiceDate(String serviceDate) {
		this.serviceDate = serviceDate;
	}

	/**
	 * 
	 * @return The scheduled departure time to be displayed, based on the
	 *         timezone.
	 */
	public String getFirstLegScheduledDepartureTime() {
		return getScheduledDepartureTime(0);
	}

	public String getScheduledDepartureTime(int desiredLegIndex) {
		Leg leg = this.legs.get(desiredLegIndex);
		return this.formatSecondsAsTimeString(
				leg.getDepartureStopTimezone(),
				leg.getDepartureStopDepartureSeconds());
	}

	/**
	 * 
	 * @return The scheduled arrival time to be displayed, based on the
	 *         timezone.
	 */
	public String getFirstLegScheduledArrivalTime() {
		return getScheduledArrivalTime(0);
	}

	public String getScheduledArrivalTime(int desiredLegIndex) {
		Leg leg = this.legs.get(desiredLegIndex);
		return this.formatSecondsAsTimeString(
				leg.getDestinationStopTimezone(),
				leg.getDestinationStopArrivalSeconds());
	}

	/**
	 * Converts a number of seconds since midnight to a display time, based on
	 * our service date and timezone as well as the timezone for the given
	 * stop.
	 * 
	 * @param seconds
	 *            Seconds since midnight.
	 * @param displayTimezone
	 *            The timezone to display the time in.
	 * @param includeDate
	 *            If the date should be included in the string.
	 * @return The displayable string.
	 */
	public String formatSecondsAsTimeString(String displayTimezone,
			int seconds, boolean includeDate) {
		return formatTimeStringFromSeconds(this.timezone, this.serviceDate,
				displayTimezone, seconds, includeDate);
	}

	/**
	 * Static form of formatSecondsAsTimeString, with the service date and its
	 * timezone given explicitly.
	 */
	public static String formatTimeStringFromSeconds(String timezone,
			String serviceDate, String displayTimezone, int seconds,
			boolean includeDate) {
		SimpleDateFormat format;
		// The date is added only when the time runs past 24 hours, for example 90000 seconds, so
		// an after-midnight time shows which day it falls on.
		if (includeDate && seconds > (24 * 60 * 60)) {
			format = new SimpleDateFormat("hh:mm aa MM/dd");
		} else {
			format = new SimpleDateFormat("hh:mm aa");
		}
		// The string is shown in the stop's zone, which may differ from the service date's zone.
		format.setTimeZone(TimeZone.getTimeZone(displayTimezone));

		SimpleDateFormat serviceDateFormat = new SimpleDateFormat(
				"MM/dd/yyyy HH:mm");
		serviceDateFormat.setTimeZone(TimeZone.getTimeZone(timezone));
		Date serviceDateDate;
		try {
			// Noon is parsed and 12 hours are then subtracted instead of parsing midnight
			// directly. Noon always exists, whereas a clock change can skip or repeat
			// midnight-area hours. The result is "noon minus 12h", which on such days can differ
			// from local midnight by an hour.
			serviceDateDate = serviceDateFormat.parse(serviceDate + " 12:00");
		} catch (ParseException e) {
			// A malformed or null serviceDate ends up here as an unchecked exception.
			throw new RuntimeException("Error parsing internal date string", e);
		}
		// The Calendar uses the device's default zone, but adding a fixed number of hours and
		// seconds does not depend on it.
		Calendar calendar = Calendar.getInstance();
		calendar.setTime(serviceDateDate);

		calendar.add(Calendar.HOUR_OF_DAY, -12);
		Calendar displayCalendar = Calendar.getInstance();
		displayCalendar.setTime(calendar.getTime());
		displayCalendar.add(Calendar.SECOND, seconds);
		return format.format(displayCalendar.getTime());
	}

	/**
	 * Converts a number of seconds since midnight to a display time, based on
	 * our service date and timezone as well as the timezone for the given
	 * stop.
	 * 
	 * @param seconds
	 *            Seconds since midnight.
	 * @param displayTimezone
	 *            The timezone to display the time in.
	 * @return The displayable string.
	 */
	public String formatSecondsAsTimeString(String displayTimezone, int seconds) {
		return formatSecondsAsTimeString(displayTimezone, seconds, false);
	}

	public boolean needsConfiguredTripStatusUpdate() {
		boolean doesNeed = false;
		Iterator<Leg> legIterator = getLegs().iterator();
		// The loop stops at the first leg without a configured trip status; an empty itinerary
		// returns false.
		while (legIterator.hasNext() && !doesNeed) {
			Leg leg = legIterator.next();
			if (leg.getConfiguredTripStatus() == null) {
				doesNeed = true;
			}
		}

		return doesNeed;
	}

	public boolean hasConfiguredTripStatusWithCoachPosition() {
		boolean did = false;
		Iterator<Leg> legIterator = getLegs().iterator();
		while (legIterator.hasNext() && !did) {
			Leg leg = legIterator.next();
			// A coach position counts only when it has a non-null objectid. Unparceling turns an
			// id of 0 into null.
			if (leg.getConfiguredTripStatus() != null
					&& leg.getConfiguredTripStatus().getCoachPosition() != null
					&& leg.getConfiguredTripStatus().getCoachPosition()
							.getObjectid() != null) {
				did = true;
			}
		}
		return did;
	}

	public String getTimezone() {
		return timezone;
	}

	public void setTimezone(String timezone) {
		this.timezone = timezone;
	}

}
