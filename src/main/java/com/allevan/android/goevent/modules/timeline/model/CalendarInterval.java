/*
 * Represents a fixed span between two dates, with an inclusive membership test, a whole-hour
 * length, and dates offset in hours from the start.
 */
package com.allevan.android.goevent.modules.timeline.model;

import java.util.Calendar;
import java.util.Date;
import java.util.concurrent.TimeUnit;

public class CalendarInterval
{
    private final Date startDate;
    private final Date endDate;

    private Calendar calendar;

    public CalendarInterval(Date startDate, Date endDate)
    {
        this.startDate = startDate;
        this.endDate = endDate;
    }

    public Date getIntervalStartDate()
    {
        return startDate;
    }

    public Date getIntervalEndDate()
    {
        return endDate;
    }

    public boolean containsDate(Date date)
    {
        // Both ends count as inside, so a date equal to startDate or endDate returns true.
        return !(date.before(startDate) || date.after(endDate));
    }

    public long numberOfHours()
    {
        // Truncates toward zero, so a 90-minute span gives 1.
        return TimeUnit.MILLISECONDS.toHours(endDate.getTime() - startDate.getTime());
    }

    public Date dateByAddingHours(int numberOfHours)
    {
        if (calendar == null)
        {
            calendar = Calendar.getInstance();
        }
        // The reused calendar is reset to startDate on each call, so earlier calls don't change
        // the result; for example, a start of 10:00 plus 3 gives 13:00.
        calendar.setTime(startDate);
        calendar.add(Calendar.HOUR, numberOfHours);
        Date date = calendar.getTime();
        calendar.setTime(new Date());
        return date;
    }

}
