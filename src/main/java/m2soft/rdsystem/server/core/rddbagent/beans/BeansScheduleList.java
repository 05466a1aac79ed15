/*
 * Holds one schedule record as a plain data bean: an int id, four int paging counters, and String
 * fields for the report file and its parameters, a start date, the one-time, day-of-week, monthly
 * and week-of-month launch settings, mail and send options, flag-like *_check values and a
 * start/end date range. Callers fill it through setters and read it back through getters; no
 * method reads one field to compute another. Each String getter turns a null field into an empty
 * string and stores that, so String reads never return null. The int getters return the stored
 * value unchanged, and setStart_yyyy is the one setter that maps null to "" at write time.
 */
package m2soft.rdsystem.server.core.rddbagent.beans;

/**
 * Carries no validation or cross-field rules, so any String, null included, can be stored. It does
 * not override equals or hashCode, so two instances with identical field values still compare as
 * different objects.
 */
public class BeansScheduleList 
{
    private int scid;//schedule id값
   	/**
   	 * These four counters are independent ints with no enforced relation; for example, totalrecord
   	 * 10 with remainrecord 25 is stored as given, and negative values are kept too.
   	 */
   	private int parserowcount;
   	private int parserows;
   	private int totalrecord;
   	private int remainrecord;
   	private int cntList;
   	
    private String scname; //schedule 이름
    private String reportfilename;//mrdfilename
	private String parameters;//mrd parameters
	private String ocxhtmname;	//html 저장이름
	
	/**
	 * Date and time parts are kept as raw strings and never parsed, so "7" and "07" stay distinct
	 * values and a non-numeric month is accepted.
	 */
	private String start_yyyy;
	private String start_mm;
	private String start_dd;
    private String start_hh;
    
    /**
     * Only the raw value is stored; nothing here decides which of the once_, sdayofweek_ or
     * everymonth_ groups applies for a given launch_type.
     */
    private String launch_type;//단위기간
    private String once_yyyy;
    private String once_mm;
    private String once_dd;
    private String once_hh;
    private String once_minute;
    
    private String sdayofweek;//일단위 기간
    private String sdayofweek_hours;
    private String sdayofweek_minute;
    
    private String everymonth_type;//월단위 기간
    private String everymonth_dd;
    private String everymonth_hh;
    private String everymonth_minute;
    
    private String everymonth_weekweek;//주단위 기간
    private String everymonth_dayofweekweek;
    private String everymonth_hoursofweekweek;
    private String everymonth_minuteofweekweek;
    
    private String sendmail;
    private String mailto;
    private String refto;
    private String send_type;
    
    /**
     * The launch_check_* fields are set independently, so nothing stops several of them from being
     * non-empty at the same time.
     */
    private String launch_check_once;
    private String launch_check_everyweek;
    private String launch_check_everymonth;
    
    //월단위
    private String everymonth_type_day;
    private String everymonth_type_month;
    
    /**
     * Like the launch checks, these four send flags are not kept mutually exclusive by this class.
     */
    private String sendmail_check;
    private String sendmailno_check;
    private String send_type_url_check;
    private String send_type_html_check;
    
    private String launch_check_everyday;

	/**
	 * Start and end parts of a range; only the end carries hour and minute fields, and no ordering
	 * check exists, so an end earlier than the start is stored without complaint.
	 */
	private String syear;
	private String smonth;
	private String sday;
	private String eyear;
	private String emonth;
	private String eday;
	private String ehour;
	private String emin;

	
	  
