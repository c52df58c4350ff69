package dorlaren.android.publicschedule.domain.gtfs;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;

/**
 * One trip of the public schedule. Its name is the schedule a rider can choose; its stop times
 * point at it by objectid. dayOfWeekSchedule has one flag per zero-indexed weekday, Sunday first.
 */
@JsonIgnoreProperties(ignoreUnknown=true)
public class Trip {

	private Long objectid;

	private String routeName;

	private String name;

	private String color;

	private boolean[] dayOfWeekSchedule;

	public Long getObjectid() {
		return objectid;
	}

	public void setObjectid(Long objectid) {
		this.objectid = objectid;
	}

	public String getRouteName() {
		return routeName;
	}

	public void setRouteName(String routeName) {
		this.routeName = routeName;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getColor() {
		return color;
	}

	public void setColor(String color) {
		this.color = color;
	}

	public boolean[] getDayOfWeekSchedule() {
		return dayOfWeekSchedule;
	}

	public void setDayOfWeekSchedule(boolean[] dayOfWeekSchedule) {
		this.dayOfWeekSchedule = dayOfWeekSchedule;
	}
}
