package m2soft.rdsystem.server.log.report;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Enumeration;
import java.util.Properties;
import java.util.StringTokenizer;
import java.util.Vector;

import m2soft.rdsystem.server.master.manager.ReportLogWriter;

/**
 * Holds the most recent report log entries in memory, at most MAXSIZE (100), and searches them by
 * substring match against any property value.
 */
public abstract class ReportLogWriterImpl implements ReportLogWriter {
	public static boolean				debug		= false;
	private Vector<Properties>		rLogTable	= new Vector<Properties>();
	private static final int		MAXSIZE	= 100;
	
	/*
	 * AND_SEARCH is a type of query where the search results should fill all
	 * the conditions, e.g. kw1 && kw2 && kw3. A query without any sign is
	 * also treated as AND_SEARCH.
	 */
	public static final int			AND_SEARCH			= 100;
	/*
	 * OR_SEARCH is a type of query where the search results should fill
	 * either of the conditions, e.g. kw1 || kw2 || kw3.
	 */
	public static final int			OR_SEARCH			= 200;
	/*
	 * COMPLEX_SEARCH is a type of query that mixes both signs, e.g.
	 * kw1 && kw2 || kw3. The conditions are evaluated from left to right.
	 */
	public static final int			COMPLEX_SEARCH		= 300;
	private String						andSign				= "&&";
	private String						orSign				= "||";
	
	/**
	 * Always stores info. Returns true when there was room, and false when the oldest entry was
	 * dropped to make space, so the 101st call evicts entry 0 and returns false.
	 */
	public boolean log(Properties info) {
		// if there is a space available
		if (rLogTable.size() < MAXSIZE) {
			rLogTable.addElement(info);
			if (debug)
				printReportLogTable();
			return true;
		}
		// else, remove olde one and add new log
		rLogTable.removeElementAt(0); // remove olde one
		rLogTable.addElement(info);
		if (debug)
			printReportLogTable();
		return false;// if there is no space
	}
	
	/*
	 * This method reads the input string, and finds the search type. The input
	 * would contain one of the following: kwd && kwd; kwd || kwd; kwd && kwd
	 * || kwd;
	 */
	public int getSearchType(String input) {
		// Input without either sign is a single keyword and is handled as AND_SEARCH. Only input
		// holding both signs becomes COMPLEX_SEARCH.
		if (input.indexOf(andSign) == -1 && input.indexOf(orSign) == -1) {
			return AND_SEARCH;
		} else if (input.indexOf(andSign) != -1 && input.indexOf(orSign) == -1) {
			return AND_SEARCH;
		} else if (input.indexOf(andSign) == -1 && input.indexOf(orSign) != -1) {
			return OR_SEARCH;
		} else {
			return COMPLEX_SEARCH;
		}
	}
	
	/**
	 * Only AND_SEARCH and OR_SEARCH have a single delimiter; any other type gives null.
	 */
	public String getDelimiter(int searchType) {
		if (searchType == AND_SEARCH) {
			return andSign;
		} else if (searchType == OR_SEARCH) {
			return orSign;
		} else { // else return a null
			return null;
		}
	}
	
	public Properties[] select(String input) {
		if (debug)
			System.out.println("ReportLogWriter: " + "select(" + input + "): selecting..");
		int searchType = getSearchType(input);
		String[] typeSet = getSearchTypeSet(input);
		String[] set = getSearchSet(input, searchType, typeSet);
		Properties[] result = select(set, searchType, typeSet);
		return result;
	}
	
	public Properties[] select(String input, String currentDate) {
		if (debug)
			System.out.println("ReportLogWriter: " + "select(" + input + "): selecting..");
		int searchType = getSearchType(input);
		String[] typeSet = getSearchTypeSet(input);
		String[] set = getSearchSet(input, searchType, typeSet);
		Properties[] result = select(set, searchType, typeSet, currentDate);
		return result;
	}
	
	/**
	 * The set, type set and date are not used here; this returns every stored entry in table
	 * order.
	 */
	public Properties[] select(String[] set, int searchType, String[] typeSet, String currentDate) {
		Properties[] result = new Properties[rLogTable.size()];
		for (int i = 0; i < rLogTable.size(); i++) {
			result[i] = rLogTable.elementAt(i);
		}
		return result;
	}
	