	/**
	 * Declared with a void return, so Java treats this as an ordinary method rather than a
	 * constructor: it runs only when a caller invokes it. Until then the String fields hold null
	 * and the ints hold 0, which is why every String getter carries its own null check. Calling it
	 * resets every field, wiping any values set before.
	 */
	public void BenasScheduleList()
	{
		this.parserowcount = 0;
		this.parserows = 0;
	    this.totalrecord = 0;
	    this.remainrecord = 0;
	   	this.cntList = 0;
		this.scid = 0;//schedule id값
	    this.scname = "";//schedule 이름
	    this.reportfilename = "";//mrdfilename
		this.parameters = "";//mrd parameters
		this.ocxhtmname = "";	//html 저장이름
	    this.start_yyyy = "";
	    this.start_mm = "";
	    this.start_dd = "";
	    this.start_hh = "";    
	    this.launch_type = "";//단위기간
	    this.once_yyyy = "";
	    this.once_mm = "";
	    this.once_dd = "";
	    this.once_hh = "";
	    this.once_minute = "";
	    this.sdayofweek = "";//일단위 기간
	    this.sdayofweek_hours = "";
	    this.sdayofweek_minute = "";
	    this.everymonth_type = "";//월단위 기간
	    this.everymonth_dd = "";
	    this.everymonth_hh = "";
	    this.everymonth_minute = "";
	    this.everymonth_weekweek = "";//주단위 기간
	    this.everymonth_dayofweekweek = "";
	    this.everymonth_hoursofweekweek = "";
	    this.everymonth_minuteofweekweek = "";
	    this.sendmail = "";
	    this.mailto = "";
	    this.refto = "";
	    this.send_type = "";
	    this.launch_check_once = "";
	    this.launch_check_everyweek = "";
	    this.launch_check_everymonth = "";
	    //월단위
	    this.everymonth_type_day = "";
	    this.everymonth_type_month = "";
	    this.sendmail_check = "";
	    this.sendmailno_check = "";
	    this.send_type_url_check = "";
	    this.send_type_html_check = "";
	    this.launch_check_everyday = "";
		this.syear = "";
		this.smonth = "";
		this.sday = "";
		this.eyear = "";
		this.emonth = "";
		this.eday = "";
		this.ehour = "";
		this.emin = "";	
	    
	}
		
    /**
     * Stores the argument as given, null included; the matching getter is what turns a stored null
     * into "".
     */
    public void setLaunch_check_everyday(String launch_check_everyday)
    {
    	this.launch_check_everyday = launch_check_everyday;
    }
    
    /**
     * Lazy default: on a null field this getter writes "" back into the field before returning it.
     * Example: after setLaunch_check_everyday(null), the first get returns "", and from then on
     * the field itself holds "". The same pattern repeats in every String getter below.
     */
    public String getLaunch_check_everyday()
    {
    	if(this.launch_check_everyday == null)
    		this.launch_check_everyday = "";
    	
    	return this.launch_check_everyday;
    }
    
    
    /**
     * Accepts null like the other plain setters; no check against the value of the other
     * launch_check_* fields.
     */
    public void setLaunch_check_once(String launch_check_once)
    {
    	this.launch_check_once = launch_check_once;
    }
    
    public String getLaunch_check_once()
    {
    	if(this.launch_check_once == null)
    		this.launch_check_once = "";
    	
    	return this.launch_check_once;
    }

    public void setLaunch_check_everyweek(String launch_check_everyweek)
    {
    	this.launch_check_everyweek = launch_check_everyweek;
    }
        
    public String getLaunch_check_everyweek()
    {  
    	if(this.launch_check_everyweek == null)
    		this.launch_check_everyweek = "";
    	
    	return this.launch_check_everyweek;
    }
    	
    	public void setLaunch_check_everymonth(String launch_check_everymonth)
    	{
    		this.launch_check_everymonth = launch_check_everymonth;
    	}
    
    public String getLaunch_check_everymonth()
    {
    	if(this.launch_check_everymonth == null)
    		this.launch_check_everymonth = "";
    	
    	return this.launch_check_everymonth;    	
    }
    
    /**
     * The everymonth_type_day and everymonth_type_month values are stored separately from
     * everymonth_type; the class does not keep them consistent with it.
     */
    public void setEverymonth_type_day(String everymonth_type_day)
    {
    	this.everymonth_type_day = everymonth_type_day;
    }
  
    public String getEverymonth_type_day()
    {
    	if(this.everymonth_type_day == null)
    		this.everymonth_type_day = "";
    	
    	return this.everymonth_type_day;
    }
    
    public void setEverymonth_type_month(String everymonth_type_month)
    {
    	this.everymonth_type_month = everymonth_type_month;
    }
    
    public String getEverymonth_type_month()
    {
    	if(this.everymonth_type_month == null)
    		this.everymonth_type_month = "";
    	
    	return this.everymonth_type_month;    	
    }
		
    /**
     * sendmail_check and sendmailno_check are separate fields, so both can be non-empty at once.
     */
    public void setSendmail_check(String sendmail_check)
    {
    	this.sendmail_check = sendmail_check;
    }
  	
    public String getSendmail_check()
    {
    	if(this.sendmail_check == null)
    		this.sendmail_check = "";
    	
    	return this.sendmail_check;
    }

    public void setSendmailno_check(String sendmailno_check)
    {
    	this.sendmailno_check = sendmailno_check;
    }
 	
    public String getSendmailno_check()
    {
    	if(this.sendmailno_check == null)
    		this.sendmailno_check = "";
    	
    	return this.sendmailno_check;
    }
    	
