/*
 * Value object for one client location of the company: the client's name and id and the company
 * location whose public schedule it uses. It is mapped from the server's JSON with unknown fields
 * ignored, and passed to the activity as a Parcelable. The parcel constructor must read fields in
 * exactly the order writeToParcel writes them.
 */
package dorlaren.coachwcl.mobile.domain.remote;

import android.os.Parcel;
import android.os.Parcelable;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown = true)
public class ClientLocation implements Parcelable {

    public static final Parcelable.Creator<ClientLocation> CREATOR = new Parcelable.Creator<ClientLocation>() {
        public ClientLocation createFromParcel(Parcel parcel) {
            return new ClientLocation(parcel);
        }

        public ClientLocation[] newArray(int size) {
            return new ClientLocation[size];
        }
    };

    private String clientName;
    private Long clientID;
    private Long companyLocationId;

    public ClientLocation() {

    }

    public ClientLocation(Parcel parcel) {
        this.clientName = parcel.readString();
        this.clientID = parcel.readLong();
        this.companyLocationId = parcel.readLong();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Both ids are unboxed, so they must be set before parcelling.
        dest.writeString(this.clientName);
        dest.writeLong(this.clientID);
        dest.writeLong(this.companyLocationId);
    }

    public String getClientName() {
        return clientName;
    }

    public void setClientName(String clientName) {
        this.clientName = clientName;
    }

    public Long getClientID() {
        return clientID;
    }

    public void setClientID(Long clientID) {
        this.clientID = clientID;
    }

    public Long getCompanyLocationId() {
        return companyLocationId;
    }

    public void setCompanyLocationId(Long companyLocationId) {
        this.companyLocationId = companyLocationId;
    }

}
