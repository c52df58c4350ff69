package dorlaren.android.publicschedule.domain.gtfs;

import android.os.Parcel;
import android.os.Parcelable;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;

/**
 * The road between two consecutive stops, as an encoded polyline (PolyLineEncoder's form).
 * Unknown JSON properties are ignored during deserialization.
 */
@JsonIgnoreProperties(ignoreUnknown=true)
public class Path implements Parcelable {

	public static final Parcelable.Creator<Path> CREATOR = new Parcelable.Creator<Path>() {
        public Path createFromParcel(Parcel in) {
            return new Path(in);
        }

        public Path[] newArray(int size) {
            return new Path[size];
        }
    };

	private Long startStopId;

	private Long endStopId;

	private String path;

	public Path() {
	}

	/**
	 * The ids go through the parcel as values, so a path that carries only its points keeps them
	 * null.
	 */
	public Path(Parcel in) {
		this.startStopId = (Long) in.readValue(Long.class.getClassLoader());
		this.endStopId = (Long) in.readValue(Long.class.getClassLoader());
		this.path = in.readString();
	}

	public int describeContents() {
		return 0;
	}

	public void writeToParcel(Parcel dest, int flags) {
		dest.writeValue(this.startStopId);
		dest.writeValue(this.endStopId);
		dest.writeString(this.path);
	}

	public Long getStartStopId() {
		return startStopId;
	}

	public void setStartStopId(Long startStopId) {
		this.startStopId = startStopId;
	}

	public Long getEndStopId() {
		return endStopId;
	}

	public void setEndStopId(Long endStopId) {
		this.endStopId = endStopId;
	}

	public String getPath() {
		return path;
	}

	public void setPath(String path) {
		this.path = path;
	}
}