    /**
     * Stores the URL send flag verbatim; the HTML flag is unaffected.
     */
    public void setSend_type_url_check(String send_type_url_check)
    {
    	this.send_type_url_check = send_type_url_check;
    }
    	
    public String getSend_type_url_check()
    {
    	if(this.send_type_url_check == null)
    		this.send_type_url_check = "";
    	
    	return this.send_type_url_check;
    }
    	
    
    public void setSend_type_html_check(String send_type_html_check)
    {
    	this.send_type_html_check = send_type_html_check;
    }
    	
    
    public String getSend_type_html_check()
    {
    	if(this.send_type_html_check == null)
    		this.send_type_html_check = "";
    	
    	return this.send_type_html_check;
    }
    	
    /**
     * Int setters have no null case to handle and apply no range check; zero and negative values
     * pass straight through.
     */
    public void setParserowcount(int parserowcount)
    {
       	this.parserowcount = parserowcount;
    }
   	
   	public int getParserowcount()
   	{
   		return this.parserowcount;
   	}
   		
   	public void setParserows(int parserows)
    {
       	this.parserows = parserows;
    }
   	
   /**
    * Returns the stored count unchanged; it is 0 until set because Java zero-initialises int
    * fields.
    */
   public int getParserows()
   {
   	return this.parserows;
   }

   public void setRemainrecord(int remainrecord)
   {
  	this.remainrecord = remainrecord;
   }
  	
  /**
   * No relation to totalrecord is computed here; the caller supplies this value directly.
   */
  public int getRemainrecord()
  {
  	return this.remainrecord;
   }
  
  public void setCntList(int cntList)
  {
  	this.cntList = cntList;
  }
  	
  /**
   * Returned as set; the bean never updates cntList itself.
   */
  public int getCntList()
  {
  	return this.cntList;
  }
  		
  	/**
  	 * Start-of-range year, stored as given; the getter below supplies "" in place of null.
  	 */
  	public void setSyear(String syear)
  	{
  	   	this.syear = syear;
  	}
   	public String getSyear()
   	{
   		if(this.syear == null)
   			this.syear = "";
   		return this.syear;
   	}
    public void setSmonth(String smonth)
  	{
  	   	this.smonth = smonth;
  	}
   	public String getSmonth()
   	{
  		if(this.smonth == null)
  			this.smonth = "";
  		return this.smonth;
  	}
    public void setSday(String sday)
  	{
  	   	this.sday = sday;
  	}
  	public String getSday()
  	{
  	if(this.sday == null)
		this.sday = "";
	return this.sday;	
  	}
    /**
     * End-of-range fields follow the same pattern: verbatim store, lazy "" on read.
     */
    public void setEyear(String eyear)
  	{
  	   	this.eyear = eyear;
  	}
    public String getEyear()
	{
	if(this.eyear == null)
		this.eyear = "";
	return this.eyear;
	}
    public void setEmonth(String emonth)
  	{
  	   	this.emonth = emonth;
  	}
    public String getEmonth()
  	{
    if(this.emonth == null)
    	this.emonth = "";
    return this.emonth;
  	}
  	public void setEday(String eday)
  	{
  	   	this.eday = eday;
  	}
   public String getEday()
   {
    if(this.eday == null)
    	this.eday = "";
    return this.eday;
    }
   /**
    * ehour and emin have no start-side counterparts in this class.
    */
   public void setEhour(String ehour)
   {
  	   	this.ehour = ehour;
  	}
   public String getEhour()
   {
    if(this.ehour == null)
    	this.ehour = "";
    return this.ehour;
   }
    public void setEmin(String emin)
    {
  	   	this.emin = emin;
  	}
   public String getEmin()
   {
    if(this.emin == null)
    	this.emin = "";
    return this.emin;
   }
  		
  /**
   * Stored as given; nothing recalculates remainrecord when this changes.
   */
  public void setTotalrecord(int totalrecord)
  {
     	this.totalrecord = totalrecord;
  }
 	
 public int getTotalrecord()
 {
 	return this.totalrecord;
 }
			
  /**
   * The id is a plain int with no uniqueness or sign check; an unset bean reports 0.
   */
  public void setScid(int scid)
  {
     	this.scid = scid;
  }
 	
 public int getScid()
 {
 	return this.scid;
 }
 	
 public void setScname(String scname)
 {
 	this.scname = scname;
 } 
  /**
   * Returns "" rather than null when no name was set, so callers can concatenate or compare
   * without a null check.
   */
  public String getScname()
  {
  	if(this.scname == null)
		this.scname = "";
	return this.scname;
  }
 	
