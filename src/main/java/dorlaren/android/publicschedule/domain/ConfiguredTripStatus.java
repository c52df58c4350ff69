/*
 * Bundles a trip's vehicle position, its departure and destination stop names and coordinates, and
 * a status and a service alert for each of three scopes: the whole trip, the departure stop and
 * the destination stop. The object moves between Android components as a Parcelable; the Parcel
 * constructor reads fields in exactly the order writeToParcel writes them, and Jackson can fill it
 * through the setters. The display getters at the end choose what text and color to show. For
 * departure and destination, a non-empty alert overrides the configured status, while the global
 * alert and global status are exposed separately with no fallback between them.
 */
package dorlaren.android.publicschedule.domain;

import android.os.Parcel;
import android.os.Parcelable;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;

/**
 * Configured status for a trip.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class ConfiguredTripStatus implements Parcelable {

	protected CoachPosition coachPosition;
	protected String departureStopName;
	protected String destinationStopName;
	protected Double departureLat;
	protected Double departureLon;
	protected Double destinationLat;
	protected Double destinationLon;

	protected ConfiguredStatus globalStatus;
	protected ConfiguredStatus departureStatus;
	protected ConfiguredStatus destinationStatus;

	protected ServiceAlertMessage departureServiceAlert;
	protected ServiceAlertMessage destinationServiceAlert;

	protected ServiceAlertMessage globalServiceAlert;

	/**
	 * The order is statuses, coach position, names, four coordinates, then alerts, and it must
	 * match writeToParcel field for field, or each later value is read from the wrong bytes.
	 */
	public ConfiguredTripStatus(Parcel in) {
		// readParcelable gives back null where a null was written, so absent statuses, alerts and
		// coach position stay null after the round trip.
		globalStatus = in.readParcelable(ConfiguredStatus.class
				.getClassLoader());
		departureStatus = in.readParcelable(ConfiguredStatus.class
				.getClassLoader());
		destinationStatus = in.readParcelable(ConfiguredStatus.class
				.getClassLoader());
		coachPosition = in.readParcelable(CoachPosition.class.getClassLoader());
		departureStopName = in.readString();
		destinationStopName = in.readString();
		// Coordinates always come back as numbers: a null written as 0 returns as 0.0.
		departureLat = in.readDouble();
		departureLon = in.readDouble();
		destinationLat = in.readDouble();
		destinationLon = in.readDouble();
		departureServiceAlert = in.readParcelable(ServiceAlertMessage.class
				.getClassLoader());
		destinationServiceAlert = in.readParcelable(ServiceAlertMessage.class
				.getClassLoader());
		globalServiceAlert = in.readParcelable(ServiceAlertMessage.class
				.getClassLoader());
	}

	public ConfiguredTripStatus() {

	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel out, int flags) {
		// writeParcelable records a null, so the nested objects need no null checks here, unlike
		// the coordinates below.
		out.writeParcelable(globalStatus, flags);
		out.writeParcelable(departureStatus, flags);
		out.writeParcelable(destinationStatus, flags);
		out.writeParcelable(coachPosition, flags);
		out.writeString(departureStopName);
		out.writeString(destinationStopName);
		out.writeDouble(departureLat != null ? departureLat : 0);
		out.writeDouble(departureLon != null ? departureLon : 0);
		out.writeDouble(destinationLat != null ? destinationLat : 0);
		out.writeDouble(destinationLon != null ? destinationLon : 0);
		out.writeParcelable(departureServiceAlert, flags);
		out.writeParcelable(destinationServiceAlert, flags);
		out.writeParcelable(globalServiceAlert, flags);
	}

	public static final Parcelable.Creator<ConfiguredTripStatus> CREATOR = new Parcelable.Creator<ConfiguredTripStatus>() {
		@Override
		public ConfiguredTripStatus createFromParcel(Parcel in) {
			return new ConfiguredTripStatus(in);
		}

		@Override
		public ConfiguredTripStatus[] newArray(int size) {
			return new ConfiguredTripStatus[size];
		}
	};

	public CoachPosition getCoachPosition() {
		return coachPosition;
	}

	public void setCoachPosition(CoachPosition coachPosition) {
		this.coachPosition = coachPosition;
	}

	public String getDepartureStopName() {
		return departureStopName;
	}

	public void setDepartureStopName(String departureStopName) {
		this.departureStopName = departureStopName;
	}

	public String getDestinationStopName() {
		return destinationStopName;
	}

	public void setDestinationStopName(String destinationStopName) {
		this.destinationStopName = destinationStopName;
	}

	public Double getDepartureLat() {
		return departureLat;
	}

	public void setDepartureLat(Double departureLat) {
		this.departureLat = departureLat;
	}

	public Double getDepartureLon() {
		return departureLon;
	}

	public void setDepartureLon(Double departureLon) {
		this.departureLon = departureLon;
	}

	public Double getDestinationLat() {
		return destinationLat;
	}

	public void setDestinationLat(Double destinationLat) {
		this.destinationLat = destinationLat;
	}

	public Double getDestinationLon() {
		return destinationLon;
	}

	public void setDestinationLon(Double destinationLon) {
		this.destinationLon = destinationLon;
	}

	public ConfiguredStatus getGlobalStatus() {
		return globalStatus;
	}

	public void setGlobalStatus(ConfiguredStatus globalStatus) {
		this.globalStatus = globalStatus;
	}

	public ConfiguredStatus getDepartureStatus() {
		return departureStatus;
	}

	public void setDepartureStatus(ConfiguredStatus departureStatus) {
		this.departureStatus = departureStatus;
	}

	public ConfiguredStatus getDestinationStatus() {
		return destinationStatus;
	}

	public void setDestinationStatus(ConfiguredStatus destinationStatus) {
		this.destinationStatus = destinationStatus;
	}

	public ServiceAlertMessage getDepartureServiceAlert() {
		return departureServiceAlert;
	}

	public void setDepartureServiceAlert(
			ServiceAlertMessage departureServiceAlert) {
		this.departureServiceAlert = departureServiceAlert;
	}

	public ServiceAlertMessage getDestinationServiceAlert() {
		return destinationServiceAlert;
	}

	public void setDestinationServiceAlert(
			ServiceAlertMessage destinationServiceAlert) {
		this.destinationServiceAlert = destinationServiceAlert;
	}

	public ServiceAlertMessage getGlobalServiceAlert() {
		return globalServiceAlert;
	}

	public void setGlobalServiceAlert(ServiceAlertMessage globalServiceAlert) {
		this.globalServiceAlert = globalServiceAlert;
	}

	/**
	 * The alert message takes priority over the status text. Only an empty string falls through,
	 * so an existing alert whose message is null returns null. Example: alert message "" and
	 * status "Delayed" gives "Delayed"; with no alert and no status the result is null.
	 */
	public String getDepartureDisplayStatus() {
		if (departureServiceAlert != null
				&& !"".equals(departureServiceAlert.getMessage())) {
			return departureServiceAlert.getMessage();
		} else if (departureStatus != null
				&& !"".equals(departureStatus.getStatus())) {
			return departureStatus.getStatus();
		} else {
			return null;
		}

	}

	/**
	 * The color is chosen apart from getDepartureDisplayStatus, so an alert with an empty message
	 * and color "#FF0000" yields the status text shown in the alert's color.
	 */
	public String getDepartureDisplayStatusColor() {
		if (departureServiceAlert != null
				&& !"".equals(departureServiceAlert.getColorHex())) {
			return departureServiceAlert.getColorHex();
		} else if (departureStatus != null
				&& !"".equals(departureStatus.getColorHex())) {
			return departureStatus.getColorHex();
		} else {
			return null;
		}
	}

	/**
	 * Uses the same precedence as the departure side: a non-empty destination alert message wins
	 * over the destination status text, otherwise the result is null.
	 */
	public String getDestinationDisplayStatus() {
		if (destinationServiceAlert != null
				&& !"".equals(destinationServiceAlert.getMessage())) {
			return destinationServiceAlert.getMessage();
		} else if (destinationStatus != null
				&& !"".equals(destinationStatus.getStatus())) {
			return destinationStatus.getStatus();
		} else {
			return null;
		}
	}

	/**
	 * As with the departure color, text and color are picked separately and can come from
	 * different sources.
	 */
	public String getDestinationDisplayStatusColor() {
		if (destinationServiceAlert != null
				&& !"".equals(destinationServiceAlert.getColorHex())) {
			return destinationServiceAlert.getColorHex();
		} else if (destinationStatus != null
				&& !"".equals(destinationStatus.getColorHex())) {
			return destinationStatus.getColorHex();
		} else {
			return null;
		}
	}

	/**
	 * Reports only the global alert and never falls back to globalStatus; a caller wanting either
	 * must also check getGlobalStatusText.
	 */
	public String getGlobalServiceAlertText() {
		if (globalServiceAlert != null
				&& !"".equals(globalServiceAlert.getMessage())) {
			return globalServiceAlert.getMessage();
		} else {
			return null;
		}
	}

	public String getGlobalServiceAlertTextColor() {
		if (globalServiceAlert != null
				&& !"".equals(globalServiceAlert.getColorHex())) {
			return globalServiceAlert.getColorHex();
		} else {
			return null;
		}
	}

	/**
	 * Returns null both when there is no global status and when its text is empty.
	 */
	public String getGlobalStatusText() {
		if (globalStatus != null && !"".equals(globalStatus.getStatus())) {
			return globalStatus.getStatus();
		} else {
			return null;
		}
	}

	/**
	 * The color is checked on its own, so a global status with empty text can still report a
	 * color.
	 */
	public String getGlobalStatusTextColor() {
		if (globalStatus != null && !"".equals(globalStatus.getColorHex())) {
			return globalStatus.getColorHex();
		} else {
			return null;
		}
	}
}
