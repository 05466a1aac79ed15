/*
 * Builds lists of schedule timestamps, each a 14-digit string of year, month, day, hour, minute
 * and second produced by _dateFormatting. The weekly and monthly generators take a caller's
 * Calendar and move it forward in place. They stop once its year passes the year captured by the
 * constructor, so they cover only the rest of that year. The range generators build their own
 * calendars from explicit start and end fields with 1-based months, and always append the end
 * point after stepping. Overloads that take a minute argument also set minutes and zero the
 * seconds; the others print minutes and seconds as 00.
 */
package m2soft.rdsystem.server.core.rdscheduler;

import java.text.DecimalFormat;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.Vector;

import m2soft.rdsystem.server.core.install.Message;

/**
 * Instances hold only the cutoff year, so one instance can serve many calls, but every Calendar
 * passed to the weekly and monthly generators is modified by them.
 */
public class RdMakeSchedule {
	/*
	 * 스케쥴러를 만들어주는 클래스
	 */

	int scheduleyear = 0;
	/**
	 * Reads the current year once; every later loop compares against this stored value, even if
	 * the instance outlives that year.
	 */
	public RdMakeSchedule() {
		Calendar calendar = new GregorianCalendar();
		scheduleyear = calendar.get(Calendar.YEAR); //현재년도

	}

	/**
	 * The two lastIndexOf checks print 4 and 3, then a 15-minute range is built and its result
	 * discarded.
	 */
	public static void main(String[] args) throws Exception {
		System.out.println(Message.get("RdMakeSchedule_main_01"));
		try {
			String ocxhtmname = "abc//def";
			int ii = ocxhtmname.lastIndexOf("/");
			System.out.println(ii);

			ocxhtmname = "abc\\def";
			ii = ocxhtmname.lastIndexOf("\\");
			System.out.println(ii);
			RdMakeSchedule sman = new RdMakeSchedule();
			// Months are 1-based here; this call yields 97 entries: 96 quarter-hour steps from
			// 15:00 on the 14th up to 14:45 on the 15th, plus the closing 15:00.
			sman._everyMin(2003,1,14,15,2003,1,15,15,15);
			
		}
		catch(Exception e){
			System.out.println(Message.get("RdMakeSchedule_main_02"));
		}
	}

	/*
	 * getDay        : 년, 월, 일자, 시점
	 * EveryMonthDay : 년, 월, 일자, 날짜, 시점( 매월 10일 규모를 만들어 주는 함수이다.)  
	 */
	public String _getDay(int syear, int smonth, int day, int hours) {
		// The month argument is 0-based, unlike the range generators, and the +1 when formatting
		// restores the calendar month. GregorianCalendar is lenient by default, so out-of-range
		// values roll over: (2003, 0, 32, 10) formats as 20030201100000.
		Calendar calendar = new GregorianCalendar();
		calendar.set(Calendar.YEAR,syear);
		calendar.set(Calendar.MONTH,smonth);
		calendar.set(Calendar.DAY_OF_MONTH,day);
		calendar.set(Calendar.HOUR_OF_DAY,hours);
		String ret = _dateFormatting( calendar.get(Calendar.YEAR),
				calendar.get(Calendar.MONTH)+1,
				calendar.get(Calendar.DAY_OF_MONTH),
				calendar.get(Calendar.HOUR_OF_DAY));

		return ret;
	}
	/*
	 * 매주기준으로 발생하는 함수
     */
	public Vector _everyMonthDayOfWeek(Calendar sDate, int dayOfweek,int hours) {
		Vector scheduleDate = new Vector();

		int sday = sDate.get(Calendar.DAY_OF_YEAR); //현재 년도에 속한 일자
		int sweek = sDate.get(Calendar.DAY_OF_WEEK); //현재의 요일

		// For a Wednesday start (4) and a Monday target (2), gap is -2, so 5 days are added; a gap
		// of 0 keeps the start day itself.
		int gap = dayOfweek - sweek;
		//마이너스가 나오면 요일이 지나간 것이다.
		if (gap < 0)  sday = sday + (gap + 7);
		else sday = sday + gap;
		//그래서 총 day_of_year에 그 일자를 넣어준다.
		sDate.set(Calendar.DAY_OF_YEAR, sday); 
		sDate.set(Calendar.HOUR_OF_DAY, hours);

		// Setting DAY_OF_YEAR past the year's length rolls the date into the next year, which is
		// what ends this loop. If sDate already lies after scheduleyear, the result is empty.
		while ( sDate.get(Calendar.YEAR) <= scheduleyear) {
			scheduleDate.add(
					_dateFormatting( sDate.get(Calendar.YEAR), 
							sDate.get(Calendar.MONTH)+1, 
							sDate.get(Calendar.DAY_OF_MONTH),
							sDate.get(Calendar.HOUR_OF_DAY)));
			sday = sday + 7;
			sDate.set(Calendar.DAY_OF_YEAR, sday); 
		}

		return scheduleDate;

	}