  public void setReportfilename(String reportfilename)
  {
  	this.reportfilename = reportfilename;
  } 
   public String getReportfilename()
   {
  	if(this.reportfilename == null)
  		this.reportfilename = "";
  	return this.reportfilename;
   	}
   
  /**
   * Parameters are kept as one opaque string; nothing here splits or escapes them.
   */
  public void setParameters(String parameters)
  {
  	this.parameters = parameters;
  } 
  public String getParameters()
  {
	 if(this.parameters == null)
		this.parameters = "";
	return this.parameters;
  }
   
  public void setOcxhtmname(String ocxhtmname)
  {
    this.ocxhtmname = ocxhtmname;
  } 
  public String getOcxhtmname()
  {
	 if(this.ocxhtmname == null)
		this.ocxhtmname = "";
	return this.ocxhtmname;
  }
   
   /**
    * Unlike the other String setters, this one maps null to "" before storing, so after any call
    * to it the field is never null. The getter's null check still matters when the field was never
    * set.
    */
   public void setStart_yyyy(String start_yyyy)
   {
   	if(start_yyyy == null)
   		start_yyyy = "";
   	this.start_yyyy = start_yyyy;
   } 
   /**
    * Same lazy default as the other getters; it only fires if setStart_yyyy was never called.
    */
   public String getStart_yyyy()
   {
   	if(this.start_yyyy == null)
   		this.start_yyyy = "";
   	return this.start_yyyy;
   }
   
   public void setStart_mm(String start_mm)
   {
    this.start_mm = start_mm;
   } 
   public String getStart_mm()
   {
  	 if(this.start_mm == null)
  		this.start_mm = "";
  	return this.start_mm;
   }
   
   public void setStart_dd(String start_dd)
   {
    this.start_dd = start_dd;
   } 
   public String getStart_dd()
   {
	 if(this.start_dd == null)
		this.start_dd = "";
	return this.start_dd;
   }
   
   public void setStart_hh(String start_hh)
   {
    this.start_hh = start_hh;
   } 
   public String getStart_hh()
   {
  	 if(this.start_hh == null)
  		this.start_hh = "";
  	return this.start_hh;
   }
   
   /**
    * Free-form value; the class does not restrict it to a known set.
    */
   public void setLaunch_type(String launch_type)
   {
    this.launch_type = launch_type;
   } 
   public String getLaunch_type()
   {
  	 if(this.launch_type == null)
  		this.launch_type = "";
  	return this.launch_type;
   }
   
   /**
    * The once_ fields are five separate strings with no combined date check, so a day of "31" with
    * a month of "2" is accepted.
    */
   public void setOnce_yyyy(String once_yyyy)
   {
    this.once_yyyy = once_yyyy;
   } 
   public String getOnce_yyyy()
   {
	 if(this.once_yyyy == null)
		this.once_yyyy = "";
	return this.once_yyyy;
   }
   
   public void setOnce_mm(String once_mm)
   {
    this.once_mm = once_mm;
   } 
   public String getOnce_mm()
   {
  	 if(this.once_mm == null)
  		this.once_mm = "";
  	return this.once_mm;
   }
   
   public void setOnce_dd(String once_dd)
   {
    this.once_dd = once_dd;
   } 
   public String getOnce_dd()
   {
	 if(this.once_dd == null)
		this.once_dd = "";
	return this.once_dd;
   }
   
   public void setOnce_hh(String once_hh)
   {
    this.once_hh = once_hh;
   } 
   public String getOnce_hh()
   {
  	 if(this.once_hh == null)
  		this.once_hh = "";
  	return this.once_hh;
   }
   
   public void setOnce_minute(String once_minute)
   {
    this.once_minute = once_minute;
   } 
   public String getOnce_minute()
   {
  	 if(this.once_minute == null)
  		this.once_minute = "";
  	return this.once_minute;
   }
   
   /**
    * sdayofweek is stored as a single string; if it holds several days, any splitting happens
    * outside this class.
    */
   public void setSdayofweek(String sdayofweek)
   {
    this.sdayofweek = sdayofweek;
   } 
   public String getSdayofweek()
   {
  	 if(this.sdayofweek == null)
  		this.sdayofweek = "";
  	return this.sdayofweek;
   }
   
   public void setSdayofweek_hours(String sdayofweek_hours)
   {
    this.sdayofweek_hours = sdayofweek_hours;
   } 
   public String getSdayofweek_hours()
   {
	 if(this.sdayofweek_hours == null)
		this.sdayofweek_hours = "";
	return this.sdayofweek_hours;
   }
   