	/*
	 * Get the number of days between start and end date
	 */
	public long getNumberOfDays(String startDate, String endDate) {
		// Returns startDate minus endDate, so the result is positive when startDate is later; a
		// start nine days after the end gives 9. If a string fails to parse, the stack trace is
		// printed and any date not yet parsed stays the current time.
		SimpleDateFormat myFormatter = new SimpleDateFormat("yyyyMMdd");
	    Date startingDate = new java.util.Date();
	    Date endingDate = new java.util.Date();
		try {
			startingDate = myFormatter.parse(startDate);
		    endingDate = myFormatter.parse(endDate);
		} catch (ParseException e) {
			e.printStackTrace();
		}
	    // Division truncates, so in a time zone with daylight saving a span that loses an hour
	    // comes out one day short: nine days minus one hour gives 8.
	    long diff = startingDate.getTime() - endingDate.getTime();
	    // to compute the difference in days (86400000 milliseconds)
	    long days = diff / (1000 * 60 * 60 * 24);
		return days;
	}
	
	/*
	 * The string has the file name indicated by a value i.e. rdreport_yyyyMMdd.log
	 * Extract a date to string type from the file name
	 */
	public String getDateString(String fileName) {
		if (fileName.indexOf('_') == -1) { // if file is rdreport.log that does not have a date info
			Date date = new Date();
		    SimpleDateFormat sf = new SimpleDateFormat("yyyyMMdd");
			return sf.format(date);
		}
		// Takes the text between the first '_' and ".log", so "rdreport_yyyyMMdd.log" gives
		// "yyyyMMdd". The name must contain ".log" after the underscore, or substring throws.
		return fileName.substring(fileName.indexOf('_')+1, fileName.indexOf(".log"));
	}
	
	/*
	 * get current date string
	 */
	public String getCurrentDateString(){
		Calendar cal = Calendar.getInstance();
	    SimpleDateFormat sf = new SimpleDateFormat("yyyyMMdd");
		return sf.format(cal.getTime());
	}
	
	/*
	 * This method set the search type to each of type set in an array.
	 */
	public String[] getSearchTypeSet(String input) {
		int andIndex = 0;
		int orIndex = 0;
		Vector<String> searchTypeSet = new Vector<String>();
		
		andIndex = input.indexOf(andSign);
		orIndex = input.indexOf(orSign);
		// Only mixed queries need the operator order; pure AND or pure OR input gives null.
		if (andIndex == -1 || orIndex == -1) {
			return null; // no need to cut and cast;
		} else {
			// Consumes the input from the left, recording each operator in order, so "a && b || c"
			// gives {"&&", "||"}. Cutting at index + 2 relies on both signs being two characters
			// long.
			while (true) {
				andIndex = input.indexOf(andSign);
				orIndex = input.indexOf(orSign);
				if (andIndex == -1 && orIndex == -1) {
					break;
				} else if (orIndex == -1) {
					searchTypeSet.addElement(andSign);
					input = input.substring(input.indexOf(andSign) + 2).trim();
				} else if (andIndex == -1) {
					searchTypeSet.addElement(orSign);
					input = input.substring(input.indexOf(orSign) + 2).trim();
				} else if (andIndex < orIndex) { // && comes first
					searchTypeSet.addElement(andSign);
					input = input.substring(input.indexOf(andSign) + 2).trim();
				} else { // || comes first
					searchTypeSet.addElement(orSign);
					input = input.substring(input.indexOf(orSign) + 2).trim();
				}
			}
			String[] typeSet = new String[searchTypeSet.size()];
			for (int i = 0; i < searchTypeSet.size(); i++) {
				typeSet[i] = "" + searchTypeSet.elementAt(i);
			}
			return typeSet;
		}
	}
	
	/*
	 * This method get the search strings and put them in an array. This method
	 * actually counts the number of search strings, and based on this number it
	 * create an array to return.
	 */
	public String[] getSearchSet(String input, int searchType, String[] typeSet) {
		if (searchType == AND_SEARCH || searchType == OR_SEARCH) {
			String delim = getDelimiter(searchType);
			// StringTokenizer treats each character of the delimiter as a separator and skips
			// empty tokens, so a keyword containing '&' (AND) or '|' (OR) is split as well.
			StringTokenizer tokenizer = new StringTokenizer(input, delim);
			int size = tokenizer.countTokens();
			String[] set = new String[size];
			int i = 0;
			while (tokenizer.hasMoreTokens()) {
				set[i++] = tokenizer.nextToken().trim();
			}
			return set;
		} else {
			if (typeSet != null) {
				// There is one keyword more than operators: "a && b || c" with {"&&", "||"} gives
				// {"a", "b", "c"}. The type set must come from the same input, or indexOf returns
				// -1 and substring throws.
				String[] set = new String[typeSet.length + 1];
				int i = 0;
				int index = 0;
				String value = null;
				for (int j = 0; j < typeSet.length; j++) {
					index = input.indexOf(typeSet[i]);
					value = input.substring(0, index);
					input = input.substring(index + 2);
					set[i++] = value.trim();
				}
				set[typeSet.length] = input.trim();
				return set;
			} else {
				System.out
						.println("ReportLogWriterImpl: getSearchSet: "
								+ "Error reported: The value of typeSet has to be passed on.");
				return null;
			}
		}
	}
	