	public Vector _everyMonthDay(Calendar sDate, int day,int hours) {
		Vector scheduleDate = new Vector();

		int startMonth = sDate.get(Calendar.MONTH);
		int startday = sDate.get(Calendar.DAY_OF_MONTH);

		//시작일이 지정일보다 크면 그 다음달 부터 적용된다.
		if (startday > day) {
			startMonth++;
			// Resetting the day to 1 before changing the month keeps a start such as January 31
			// from rolling into March when February is set.
			sDate.set(Calendar.DAY_OF_MONTH, 1);
			sDate.set(Calendar.MONTH, startMonth);
		}

		// Clamps to the month's length, so day 31 gives Feb 28 or 29, Mar 31 and Apr 30. Example:
		// a Jan 20 start with day 10 gives Feb 10, Mar 10, and so on through Dec 10.
		sDate.set(Calendar.DAY_OF_MONTH, Math.min(day, sDate.getActualMaximum(Calendar.DAY_OF_MONTH)));
		sDate.set(Calendar.HOUR_OF_DAY, hours);

		while (sDate.get(Calendar.YEAR) <= scheduleyear) {
			scheduleDate.add(
					_dateFormatting( sDate.get(Calendar.YEAR), 
							sDate.get(Calendar.MONTH)+1, 
							sDate.get(Calendar.DAY_OF_MONTH),
							sDate.get(Calendar.HOUR_OF_DAY)));
			startMonth++;
			sDate.set(Calendar.DAY_OF_MONTH, 1);
			// MONTH values past 11 roll into January of the next year, which ends the loop.
			sDate.set(Calendar.MONTH, startMonth);
			sDate.set(Calendar.DAY_OF_MONTH, Math.min(day, sDate.getActualMaximum(Calendar.DAY_OF_MONTH)));
		}

		return scheduleDate;
		
	}
	/*
	 * 규칙은 1은 달의1주, 3 달의 3주, 5달의 5주(말일까지)
	 * day_of_week(1~7)는 일요일부터 시작한다
	 * week_of_month(1~5)는 일단은 금월 1자가 첫번째 주이다. (즉 뒤에 주가 빠져있음)
	 */
	public Vector _everyMonthWeek(Calendar sDate, int weekmonth,int weekday,int hours) {
		Vector scheduleDate = new Vector();

		int startMonth = sDate.get(Calendar.MONTH);
		// The starting week number gates only the first month. If the target week is earlier than
		// the start's week, that month is skipped. The test compares weeks only, so an earlier
		// weekday in the same week is still added.
		int curweek = sDate.get(Calendar.WEEK_OF_MONTH);
		// WEEK_OF_MONTH and DAY_OF_WEEK resolve the date together. Combinations beyond the month's
		// last week roll into the following month under lenient handling.
		sDate.set(Calendar.WEEK_OF_MONTH, weekmonth);
		sDate.set(Calendar.DAY_OF_WEEK,weekday);
		sDate.set(Calendar.HOUR_OF_DAY,hours);

		// Trace output of the resolved week and weekday, written to standard output.
		System.out.println(sDate.get(Calendar.WEEK_OF_MONTH) );
		System.out.println(sDate.get(Calendar.DAY_OF_WEEK) );
		while (sDate.get(Calendar.YEAR) <= scheduleyear) {
			if(weekmonth >= curweek) {
			scheduleDate.add(
					_dateFormatting( sDate.get(Calendar.YEAR), 
							sDate.get(Calendar.MONTH)+1, 
							sDate.get(Calendar.DAY_OF_MONTH),
							sDate.get(Calendar.HOUR_OF_DAY)));
			}
			startMonth++;
			sDate.set(Calendar.MONTH, startMonth); //달을 지정함.
			sDate.set(Calendar.WEEK_OF_MONTH, weekmonth); //월의 주차
			sDate.set(Calendar.DAY_OF_WEEK,weekday); //요일
			sDate.set(Calendar.HOUR_OF_DAY,hours);
			System.out.println( Message.get("RdMakeSchedule__everyMonthWeek_01") + startMonth + 
					Message.get("RdMakeSchedule__everyMonthWeek_02") + 
							sDate.get(Calendar.WEEK_OF_MONTH));
			// curweek is read from the date as resolved, so later months are filtered against the
			// calendar's own week number.
			curweek = sDate.get(Calendar.WEEK_OF_MONTH);
		}

		return scheduleDate;
		
	}

