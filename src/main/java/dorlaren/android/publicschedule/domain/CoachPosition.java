/*
 * Holds one vehicle's position, heading, address fields, next stop and its time, status time and a
 * path of points, and passes them between Android components as a Parcelable. Jackson fills it
 * through the setters and skips unknown JSON properties. The Parcel constructor and writeToParcel
 * must keep the same field order. When written, null numbers and dates become zero, and only some
 * of them come back as null.
 */
package dorlaren.android.publicschedule.domain;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;

/**
 * Represents the location of a bus or part of a train.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class CoachPosition implements Parcelable {

	/**
	 * These are boxed so a missing value can be null before parcelling, but after a round trip a
	 * null latitude, longitude or course comes back as 0.0.
	 */
	private Double latitude;
	private Double longitude;
	private Float course;
	private String name;
	private Long objectid;
	private String streetLocation;
	private String city;
	private String state;
	private String zip;
	private String nextStop;
	private Date nextStopTime;
	private Date statusDate;
	/**
	 * Starts as an empty list so a default-constructed instance can be parcelled or iterated at
	 * once; the setter can still replace it.
	 */
	private List<LatLng2> vehiclePath = new ArrayList<LatLng2>();

	/**
	 * Default constructor.
	 */
	public CoachPosition() {

	}

	/**
	 * Contructor for making a new object from serialized parcel.
	 * 
	 * @param in
	 *            In parcel.
	 */
	public CoachPosition(Parcel in) {
		// Fields must be read in exactly the order writeToParcel writes them.
		latitude = in.readDouble();
		longitude = in.readDouble();
		course = in.readFloat();
		name = in.readString();
		// A zero read here becomes a null objectid, which matches the zero that writeToParcel
		// writes for null; a real id of 0 would also come back null.
		Long tempVal = in.readLong();
		if (tempVal != 0) {
			objectid = tempVal;
		}
		streetLocation = in.readString();
		city = in.readString();
		state = in.readString();
		zip = in.readString();
		nextStop = in.readString();
		Long tempDate = in.readLong();
		// Only positive millisecond values become a Date, so a null time written as 0 comes back
		// null, as would any time at or before the epoch.
		if (tempDate > 0) {
			nextStopTime = new Date(tempDate);
		}
		tempDate = in.readLong();
		if (tempDate > 0) {
			statusDate = new Date(tempDate);
		}

		// readList appends into the list it is given, so a fresh list is created first.
		vehiclePath = new ArrayList<LatLng2>();
		in.readList(vehiclePath, LatLng2.class.getClassLoader());
	}

	@Override
	public int describeContents() {
		// Zero means the parcel carries no file descriptors.
		return 0;
	}

	@Override
	public void writeToParcel(Parcel out, int flags) {
		// A Parcel double, float or long has no null marker, so each null is written as zero and
		// the constructor decides how to read that zero back.
		if (latitude != null) {
			out.writeDouble(latitude);
		} else {
			out.writeDouble(0);
		}

		if (longitude != null) {
			out.writeDouble(longitude);
		} else {
			out.writeDouble(0);
		}

		if (course != null) {
			out.writeFloat(course);
		} else {
			out.writeFloat(0);
		}

		out.writeString(name);

		if (objectid != null) {
			out.writeLong(objectid);
		} else {
			out.writeLong(0);
		}

		out.writeString(streetLocation);
		out.writeString(city);
		out.writeString(state);
		out.writeString(zip);
		out.writeString(nextStop);

		if (nextStopTime != null) {
			out.writeLong(nextStopTime.getTime());
		} else {
			out.writeLong(0);
		}

		if (statusDate != null) {
			out.writeLong(statusDate.getTime());
		} else {
			out.writeLong(0);
		}

		out.writeList(vehiclePath);

	}

	/**
	 * Android finds this static field by the name CREATOR when rebuilding instances from a Parcel.
	 */
	public static final Parcelable.Creator<CoachPosition> CREATOR = new Parcelable.Creator<CoachPosition>() {
		@Override
		public CoachPosition createFromParcel(Parcel in) {
			return new CoachPosition(in);
		}

		@Override
		public CoachPosition[] newArray(int size) {
			return new CoachPosition[size];
		}
	};

	public Double getLatitude() {
		return latitude;
	}

	public void setLatitude(Double latitude) {
		this.latitude = latitude;
	}

	public Double getLongitude() {
		return longitude;
	}

	public void setLongitude(Double longitude) {
		this.longitude = longitude;
	}

	public Float getCourse() {
		return course;
	}

	public void setCourse(Float course) {
		this.course = course;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public Long getObjectid() {
		return objectid;
	}

	public void setObjectid(Long objectid) {
		this.objectid = objectid;
	}

	public String getStreetLocation() {
		return streetLocation;
	}

	public void setStreetLocation(String streetLocation) {
		this.streetLocation = streetLocation;
	}

	public String getCity() {
		return city;
	}

	public void setCity(String city) {
		this.city = city;
	}

	public String getState() {
		return state;
	}

	public void setState(String state) {
		this.state = state;
	}

	public String getZip() {
		return zip;
	}

	public void setZip(String zip) {
		this.zip = zip;
	}

	public String getNextStop() {
		return nextStop;
	}

	public void setNextStop(String nextStop) {
		this.nextStop = nextStop;
	}

	public Date getNextStopTime() {
		return nextStopTime;
	}

	public void setNextStopTime(Date nextStopTime) {
		this.nextStopTime = nextStopTime;
	}

	public Date getStatusDate() {
		return statusDate;
	}

	public void setStatusDate(Date statusDate) {
		this.statusDate = statusDate;
	}

	public List<LatLng2> getVehiclePath() {
		return vehiclePath;
	}

	public void setVehiclePath(List<LatLng2> vehiclePath) {
		this.vehiclePath = vehiclePath;
	}
}