	/*
	 * Searches with the AND condition.
	 */
	public Properties[] select(String[] set) {
		return select(set, AND_SEARCH, null);
	}
	
	/*
	 * Searches with the given search type and no type set.
	 */
	public Properties[] select(String[] set, int searchType) {
		return select(set, searchType, null);
	}
	
	/*
	 * Searches with the given search type; typeSet is used for complex
	 * searches.
	 */
	public Properties[] select(String[] set, int searchType, String[] typeSet) {
		// Any type other than AND_SEARCH or OR_SEARCH runs as a complex search, which needs
		// typeSet.
		Vector<Properties> found = new Vector<Properties>();
		if (searchType == AND_SEARCH) {
			found = getAndSearchResult(set);
		} else if (searchType == OR_SEARCH) {
			found = getOrSearchResult(set);
		} else {
			found = getComplexSearchResult(set, typeSet);
		}
		Properties[] result = new Properties[found.size()];
		for (int i = 0; i < found.size(); i++) {
			result[i] = found.elementAt(i);
		}
		return result;
	}
	
	/*
	 * This method is a method executed during a query have been made with AND
	 * condition.
	 */
	public Vector<Properties> getAndSearchResult(String[] set) {
		// Keeps an entry when every keyword is a case-sensitive substring of at least one of its
		// property values. An empty keyword set matches nothing, because add starts false.
		Vector<Properties> found = new Vector<Properties>();
		Properties pro = null; // make at all blank
		Enumeration<?> enu = null; // make at all blank
		String key = null; // make at all blank
		String value = null; // make at all blank
		for (int i = 0; i < rLogTable.size(); i++) {
			pro = rLogTable.elementAt(i);
			boolean add = false;
			for (int j = 0; j < set.length; j++) {
				add = false; // refresh
				enu = pro.propertyNames();
				while (enu.hasMoreElements()) { // roll the properties name
					key = (String) enu.nextElement();
					value = pro.getProperty(key, "");
					if (value.indexOf(set[j]) != -1) {
						add = true;
					}
				}
				if (!add) {
					break;
				}
			}
			if (add) {
				found.addElement(pro);
			}
		}
		return found;
	}
	
	/*
	 * This method is a method executed during a query have been made with OR
	 * condition.
	 */
	public Vector<Properties> getOrSearchResult(String[] set) {
		Vector<Properties> found = new Vector<Properties>();
		Properties pro = null; // make at all blank
		Enumeration<?> enu = null; // make at all blank
		String key = null; // make at all blank
		String value = null; // make at all blank
		for (int i = 0; i < rLogTable.size(); i++) {
			pro = rLogTable.elementAt(i);
			// The labelled break adds each entry at most once, however many keywords it matches.
			// An empty keyword set matches nothing.
			search: for (int j = 0; j < set.length; j++) {
				enu = pro.propertyNames();
				while (enu.hasMoreElements()) { // roll the properties name
					key = (String) enu.nextElement();
					value = pro.getProperty(key, "");
					if (value.indexOf(set[j]) != -1) {
						found.addElement(pro);
						break search;// you need only to add once
					}
				}
			}
		}
		return found;
	}
	
	/*
	 * This method is a method executed during a query have been made with
	 * complex condition.
	 */
	public Vector<Properties> getComplexSearchResult(String[] set, String[] typeSet) {
		Vector<Properties> found = new Vector<Properties>();
		boolean[] bSet = new boolean[set.length];
		// if found, make the array location as true, otherwise false.
		Properties pro = null; // make at all blank
		Enumeration<?> enu = null; // make at all blank
		String key = null; // make at all blank
		String value = null; // make at all blank
		for (int i = 0; i < rLogTable.size(); i++) {
			pro = rLogTable.elementAt(i);
			for (int j = 0; j < set.length; j++) {
				enu = pro.propertyNames();
				while (enu.hasMoreElements()) { // roll the properties name
					key = (String) enu.nextElement();
					value = pro.getProperty(key, "");
					// Stopping at the first match keeps the slot true; otherwise the last property
					// checked leaves it false.
					if (value.indexOf(set[j]) != -1) {
						bSet[j] = true;
						break;
					} else {
						bSet[j] = false;
					}
				}
			}
			if (getBooleanTestingResult(bSet, typeSet)) {
				found.addElement(pro);
			}
		}
		return found;
	}
	