	/*
	 * 기타 함수
	 */
	public String _dateFormatting(int y, int m, int d, int t) {
		// Zero-pads each field: (2003, 1, 14, 15) becomes 2003011415 followed by 0000 for minutes
		// and seconds. A value wider than its pattern is printed in full, which lengthens the
		// string.
		DecimalFormat fdigit = new DecimalFormat("0000");
		DecimalFormat tdigit = new DecimalFormat("00");

		StringBuffer dateLongString = new StringBuffer();
		dateLongString.append(fdigit.format(y));
		dateLongString.append(tdigit.format(m));
		dateLongString.append(tdigit.format(d));
		dateLongString.append(tdigit.format(t));
		dateLongString.append(tdigit.format(0));
		dateLongString.append(tdigit.format(0));

		return dateLongString.toString();
	}
	
	
	/*
	 * getDay        : 년, 월, 일자, 시점, 분
	 * EveryMonthDay : 년, 월, 일자, 날짜, 시점, 분( 매월 10일 규모를 만들어 주는 함수이다.)  
	 */
	public String _getDay(int syear, int smonth, int day, int hours, int mm) {
		// Same 0-based month and rollover as the four-argument form. Minutes roll too, so mm 75
		// adds an hour, and seconds are forced to 0.
		Calendar calendar = new GregorianCalendar();
		calendar.set(Calendar.YEAR,syear);
		calendar.set(Calendar.MONTH,smonth);
		calendar.set(Calendar.DAY_OF_MONTH,day);
		calendar.set(Calendar.HOUR_OF_DAY,hours);
		calendar.set(Calendar.MINUTE,mm);
		calendar.set(Calendar.SECOND,0);
		String ret = _dateFormatting( calendar.get(Calendar.YEAR),
				calendar.get(Calendar.MONTH)+1,
				calendar.get(Calendar.DAY_OF_MONTH),
				calendar.get(Calendar.HOUR_OF_DAY),
				calendar.get(Calendar.MINUTE),
				calendar.get(Calendar.SECOND) );
		return ret;
	}
	/*
	 * 매주기준으로 발생하는 함수
     */
	public Vector _everyMonthDayOfWeek(Calendar sDate, int dayOfweek,int hours, int mm) {
		Vector scheduleDate = new Vector();

		int sday = sDate.get(Calendar.DAY_OF_YEAR); //현재 년도에 속한 일자
		int sweek = sDate.get(Calendar.DAY_OF_WEEK); //현재의 요일

		int gap = dayOfweek - sweek;
		//마이너스가 나오면 요일이 지나간 것이다.
		if (gap < 0)  sday = sday + (gap + 7);
		else sday = sday + gap;
		//그래서 총 day_of_year에 그 일자를 넣어준다.
		sDate.set(Calendar.DAY_OF_YEAR, sday); 
		sDate.set(Calendar.HOUR_OF_DAY, hours);
		// Minute and second are set once here; the weekly steps change only DAY_OF_YEAR, so every
		// entry keeps hours:mm:00.
		sDate.set(Calendar.MINUTE, mm);
		sDate.set(Calendar.SECOND, 0);
		while ( sDate.get(Calendar.YEAR) <= scheduleyear) {

			scheduleDate.add(
					_dateFormatting( sDate.get(Calendar.YEAR), 
							sDate.get(Calendar.MONTH)+1, 
							sDate.get(Calendar.DAY_OF_MONTH),
							sDate.get(Calendar.HOUR_OF_DAY),
							sDate.get(Calendar.MINUTE),
							sDate.get(Calendar.SECOND) ));
			sday = sday + 7;
			sDate.set(Calendar.DAY_OF_YEAR, sday); 
		}

		return scheduleDate;

	}

