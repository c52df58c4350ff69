package dorlaren.android.publicschedule.domain;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A pair of consecutive stops of a trip: the stop a path starts at and the one it ends at.
 */
public class StartStop implements Parcelable {

	public static final Parcelable.Creator<StartStop> CREATOR = new Parcelable.Creator<StartStop>() {
		public StartStop createFromParcel(Parcel in) {
			return new StartStop(in.readLong(), in.readLong());
		}

		public StartStop[] newArray(int size) {
			return new StartStop[size];
		}
	};

	Long startStopId;
	Long endStopId;

	public StartStop(Long startStopId, Long endStopId) {
		this.startStopId = startStopId;
		this.endStopId = endStopId;
	}

	public int describeContents() {
		return 0;
	}

	public void writeToParcel(Parcel dest, int flags) {
		dest.writeLong(startStopId);
		dest.writeLong(endStopId);
	}
}
