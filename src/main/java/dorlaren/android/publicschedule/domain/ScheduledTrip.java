/*
 * Represents one scheduled run of a route as a chain of ScheduledTripStop objects. The chain
 * starts at firstScheduledTripStop and is linked through getNextScheduledTripStop. The trip also
 * carries its route name, colour, per-day flags and the Path geometry between stop pairs.
 * getStartStopsFor and getPathFor both walk the chain to collect consecutive stop pairs from a
 * start stop to an end stop, and getPathFor then looks up each pair's path string in paths.
 */
package dorlaren.android.publicschedule.domain;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import dorlaren.android.publicschedule.domain.gtfs.Path;

public class ScheduledTrip {
	private String routeName;
	private String name;
	private ScheduledTripStop firstScheduledTripStop;
	
	private boolean[] dayOfWeekSchedule;
	
	private List<Path> paths;
	
	private String color;
	

	public ScheduledTrip() {
		this.dayOfWeekSchedule = new boolean[] { 
				false, false, false, false, false, false, false, false }; // no schedule by default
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

	public ScheduledTripStop getFirstScheduledTripStop() {
		return firstScheduledTripStop;
	}

	public void setFirstScheduledTripStop(ScheduledTripStop firstScheduledTripStop) {
		this.firstScheduledTripStop = firstScheduledTripStop;
	}

	public boolean[] getDayOfWeekSchedule() {
		return dayOfWeekSchedule;
	}

	public void setDayOfWeekSchedule(boolean[] dayOfWeekSchedule) {
		this.dayOfWeekSchedule = dayOfWeekSchedule;
	}

	public List<Path> getPaths() {
		return paths;
	}

	public void setPaths(List<Path> paths) {
		this.paths = paths;
	}
	
	/**
	 * Returns all start stop pairs between the given start and end stops
	 * @param startScheduledStopId The scheduled stop id of the start stop
	 * @param startStopSequence The stop sequence of the start stop
	 * @param endScheduledStopId The scheduled stop id of the end stop
	 * @param endStopSequence The stop sequence of the end stop
	 * @return A list of StartStop(s)
	 */
	public List<StartStop> getStartStopsFor(Long startScheduledStopId, Integer startStopSequence, 
			Long endScheduledStopId, Integer endStopSequence) {
		List<StartStop> result = new ArrayList<StartStop>();
		
		ScheduledTripStop prev = null;
		ScheduledTripStop current = this.firstScheduledTripStop;
		boolean done = false;

		// The walk has two phases. While prev is null, it skips forward until a stop matches both
		// the start id and the start sequence. After that, each step records the pair (prev,
		// current) and ends once current matches the end id and sequence. With stops A1, B2, C3,
		// D4, a start of A/1 and an end of C/3 give A to B and B to C. The end stop must come
		// after the start stop in the chain.
		while(!done) {
			if(prev == null) {
				// Matching the sequence as well as the id picks the right visit when a trip passes
				// the same stop more than once.
				if(current.getScheduledStop().getObjectid().equals(startScheduledStopId) && 
						current.getStopSequence().equals(startStopSequence))
					prev = current;

				current = current.getNextScheduledTripStop();
			}
			else {
				StartStop startStop = new StartStop(prev.getScheduledStop().getObjectid(), 
						current.getScheduledStop().getObjectid());
				result.add(startStop);

				if(current.getScheduledStop().getObjectid().equals(endScheduledStopId) &&
						current.getStopSequence().equals(endStopSequence))
					done = true;
				
				prev = current;
				current = current.getNextScheduledTripStop();
			}
		}
		
		return result;
	}
	
	public List<String> getPathFor(Long startStopId, Long endStopId) {
		List<StartStop> startStops = new ArrayList<StartStop>();
		List<String> gtfsPaths = new ArrayList<String>();
		
		ScheduledTripStop prev = null;
		ScheduledTripStop current = this.firstScheduledTripStop;
		boolean done = false;
		
		while(!done) {
			if(prev == null) {				
				// Unlike getStartStopsFor, this compares ids only, so it uses the first visit to
				// the start stop and the first later visit to the end stop.
				if(current.getScheduledStop().getObjectid().equals(startStopId))
					prev = current;

				current = current.getNextScheduledTripStop();
			}
			else {
				StartStop startStop = new StartStop(prev.getScheduledStop().getObjectid(), 
						current.getScheduledStop().getObjectid());
				startStops.add(startStop);

				if(current.getScheduledStop().getObjectid().equals(endStopId))
					done = true;
				
				prev = current;
				current = current.getNextScheduledTripStop();
			}
		}
		
		for(StartStop startStop : startStops) {
			boolean foundPath = false;
			
			// Each pair takes the first Path with the same start and end stop ids. A pair with no
			// such path adds nothing, so the result can hold fewer strings than there are pairs.
			Iterator<Path> pathsIt = this.paths.iterator();
			
			Path path = null;
			
			while(pathsIt.hasNext() && !foundPath) {
				path = pathsIt.next();
				
				if(path.getStartStopId().equals(startStop.startStopId) && path.getEndStopId().equals(startStop.endStopId))
					foundPath = true;
			}
			
			if(foundPath)
				gtfsPaths.add(path.getPath());
		}
		
		return gtfsPaths;
	}

	public String getColor() {
		return color;
	}

	public void setColor(String color) {
		this.color = color;
	}

}
