/*
 * Holds one stop time row that links a trip to a stop, with a sequence number, arrival and
 * departure seconds, and pickup and drop-off type codes. Jackson reads it from JSON, and it passes
 * between Android components as a Parcelable. The parcel layout is three longs followed by five
 * ints, written and read in the same order.
 */
package dorlaren.android.publicschedule.domain.gtfs;

import android.os.Parcel;
import android.os.Parcelable;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown=true)
public class StopTime implements Parcelable {

	/**
	 * Android rebuilds instances and arrays through this creator, which delegates to the Parcel
	 * constructor.
	 */
	public static final Parcelable.Creator<StopTime> CREATOR = new Parcelable.Creator<StopTime>() {
        public StopTime createFromParcel(Parcel in) {
            return new StopTime(in);
        }

        public StopTime[] newArray(int size) {
            return new StopTime[size];
        }
    };
    
	private Long objectid;
	
	private Long tripId;
	
	private Long stopId;
	
	private Integer sequence;
	
	private Integer arrivalSeconds;
	
	private Integer departureSeconds;
	
	/**
	 * The type codes default to 0, so they hold a value even when the JSON omits them.
	 */
	private Integer dropoffType = 0;
	
	private Integer pickupType = 0;

	/**
	 * No-argument constructor for Jackson, declared because the Parcel constructor removes the
	 * implicit one.
	 */
	public StopTime() {
	}
	
	/**
	 * Reads in the order writeToParcel writes, since a mismatch would shift every later value.
	 */
	public StopTime(Parcel in) {
		this.objectid = in.readLong();
		this.tripId = in.readLong();
		this.stopId = in.readLong();
		this.sequence = in.readInt();
		this.arrivalSeconds = in.readInt();
		this.departureSeconds = in.readInt();
		this.dropoffType = in.readInt();
		this.pickupType = in.readInt();
	}

	
	
	
	public Integer getDropoffType() {
		return dropoffType;
	}

	public void setDropoffType(Integer dropoffType) {
		this.dropoffType = dropoffType;
	}

	public Integer getPickupType() {
		return pickupType;
	}

	public void setPickupType(Integer pickupType) {
		this.pickupType = pickupType;
	}

	public int describeContents() {
		return 0;
	}

	/**
	 * Each boxed field is unboxed here, so all eight must be non-null. Only the two type codes
	 * have defaults, so the other six must be set first or a NullPointerException is thrown.
	 */
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeLong(this.objectid);
		dest.writeLong(this.tripId);
		dest.writeLong(this.stopId);
		dest.writeInt(this.sequence);
		dest.writeInt(this.arrivalSeconds);
		dest.writeInt(this.departureSeconds);
		dest.writeInt(this.dropoffType);
		dest.writeInt(this.pickupType);
		
	}

	public Long getTripId() {
		return tripId;
	}

	public void setTripId(Long tripId) {
		this.tripId = tripId;
	}

	public Long getStopId() {
		return stopId;
	}

	public void setStopId(Long stopId) {
		this.stopId = stopId;
	}

	public Integer getSequence() {
		return sequence;
	}

	public void setSequence(Integer sequence) {
		this.sequence = sequence;
	}

	public Long getObjectid() {
		return objectid;
	}

	public void setObjectid(Long objectid) {
		this.objectid = objectid;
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

	
	
}
