/*
 * Formats a Calendar's date as year-month-day, with month and day padded to two digits.
 */
package unnamed;

import java.util.Calendar;

public final class DateFormatter
{
	public static String formatDate(Calendar c)
	{
		StringBuffer sb = new StringBuffer(10);

		int year = c.get(Calendar.YEAR);
		int month = c.get(Calendar.MONTH);
		int day = c.get(Calendar.DATE);
		sb.append(year).append("-");
		// Calendar.MONTH counts from zero, so the padding test and the output use month plus one.
		if (month + 1 < 10) {
			sb.append('0');
		}
		sb.append(++month).append("-");
		if (day < 10) {
			sb.append('0');
		}
		sb.append(day);
		
		return sb.toString();
	}
}
