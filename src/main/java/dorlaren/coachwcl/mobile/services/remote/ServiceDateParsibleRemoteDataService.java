/*
 * Base for remote services that work from a service date kept as a string. getDayOfWeek parses
 * that string into a Calendar day-of-week number for subclasses to use.
 */
package dorlaren.coachwcl.mobile.services.remote;

import android.content.Context;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public abstract class ServiceDateParsibleRemoteDataService extends ExceptionHandlingRemoteDataService 
{
	protected String serviceDate;
	
	public ServiceDateParsibleRemoteDataService(Context appContext, String serviceDate)
	{
		super(appContext);
		this.serviceDate = serviceDate;
	}
	
	protected int getDayOfWeek()
	{
		// serviceDate must use the MM/dd/yyyy form, and text that does not parse becomes a
		// RuntimeException. The format is lenient by default, so an out-of-range month or day
		// rolls over instead of failing.
		SimpleDateFormat format = new SimpleDateFormat("MM/dd/yyyy");
		Date date = null;
		try {
			date = format.parse(this.serviceDate);
		} catch (ParseException e) {
			throw new RuntimeException(e);
		}
		Calendar calendar = Calendar.getInstance();
		calendar.setTime(date);
		// The result runs from Calendar.SUNDAY (1) to Calendar.SATURDAY (7) and is computed in the
		// device's default time zone.
		return calendar.get(Calendar.DAY_OF_WEEK);	
	}
	
	public String getServiceDate() {
		return serviceDate;
	}
	public void setServiceDate(String serviceDate) {
		this.serviceDate = serviceDate;
	}
	
}
