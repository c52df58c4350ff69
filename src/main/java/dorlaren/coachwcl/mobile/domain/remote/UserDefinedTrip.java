/*
 * Value object for a trip the user saved: a service date, departure and destination stop offsets
 * and names, and a departure time offset and name. It is mapped from JSON with unknown fields
 * ignored, and passed between Android components as a Parcelable. The parcel constructor must read
 * fields in exactly the order writeToParcel writes them. Equality and hashing ignore the service
 * date.
 */
package dorlaren.coachwcl.mobile.domain.remote;

import android.os.Parcel;
import android.os.Parcelable;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown = true)
public class UserDefinedTrip implements Parcelable {
    
    /**
     * Lets Android rebuild trips, and arrays of them, from a parcel; Parcelable requires this
     * public static field to be named CREATOR.
     */
    public static final Parcelable.Creator<UserDefinedTrip> CREATOR = new Parcelable.Creator<UserDefinedTrip>() {
        public UserDefinedTrip createFromParcel(Parcel parcel) {
            return new UserDefinedTrip(parcel);
        }
        
        public UserDefinedTrip[] newArray(int size) {
            return new UserDefinedTrip[size];
        }
    };
    
    private String serviceDate;
    /**
     * A trip built with the no-argument constructor starts with offsets of -1 and empty names,
     * while serviceDate starts null.
     */
    private int departureStopOffset = -1;
    private int destinationStopOffset = -1;
    private String departureStopName = "";
    private String destinationStopName = "";
    private int departureTimeOffset = -1;
    private String departureTimeName = "";
    
    public UserDefinedTrip() {
        
    }
    
    /**
     * Reads in the order writeToParcel writes: string, int, int, string, string, int, string.
     * Reordering either side shifts every later field.
     */
    public UserDefinedTrip(Parcel parcel) {
        this.serviceDate = parcel.readString();
        this.departureStopOffset = parcel.readInt();
        this.destinationStopOffset = parcel.readInt();
        this.departureStopName = parcel.readString();
        this.destinationStopName = parcel.readString();
        this.departureTimeOffset = parcel.readInt();
        this.departureTimeName = parcel.readString();
    }
    
    /**
     * Arguments pair each stop's offset with its name, unlike the field order, so callers pass
     * departureStopName before destinationStopOffset.
     */
    public UserDefinedTrip(String serviceDate, int departureStopOffset, String departureStopName, int destinationStopOffset, String destinationStopName, int departureTimeOffset, String departureTimeName) {
        this.serviceDate = serviceDate;
        this.departureStopOffset = departureStopOffset;
        this.destinationStopOffset = destinationStopOffset;
        this.departureStopName = departureStopName;
        this.destinationStopName = destinationStopName;
        this.departureTimeOffset = departureTimeOffset;
        this.departureTimeName = departureTimeName;
    }
    
    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Order must match the parcel constructor exactly.
        dest.writeString(this.serviceDate);
        dest.writeInt(this.departureStopOffset);
        dest.writeInt(this.destinationStopOffset);
        dest.writeString(this.departureStopName);
        dest.writeString(this.destinationStopName);
        dest.writeInt(this.departureTimeOffset);
        dest.writeString(this.departureTimeName);
    }

    public String getServiceDate() {
        return serviceDate;
    }

    public void setServiceDate(String serviceDate) {
        this.serviceDate = serviceDate;
    }

    public int getDepartureStopOffset() {
        return departureStopOffset;
    }

    public void setDepartureStopOffset(int departureStopOffset) {
        this.departureStopOffset = departureStopOffset;
    }

    public int getDestinationStopOffset() {
        return destinationStopOffset;
    }

    public void setDestinationStopOffset(int destinationStopOffset) {
        this.destinationStopOffset = destinationStopOffset;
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

    public int getDepartureTimeOffset() {
        return departureTimeOffset;
    }

    public void setDepartureTimeOffset(int departureTimeOffset) {
        this.departureTimeOffset = departureTimeOffset;
    }

    public String getDepartureTimeName() {
        return departureTimeName;
    }

    public void setDepartureTimeName(String departureTimeName) {
        this.departureTimeName = departureTimeName;
    }
    
    @Override
    public boolean equals(Object o) {
        // Compares the three offsets and the three names but not serviceDate. The other trip's
        // names are dereferenced, so a null name there throws NullPointerException.
        if(o instanceof UserDefinedTrip) {
            UserDefinedTrip tempTrip = (UserDefinedTrip) o;
            if(tempTrip.getDepartureStopOffset() == this.departureStopOffset &&
                    tempTrip.getDestinationStopOffset() == this.destinationStopOffset &&
                    tempTrip.getDepartureTimeOffset() == this.departureTimeOffset &&
                    tempTrip.getDepartureStopName().equals(this.departureStopName) &&
                    tempTrip.getDestinationStopName().equals(this.destinationStopName) &&
                    tempTrip.getDepartureTimeName().equals(this.departureTimeName)) {
                
                return true;
            } else {
                return false;
            }
        } else {
            return false;
        }
    }
    
    @Override
    public int hashCode() {
        // Sums exactly the fields that equals compares, so equal trips hash alike. Offsets of 2, 5
        // and 10 add 17 before the name hashes are added, and overflow simply wraps.
        return this.departureStopOffset + this.destinationStopOffset + this.departureTimeOffset +
                this.departureStopName.hashCode() + this.destinationStopName.hashCode() +
                this.departureTimeName.hashCode();
    }

}
