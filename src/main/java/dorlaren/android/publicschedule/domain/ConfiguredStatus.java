package dorlaren.android.publicschedule.domain;

import android.os.Parcel;
import android.os.Parcelable;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;

/**
 * One status line of a trip (the trip's own, or the one at its departure or destination stop)
 * with the colour to show it in, as "#RRGGBB".
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class ConfiguredStatus implements Parcelable {

	public static final Parcelable.Creator<ConfiguredStatus> CREATOR = new Parcelable.Creator<ConfiguredStatus>() {
		public ConfiguredStatus createFromParcel(Parcel in) {
			return new ConfiguredStatus(in);
		}

		public ConfiguredStatus[] newArray(int size) {
			return new ConfiguredStatus[size];
		}
	};

	protected String status;

	protected String colorHex;

	public ConfiguredStatus() {
	}

	public ConfiguredStatus(Parcel in) {
		this.status = in.readString();
		this.colorHex = in.readString();
	}

	public int describeContents() {
		return 0;
	}

	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(status);
		dest.writeString(colorHex);
	}

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public String getColorHex() {
		return colorHex;
	}

	public void setColorHex(String colorHex) {
		this.colorHex = colorHex;
	}
}
