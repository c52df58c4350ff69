/*
 * Pairs a ScheduledStop with a weekday number and sorts by the stop's name alone.
 */
package dorlaren.android.publicschedule.domain;

public class ScheduledStopOnDay implements Comparable<ScheduledStopOnDay> {
	private ScheduledStop scheduledStop;
	private int dayOfWeek;
	
	public ScheduledStopOnDay(ScheduledStop scheduledStop, int dayOfWeek) {
		this.scheduledStop = scheduledStop;
		this.dayOfWeek = dayOfWeek;
	}

	public ScheduledStop getScheduledStop() {
		return scheduledStop;
	}

	public void setScheduledStop(ScheduledStop scheduledStop) {
		this.scheduledStop = scheduledStop;
	}

	public int getDayOfWeek() {
		return dayOfWeek;
	}

	public void setDayOfWeek(int dayOfWeek) {
		this.dayOfWeek = dayOfWeek;
	}

	@Override
	public int compareTo(ScheduledStopOnDay other) {
		// dayOfWeek plays no part here, so the same stop on two different days compares as equal.
		return this.scheduledStop.compareTo(other.getScheduledStop());
	}
}
