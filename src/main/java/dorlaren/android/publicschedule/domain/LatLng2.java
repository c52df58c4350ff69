/*
 * Holds one latitude and longitude pair, which Jackson fills from JSON through the setters or the
 * Parcel constructor rebuilds.
 */
package dorlaren.android.publicschedule.domain;

import android.os.Parcel;
import android.os.Parcelable;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;

/**
 * One point of a coach's recent path, in degrees.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class LatLng2 implements Parcelable {

	public static final Parcelable.Creator<LatLng2> CREATOR = new Parcelable.Creator<LatLng2>() {
		public LatLng2 createFromParcel(Parcel in) {
			return new LatLng2(in);
		}

		public LatLng2[] newArray(int size) {
			return new LatLng2[size];
		}
	};

	private double latitude;
	private double longitude;

	/**
	 * Jackson needs this no-argument constructor to create the object before it calls the setters.
	 */
	public LatLng2() {
	}

	/**
	 * Reads latitude and then longitude, the order writeToParcel writes them; swapping the order
	 * on either side would silently exchange the two coordinates.
	 */
	public LatLng2(Parcel in) {
		this.latitude = in.readDouble();
		this.longitude = in.readDouble();
	}

	public int describeContents() {
		return 0;
	}

	public void writeToParcel(Parcel dest, int flags) {
		dest.writeDouble(latitude);
		dest.writeDouble(longitude);
	}

	public double getLatitude() {
		return latitude;
	}

	public void setLatitude(double latitude) {
		this.latitude = latitude;
	}

	public double getLongitude() {
		return longitude;
	}

	public void setLongitude(double longitude) {
		this.longitude = longitude;
	}
}