   public void setSdayofweek_minute(String sdayofweek_minute)
   {
    this.sdayofweek_minute = sdayofweek_minute;
   } 
   public String getSdayofweek_minute()
   {
	 if(this.sdayofweek_minute == null)
		this.sdayofweek_minute = "";
	return this.sdayofweek_minute;
   }
   
   /**
    * everymonth_type is stored apart from the *_type_day and *_type_month fields and is not
    * derived from them.
    */
   public void setEverymonth_type(String everymonth_type)
   {
    this.everymonth_type = everymonth_type;
   } 
   public String getEverymonth_type()
   {
	 if(this.everymonth_type == null)
		this.everymonth_type = "";
	return this.everymonth_type;
   }
   
   public void setEverymonth_dd(String everymonth_dd)
   {
    this.everymonth_dd = everymonth_dd;
   } 
   public String getEverymonth_dd()
   {
	 if(this.everymonth_dd == null)
		this.everymonth_dd = "";
	return this.everymonth_dd;
   }
   
   public void setEverymonth_hh(String everymonth_hh)
   {
    this.everymonth_hh = everymonth_hh;
   } 
   public String getEverymonth_hh()
   {
	 if(this.everymonth_hh == null)
		this.everymonth_hh = "";
	return this.everymonth_hh;
   }
   
   public void setEverymonth_minute(String everymonth_minute)
   {
    this.everymonth_minute = everymonth_minute;
   } 
   public String getEverymonth_minute()
   {
  	 if(this.everymonth_minute == null)
  		this.everymonth_minute = "";
  	return this.everymonth_minute;
   }
    
   /**
    * The weekweek group mirrors the monthly fields but is stored independently; setting one group
    * does not clear the other.
    */
   public void setEverymonth_weekweek(String everymonth_weekweek)
   {
    this.everymonth_weekweek = everymonth_weekweek;
   } 
   public String getEverymonth_weekweek()
   {
	 if(this.everymonth_weekweek == null)
		this.everymonth_weekweek = "";
	return this.everymonth_weekweek;
   }
   
   public void setEverymonth_dayofweekweek(String everymonth_dayofweekweek)
   {
    this.everymonth_dayofweekweek = everymonth_dayofweekweek;
   } 
   public String getEverymonth_dayofweekweek()
   {
  	 if(this.everymonth_dayofweekweek == null)
  		this.everymonth_dayofweekweek = "";
  	return this.everymonth_dayofweekweek;
   }
   
    public void setEverymonth_hoursofweekweek(String everymonth_hoursofweekweek)
   {
    this.everymonth_hoursofweekweek = everymonth_hoursofweekweek;
   } 
   public String getEverymonth_hoursofweekweek()
   {
	 if(this.everymonth_hoursofweekweek == null)
		this.everymonth_hoursofweekweek = "";
	return this.everymonth_hoursofweekweek;
   }
   
   public void setEverymonth_minuteofweekweek(String everymonth_minuteofweekweek)
   {
    this.everymonth_minuteofweekweek = everymonth_minuteofweekweek;
   } 
   public String getEverymonth_minuteofweekweek()
   {
  	 if(this.everymonth_minuteofweekweek == null)
  		this.everymonth_minuteofweekweek = "";
  	return this.everymonth_minuteofweekweek;
   }
    
   /**
    * Stored verbatim; it is not tied to sendmail_check or sendmailno_check.
    */
   public void setSendmail(String sendmail)
   {
    this.sendmail = sendmail;
   } 
   public String getSendmail()
   {
	 if(this.sendmail == null)
		this.sendmail = "";
	return this.sendmail;
   }
   
   /**
    * Recipient text is kept as one string with no splitting or format check.
    */
   public void setMailto(String mailto)
   {
    this.mailto = mailto;
   } 
   public String getMailto()
   {
  	 if(this.mailto == null)
  		this.mailto = "";
  	return this.mailto;
   }
   
   /**
    * Same as mailto: stored as given, lazy "" on read.
    */
   public void setRefto(String refto)
   {
    this.refto = refto;
   } 
   public String getRefto()
   {
	 if(this.refto == null)
		this.refto = "";
	return this.refto;
   }
   
   /**
    * Stored as given; it is not kept in step with send_type_url_check or send_type_html_check.
    */
   public void setSend_type(String send_type)
   {
  	this.send_type = send_type;
   } 
   /**
    * Last of the lazy-default getters; a never-set send_type reads as "" and stays "" afterwards.
    */
   public String getSend_type()
   {
	if(this.send_type == null)
		this.send_type = "";
	return this.send_type;
   }
       
}