	/*
	 * Get a result of test based on the boolean array.
	 */
	public boolean getBooleanTestingResult(boolean[] bSet, String[] typeSet) {
		// Folds the flags strictly left to right with no precedence, so "a || b && c" means (a ||
		// b) && c. typeSet[j] joins bSet[j] and bSet[j + 1], so typeSet needs at least bSet.length
		// - 1 entries. With fewer than two flags the loop never runs and the result is false.
		boolean first = false;
		boolean second = false;
		for (int j = 0; j < bSet.length - 1; j++) {
			if (j == 0) {
				first = bSet[j];
			}
			second = bSet[j + 1];
			if (typeSet[j].equals(andSign)) {
				if (first && second) {
					first = true;
				} else {
					first = false;
				}
			} else {
				if (first == false && second == false) {
					first = false;
				} else {
					first = true;
				}
			}
		}
		return first;
	}
	
	public void printReportLogTable() { // debugging
		Properties pro = null; // make at all blank
		Enumeration<?> enu = null; // make at all blank
		String key = null; // make at all blank
		System.out.println("------------------------------------------");
		for (int i = 0; i < rLogTable.size(); i++) {
			pro = rLogTable.elementAt(i);
			enu = pro.propertyNames();
			System.out.print("[" + i + "] ");
			while (enu.hasMoreElements()) {
				key = (String) enu.nextElement();
				System.out.print(key + "=" + pro.getProperty(key, "") + "|");
			}
			System.out.println("");
		}
		System.out.println("------------------------------------------");
	}
	
	/**
	 * Returns all of memResult first, then each entry of result whose RDID is not in memResult.
	 * Every entry of result must have an RDID. Duplicates inside result itself are both kept,
	 * since they are checked only against memResult.
	 */
	public Properties[] sumResults(Properties[] memResult, Properties[] result) {
		if (memResult == null) {
			memResult = new Properties[0];
		}
		if (result == null) {
			result = new Properties[0];
		}
		Vector<Properties> addition = new Vector<Properties>();
		for (int i = 0; i < memResult.length; i++) {
			addition.addElement(memResult[i]);
		}
		Properties rIns = null;
		Properties mIns = null;
		String rID = null;
		String mID = null;
		boolean found = false;
		for (int i = 0; i < result.length; i++) { // have to make a check the duplication of RDID
			rIns = result[i];
			rID = rIns.getProperty("RDID");
			found = false;
			for (int j = 0; j < memResult.length; j++) {
				mIns = memResult[j];
				mID = mIns.getProperty("RDID");
				if (rID.equals(mID)) {
					found = true;
				}
			}
			if (!found) {
				addition.addElement(rIns);
			}
		}
		Properties[] fResult = new Properties[addition.size()];
		for (int i = 0; i < addition.size(); i++) {
			fResult[i] = addition.elementAt(i);
		}
		return fResult;
	}
	
	public Vector<Properties> sumResults(Vector<Properties> result1, Vector<Properties> result2) {
		if (result1 == null) {
			result1 = new Vector<Properties>();
		}
		if (result2 == null) {
			result2 = new Vector<Properties>();
		}
		Vector<Properties> addition = new Vector<Properties>();
		// addition is result1 itself, so result1 is changed and returned. The inner loop reads
		// result1.size() as it grows, so duplicates within result2 are dropped too. Every result2
		// entry needs an RDID.
		addition = result1;
		Properties oneIns = null;
		Properties twoIns = null;
		String oneID = null;
		String twoID = null;
		boolean found = false;
		for (int i = 0; i < result2.size(); i++) { // have to make a check the duplication of RDID
			twoIns = result2.elementAt(i);
			twoID = twoIns.getProperty("RDID");
			found = false;
			for (int j = 0; j < result1.size(); j++) {
				oneIns = result1.elementAt(j);
				oneID = oneIns.getProperty("RDID");
				if (twoID.equals(oneID)) {
					found = true;
				}
			}
			if (!found) {
				addition.addElement(twoIns);
			}
		}
		return addition;
	}
	
	public void selectTest(String input) {
		// Runs a single-keyword AND search and prints each match as key=value pairs on one line.
		String[] set = { input };
		Properties[] pro = select(set, AND_SEARCH);
		Properties proIns = null;
		Enumeration<?> enu = null;
		String key = null;
		String value = null;
		for (int i = 0; i < pro.length; i++) {
			proIns = pro[i];
			enu = proIns.propertyNames();
			System.out.print("|");
			while (enu.hasMoreElements()) {
				key = enu.nextElement() + "";
				value = proIns.getProperty(key);
				System.out.print(key + "=" + value + "|");
			}
			System.out.println();
		}
	}
	
}
