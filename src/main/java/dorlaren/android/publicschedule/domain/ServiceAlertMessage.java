/*
 * Holds a service alert message with its owner, assignment date, related schedule and stop
 * identifiers and a colour string. Jackson fills it from JSON, and it passes between Android
 * components as a Parcelable. writeToParcel and the Parcel constructor must stay in step: both
 * handle the same fields in the same order, with three strings among the longs. The assignment
 * date travels as epoch milliseconds, with 0 standing for no date.
 */
package dorlaren.android.publicschedule.domain;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.Date;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;

/**
 * Unknown JSON properties are skipped instead of failing deserialization, so the payload can carry
 * more fields than this class declares.
 */
@JsonIgnoreProperties(ignoreUnknown=true)
public class ServiceAlertMessage implements Parcelable{
	
	/**
	 * Android uses this creator to rebuild instances and typed arrays from a Parcel; it delegates
	 * to the Parcel constructor.
	 */
	public static final Parcelable.Creator<ServiceAlertMessage> CREATOR = new Parcelable.Creator<ServiceAlertMessage>() {
        public ServiceAlertMessage createFromParcel(Parcel in) {
            return new ServiceAlertMessage(in);
        }

        public ServiceAlertMessage[] newArray(int size) {
            return new ServiceAlertMessage[size];
        }
    };

	protected long objectId;
	
	protected String message;

	protected long ownerId;

	protected Date assignmentDate;
	
	protected String assignmentDateFormatted;
	
	protected long plannedRoundTripStopId;
	
	protected long explodedScheduleId;
	
	protected long explodedScheduleStopId;
	
	protected long stopId;
	
	protected long definitionId;
	
	protected String colorHex;
	
	
	
	/**
	 * Each read must mirror the write at the same position in writeToParcel; reading one value out
	 * of order shifts every field after it.
	 */
	public ServiceAlertMessage(Parcel in) {
		this.objectId = in.readLong();
		this.message = in.readString();
		this.ownerId = in.readLong();
		// a non-positive value marks a missing assignment date
		long assignDate = in.readLong();
		if(assignDate>0){
			this.assignmentDate=new Date(assignDate);
		}
		this.assignmentDateFormatted = in.readString();
		this.plannedRoundTripStopId = in.readLong();
		this.explodedScheduleId = in.readLong();
		this.explodedScheduleStopId = in.readLong();
		this.stopId = in.readLong();
		this.definitionId = in.readLong();
		this.colorHex = in.readString();
	}

	/**
	 * Declared explicitly because the Parcel constructor suppresses the implicit default one, and
	 * Jackson creates instances through a no-argument constructor.
	 */
	public ServiceAlertMessage() {
	}

	/**
	 * Returns 0 because the parcel holds no file descriptors.
	 */
	public int describeContents() {
		return 0;
	}

	public void writeToParcel(Parcel dest, int flags) {
		dest.writeLong(objectId);
		dest.writeString(message);
		dest.writeLong(ownerId);
		// A null date is written as 0, which the Parcel constructor turns back into a null date.
		if(assignmentDate!=null){
			dest.writeLong(assignmentDate.getTime());
		} else {
			dest.writeLong(0L);
		}
		dest.writeString(assignmentDateFormatted);
		dest.writeLong(plannedRoundTripStopId);
		dest.writeLong(explodedScheduleId);
		dest.writeLong(explodedScheduleStopId);
		dest.writeLong(stopId);
		dest.writeLong(definitionId);
		dest.writeString(colorHex);
	}

	public long getObjectId() {
		return objectId;
	}

	public void setObjectId(long objectId) {
		this.objectId = objectId;
	}

	public String getMessage() {
		return message;
	}

	public void setMessage(String message) {
		this.message = message;
	}

	public long getOwnerId() {
		return ownerId;
	}

	public void setOwnerId(long ownerId) {
		this.ownerId = ownerId;
	}

	public Date getAssignmentDate() {
		return assignmentDate;
	}

	public void setAssignmentDate(Date assignmentDate) {
		this.assignmentDate = assignmentDate;
	}

	public String getAssignmentDateFormatted() {
		return assignmentDateFormatted;
	}

	public void setAssignmentDateFormatted(String assignmentDateFormatted) {
		this.assignmentDateFormatted = assignmentDateFormatted;
	}

	public long getPlannedRoundTripStopId() {
		return plannedRoundTripStopId;
	}

	public void setPlannedRoundTripStopId(long plannedRoundTripStopId) {
		this.plannedRoundTripStopId = plannedRoundTripStopId;
	}

	public long getExplodedScheduleId() {
		return explodedScheduleId;
	}

	public void setExplodedScheduleId(long explodedScheduleId) {
		this.explodedScheduleId = explodedScheduleId;
	}

	public long getExplodedScheduleStopId() {
		return explodedScheduleStopId;
	}

	public void setExplodedScheduleStopId(long explodedScheduleStopId) {
		this.explodedScheduleStopId = explodedScheduleStopId;
	}

	public long getStopId() {
		return stopId;
	}

	public void setStopId(long stopId) {
		this.stopId = stopId;
	}

	public long getDefinitionId() {
		return definitionId;
	}

	public void setDefinitionId(long definitionId) {
		this.definitionId = definitionId;
	}

	public String getColorHex() {
		return colorHex;
	}

	public void setColorHex(String colorHex) {
		this.colorHex = colorHex;
	}
	
	
	
	
}