	/**
	 * Same month-by-month rule as the three-argument form, with minutes added and seconds zeroed.
	 */
	public Vector _everyMonthDay(Calendar sDate, int day,int hours, int mm) {
		Vector scheduleDate = new Vector();

		int startMonth = sDate.get(Calendar.MONTH);
		int startday = sDate.get(Calendar.DAY_OF_MONTH);

		//시작일이 지정일보다 크면 그 다음달 부터 적용된다.
		if (startday > day) {
			startMonth++;
			sDate.set(Calendar.DAY_OF_MONTH, 1);
			sDate.set(Calendar.MONTH, startMonth);
		}

		sDate.set(Calendar.DAY_OF_MONTH, Math.min(day, sDate.getActualMaximum(Calendar.DAY_OF_MONTH)));
		sDate.set(Calendar.HOUR_OF_DAY, hours);
		sDate.set(Calendar.MINUTE, mm);
		sDate.set(Calendar.SECOND, 0);
		

		while (sDate.get(Calendar.YEAR) <= scheduleyear) {

			scheduleDate.add(
					_dateFormatting( sDate.get(Calendar.YEAR), 
							sDate.get(Calendar.MONTH)+1, 
							sDate.get(Calendar.DAY_OF_MONTH),
							sDate.get(Calendar.HOUR_OF_DAY),
							sDate.get(Calendar.MINUTE),
							sDate.get(Calendar.SECOND)  ));
			startMonth++;
			sDate.set(Calendar.DAY_OF_MONTH, 1);
			sDate.set(Calendar.MONTH, startMonth);
			sDate.set(Calendar.DAY_OF_MONTH, Math.min(day, sDate.getActualMaximum(Calendar.DAY_OF_MONTH)));
		}

		return scheduleDate;
		
	}
	/*
	 * 규칙은 1은 달의1주, 3 달의 3주, 5달의 5주(말일까지)
	 * day_of_week(1~7)는 일요일부터 시작한다
	 * week_of_month(1~5)는 일단은 금월 1자가 첫번째 주이다. (즉 뒤에 주가 빠져있음)
	 */
	public Vector _everyMonthWeek(Calendar sDate, int weekmonth,int weekday,int hours,int mm) {
		Vector scheduleDate = new Vector();

		// Same week gating and trace printing as the four-argument form; minutes and seconds are
		// reapplied after each month step.
		int startMonth = sDate.get(Calendar.MONTH);
		int curweek = sDate.get(Calendar.WEEK_OF_MONTH);
		sDate.set(Calendar.WEEK_OF_MONTH, weekmonth);
		sDate.set(Calendar.DAY_OF_WEEK,weekday);
		sDate.set(Calendar.HOUR_OF_DAY,hours);
		sDate.set(Calendar.MINUTE,mm);
		sDate.set(Calendar.SECOND,0);


		System.out.println(sDate.get(Calendar.WEEK_OF_MONTH) );
		System.out.println(sDate.get(Calendar.DAY_OF_WEEK) );
		while (sDate.get(Calendar.YEAR) <= scheduleyear) {
			if(weekmonth >= curweek) {
			scheduleDate.add(
					_dateFormatting( sDate.get(Calendar.YEAR), 
							sDate.get(Calendar.MONTH)+1, 
							sDate.get(Calendar.DAY_OF_MONTH),
							sDate.get(Calendar.HOUR_OF_DAY),
							sDate.get(Calendar.MINUTE),
							sDate.get(Calendar.SECOND)  ));
			}
			startMonth++;
			sDate.set(Calendar.MONTH, startMonth); //달을 지정함.
			sDate.set(Calendar.WEEK_OF_MONTH, weekmonth); //월의 주차
			sDate.set(Calendar.DAY_OF_WEEK,weekday); //요일
			sDate.set(Calendar.HOUR_OF_DAY,hours);
			sDate.set(Calendar.MINUTE,mm);
			sDate.set(Calendar.SECOND,0);
			
			System.out.println( Message.get("RdMakeSchedule__everyMonthWeek_03") + startMonth + 
					Message.get("RdMakeSchedule__everyMonthWeek_04") + 
							sDate.get(Calendar.WEEK_OF_MONTH));
			curweek = sDate.get(Calendar.WEEK_OF_MONTH);
		}

		return scheduleDate;
		
	}
	/*
	 * 시작날 ~ 종료날까지의 매일을 적어준다.
	 */
	public Vector _everyDay(int syear, int smonth, int sday,int eyear, int emonth, int eday, int hour, int min) {
		//시작일 ~ 종료일까지의 날짜 전체를 만들어 준다.
		
		Vector scheduleDate = new Vector();
		Calendar firstday = Calendar.getInstance();
		Calendar lastday = Calendar.getInstance();
		// Months are 1-based here, and every entry carries the same hour and minute.
		firstday.set(syear,smonth-1,sday,hour,min,0);
		lastday.set(eyear,emonth-1,eday,hour,min,0);
		// getInstance starts from the current time, so milliseconds are cleared. Otherwise
		// leftover milliseconds could skew the before/after comparisons.
		firstday.set(Calendar.MILLISECOND,0); lastday.set(Calendar.MILLISECOND,0);
		//시작일이 종료일보다 늦으면 종료일을 시작일로 맞춘다.
		if(firstday.after(lastday)) lastday =  firstday;
		// When the start is after the end, lastday is the same object as firstday, so this loop is
		// skipped. Example: the 14th to the 16th at 09:30 adds the 14th and 15th here and the 16th
		// after the loop.
		while (firstday.before(lastday)){
			scheduleDate.add(
					_dateFormatting(firstday.get(Calendar.YEAR),
							firstday.get(Calendar.MONTH)+1, 
							firstday.get(Calendar.DAY_OF_MONTH),
							firstday.get(Calendar.HOUR_OF_DAY),
							firstday.get(Calendar.MINUTE),
							firstday.get(Calendar.SECOND)  ));
			firstday.add(Calendar.DAY_OF_MONTH,1);
		}
		// The end date is always appended, so equal start and end dates give exactly one entry.
		scheduleDate.add(
				_dateFormatting(lastday.get(Calendar.YEAR),
						lastday.get(Calendar.MONTH)+1, 
						lastday.get(Calendar.DAY_OF_MONTH),
						lastday.get(Calendar.HOUR_OF_DAY),
						lastday.get(Calendar.MINUTE),
						lastday.get(Calendar.SECOND)   ));
		return scheduleDate;
	}
	

	public Vector _everyTime(int syear, int smonth, int sday, int shour, 
								int eyear, int emonth, int eday, int ehour){
		// Trace messages go to standard output.
		System.out.println( Message.get("RdMakeSchedule__everyTime_01"));
		Vector scheduleDate = new Vector();
		Calendar firstday = Calendar.getInstance();
		Calendar lastday = Calendar.getInstance();
		System.out.println( Message.get("RdMakeSchedule__everyTime_02"));
		// Days start at midnight with minutes and seconds at 0; the hour comes from the loop
		// variable instead of the calendar.
		firstday.set(syear,smonth-1,sday,0,0,0);
		lastday.set(eyear,emonth-1,eday,0,0,0);
		firstday.set(Calendar.MILLISECOND,0); lastday.set(Calendar.MILLISECOND,0);

				
		//시작일이 종료일보다 늦으면 종료일을 시작일로 맞춘다.
		if(firstday.after(lastday)) lastday =  firstday;

		while (firstday.before(lastday)){
						
			// Hours run up to 24 inclusive and are formatted as given, so 24 appears as 24 rather
			// than rolling into the next day. Later days restart at 1, so hour 0 is never
			// produced. Example: start on the 14th at 22 and end on the 15th at 3 gives 22, 23 and
			// 24 on the 14th, then 1, 2 and 3 on the 15th.
			for(int i=shour; i<=24; i++){
				scheduleDate.add(				
						_dateFormatting(firstday.get(Calendar.YEAR),
								firstday.get(Calendar.MONTH)+1, 
								firstday.get(Calendar.DAY_OF_MONTH), i,
								firstday.get(Calendar.MINUTE),
								firstday.get(Calendar.SECOND)  ));
			}
			
			firstday.add(Calendar.DAY_OF_MONTH, 1);
			shour=1;
		}
		
		
		// Covers the end date, or the start date when start and end fall on the same day or are
		// reversed. On a single day with shour above ehour, nothing is added.
		for(int i=shour; i<=ehour; i++){
			scheduleDate.add(				
					_dateFormatting(firstday.get(Calendar.YEAR),
							firstday.get(Calendar.MONTH)+1, 
							firstday.get(Calendar.DAY_OF_MONTH), i,
							firstday.get(Calendar.MINUTE),
							firstday.get(Calendar.SECOND)  ));
		}
		
		return scheduleDate;
	}
	
	
	public Vector _everyMin(int syear, int smonth, int sday, int shour, int eyear, int emonth, int eday, int ehour, int everymin){
			
		Vector scheduleDate = new Vector();
		Calendar firstday = Calendar.getInstance();
		Calendar lastday = Calendar.getInstance();
		firstday.set(syear,smonth-1,sday,shour,0,0);
		lastday.set(eyear,emonth-1,eday,ehour,0,0);
		// A zero or negative step would never move firstday past lastday, so the end is aliased to
		// the start and only one entry results.
		if(everymin <= 0) lastday = firstday;
		firstday.set(Calendar.MILLISECOND,0); lastday.set(Calendar.MILLISECOND,0);
		
		//시작일이 종료일보다 늦으면 종료일을 시작일로 맞춘다.
		if(firstday.after(lastday)) lastday =  firstday;
		while (firstday.before(lastday)){
			scheduleDate.add(
					_dateFormatting(firstday.get(Calendar.YEAR),
							firstday.get(Calendar.MONTH)+1, 
							firstday.get(Calendar.DAY_OF_MONTH),
							firstday.get(Calendar.HOUR_OF_DAY),
							firstday.get(Calendar.MINUTE),
							firstday.get(Calendar.SECOND)  ));
			// When the step does not divide the range, the last stepped time is followed by the
			// exact end. For example, 10:00 to 11:00 with a step of 25 gives 10:00, 10:25, 10:50
			// and 11:00.
			firstday.add(Calendar.MINUTE,everymin);
		}
		// The closing entry is the end itself, not the overshoot left in firstday.
		firstday = lastday;
		scheduleDate.add(
				_dateFormatting(firstday.get(Calendar.YEAR),
						firstday.get(Calendar.MONTH)+1, 
						firstday.get(Calendar.DAY_OF_MONTH),
						firstday.get(Calendar.HOUR_OF_DAY),
						firstday.get(Calendar.MINUTE),
						firstday.get(Calendar.SECOND)  ));					
		
		return scheduleDate;
	}
	
	
	/*
	 * 기타 함수
	 */
	public String _dateFormatting(int y, int m, int d, int t, int mm, int s) {
		// Same padding as the four-field form, with minutes and seconds taken from the arguments:
		// (2003, 1, 14, 9, 5, 0) becomes 20030114090500.
		DecimalFormat fdigit = new DecimalFormat("0000");
		DecimalFormat tdigit = new DecimalFormat("00");

		StringBuffer dateLongString = new StringBuffer();
		dateLongString.append(fdigit.format(y));
		dateLongString.append(tdigit.format(m));
		dateLongString.append(tdigit.format(d));
		dateLongString.append(tdigit.format(t));
		dateLongString.append(tdigit.format(mm));
		dateLongString.append(tdigit.format(s));

		return dateLongString.toString();
	}
	
	
	
}
