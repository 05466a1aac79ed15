package m2soft.rdsystem.server.log.report.file;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.Enumeration;
import java.util.Properties;
import java.util.StringTokenizer;
import java.util.Vector;

import m2soft.rdsystem.server.Server;
import m2soft.rdsystem.server.core.rddbagent.util.RDUtil;
import m2soft.rdsystem.server.log.l.RdLog;
import m2soft.rdsystem.server.log.report.ReportLogWriterImpl;
import m2soft.rdsystem.server.logger.Logger;
import m2soft.rdsystem.server.master.manager.ReportSet;
import m2soft.rdsystem.server.master.manager.ReportSetImpl;
import m2soft.rdsystem.server.master.properties.ReportLogParam;

/**
 * <p class="secdes">
 * Report log file writer. This class writes and read report log information on
 * file. 
 * </p>
 */
public class ReportLogFileWriter extends ReportLogWriterImpl {

	/**
	 * Enables debug output
	 */
	public static boolean debug = false;

	/**
	 * Logger instance queuing and flushing log on a log file.
	 */
	private Logger logger = null;

	/**
	 * Current Log File name
	 */
	private String logfilename = "reportlog";

	/**
	 * Last search result
	 */
	private Properties[] result = new Properties[0];

	/**
	 * date period range
	 */
	private int searchRange = 0;

	/**
	 * Constructor initializes class member variables. This builds up Logger
	 * instance and sets the logging method.
	 * 
	 * @param logdir
	 *            the directory path to be set
	 * @param searchRange
	 *            date range period for search
	 */
	public ReportLogFileWriter(String logdir, int searchRange) {

		if (debug) {
			System.out.println("============================================");
			System.out.println("ReportLogFileWriter: Report Log Table");
			System.out.println("ReportLogFileWriter: Log Directory: " + logdir);
		}

		Server.debugPrint("RDServer : Report Log File Manager Starts..");

		// Backslashes become forward slashes before the path reaches Logger; java.io.File also
		// accepts '/' on Windows, so every later new File(logger.getLogDir()) sees one form.
		logdir = logdir.replace('\\', '/');

		logger = new Logger(logfilename);
		logger.setLogDir(logdir);
		logger.setMethod(1);

		// Number of days covered by one search range
		this.searchRange = searchRange;
	}

	/**
	 * <p>
	 * Logs report detailed information on a file by appending to file. The file
	 * to be appended is logfilename + date.
	 * </p>
	 * 
	 * @param info
	 *            property form information
	 * @see Logger
	 * @return If append is successful, return true. Otherwise return false
	 */
	public boolean log(Properties info) {
		// The return value comes only from the in-memory log in the superclass. The file append
		// below does not change it.
		boolean success = super.log(info);

		// Each entry is written as one "|key=value|..." line with CR/LF escaped, because
		// loadFromFile reads the file back one line per entry.
		logger.log(getLogInstanceAsStr(info));
		if (debug)
			System.out.println("RDReportFileWriter: logging..");

		return success;
	}

	/**
	 * <p>
	 * Gets report data from the log file with specified date and converts to the
	 * "Properties" instance. The result has all the log information whether
	 * owner is specified or not.
	 * </p>
	 * 
	 * @param date
	 *            date string contained in the log file name
	 * @return Properties of report log
	 */
	public Properties[] selectByDate(String date) {

		// Only the first nonempty file whose name contains the date is read. listFiles gives no
		// order, so if several names contain the date, which one is read depends on the platform.
		Properties[] fileResult = null;
		Vector fileSearchResult = new Vector();

		// Keep contents from file
		Vector contents = null;

		// Open Directory instance
		File direc = new File(logger.getLogDir());

		// Check if it is directory and read files from this dir
		if (direc.isDirectory()) {

			// Get All Files from the Dir
			File[] list = direc.listFiles();

			// Log File instance
			File file = null;

			// Log File name
			String fileName = null;

			if (debug)
				System.out
						.println("ReportLogFileWriter: selectByFile: Searching on "
								+ logger.getLogDir());

			// Check Log files - Exclude zero bytes file.
			for (int i = 0; i < list.length; i++) {
				// Gets the path name
				file = list[i];
				fileName = file.getName();

				// Current File Name should contains a date info
				if ((file.length() != 0) && (file.isFile())
						&& (fileName.indexOf(date) != -1)) {

					if (debug)
						System.out
								.println("ReportLogFileWriter: selectByFile: Found File Path: "
										+ file.getPath());

					// Load data from the file
					contents = loadFromFile(file.getPath());

					// Search and set result vector instance; empty value matches any line
					String[] set = { "" };
					// Search type 200 with an empty value matches every line, because indexOf("")
					// returns 0.
					fileSearchResult = searchOnFile(fileSearchResult, contents,
							set, 200, null);

					// The leading date is the one
					break;
				}
			}
		} else {
			RdLog.Log(this.getClass().getName(), "selectByDate()", "The specified path "
					+ logger.getLogDir() + " is not a directory.",
					0);
		}

		// Convert Vector to property array
		fileResult = new Properties[fileSearchResult.size()];
		Properties ins = null;
		for (int i = 0; i < fileSearchResult.size(); i++) {
			ins = (Properties) fileSearchResult.elementAt(i);

			// set to result
			fileResult[i] = ins;
		}

		return fileResult;
	}

	/**
	 * <p>
	 * Gets report data from the log files with specified keys and convert to
	 * <tt>ReportSet</tt> instance. Returns null if the parameters match none of
	 * the handled cases.
	 * </p>
	 * 
	 * @param reportLogParam
	 *            the search parameters
	 * @return ReportSet
	 */
	public ReportSet select(ReportLogParam reportLogParam) {
		// input must be non-null, since each branch calls input.indexOf. Any combination of
		// arguments not handled below returns null.
		String input = reportLogParam.getInput();
		String startDate = reportLogParam.getStartDate();
		String endDate = reportLogParam.getEndDate();
		String currentDate = reportLogParam.getCurrentDate();

		Properties[] results = null;
		String currentDateString = null;
		String startDateString = null;
		String endDateString = null;
		String nextDateString = null;
		String finalDateString = null;
		ReportSet reportSet = null;

		// Set initial request parameter
		if ((input.indexOf("null") != -1) && (startDate == null)
				&& (endDate == null) && (currentDate == null)) {

			currentDateString = null;
			startDateString = null;
			endDateString = null;
			nextDateString = null;
			finalDateString = null;

			// Search and set result
			results = select(input, currentDateString);

			reportSet = new ReportSetImpl(results, startDateString,
				endDateString, nextDateString, finalDateString);

		} // No dates given - start from the latest log date
		else if ((input.indexOf("null") == -1) && (startDate == null)
				&& (endDate == null) && (currentDate == null)) {

			currentDateString = getCurrentDateString();
			startDateString = currentDateString;
			endDateString = getEndDateString(startDateString);
			nextDateString = getNextDateString(startDateString);
			finalDateString = getFinalDateString();

			// Search and set result
			results = select(input, currentDateString);

			reportSet = new ReportSetImpl(results, startDateString,
				endDateString, nextDateString, finalDateString);

		} // Start date given without end date
		else if ((input.indexOf("null") == -1) && (startDate != null)
				&& (endDate == null) && (currentDate != null)) {

			startDateString = startDate;
			currentDateString = startDate;
			// endDate is null in this branch, so the ReportSet carries no end date.
			endDateString = endDate;
			nextDateString = getNextDateString(startDateString);
			finalDateString = getFinalDateString();

			// Search and set result
			results = select(input, currentDateString);

			reportSet = new ReportSetImpl(results, startDateString,
				endDateString, nextDateString, finalDateString);

		} // Start and end date given
		else if ((input.indexOf("null") == -1) && (startDate != null)
				&& (endDate != null) && (currentDate != null)) {

			currentDateString = startDate;
			startDateString = startDate;
			// The supplied endDate is not used here. The end is recomputed as searchRange days
			// before startDate.
			endDateString = getEndDateString(startDateString);
			nextDateString = getNextDateString(startDateString);
			finalDateString = getFinalDateString();

			// Search and set result
			results = select(input, currentDateString);

			reportSet = new ReportSetImpl(results, startDateString,
				endDateString, nextDateString, finalDateString);

		} // end if

		return reportSet;
	}

	/**
	 * Gets report log information from the log file with specified values to
	 * search information. All applicable keys and values matched against will
	 * be searched using AND or OR argument.
	 * 
	 * @param typeSet
	 *            argument type set to determine if it is AND/OR argument
	 * @param searchType
	 *            the type of search
	 * @param set
	 *            the array of value set
	 * @param currentDate
	 *            current date
	 * 
	 * @return Properties of report log
	 * 
	 */
	public Properties[] select(String[] set, int searchType, String[] typeSet,
			String currentDate) {

		Properties[] fileResult = null;

		// Checks if it is first initial input
		if ((set[0].indexOf("null") != -1) && (searchType == 100)
				&& (typeSet == null) && (currentDate == null)) {

			fileResult = super.select(set, searchType, typeSet, currentDate);

		} else {
			Vector fileSearchResult = new Vector();

			// Keep contents from file
			Vector contents = null;

			// Open Directory instance
			File direc = new File(logger.getLogDir());

			// Check if it is directory and read files from this dir
			if (direc.isDirectory()) {

				// Get All Files from the Dir
				File[] list = direc.listFiles();

				// Log File instance
				File file = null;

				// Log File name
				String fileName = null;

				if (debug)
					System.out
							.println("ReportLogFileWriter: selectByFile: Searching on "
									+ logger.getLogDir());

				// Check Log files - Exclude zero bytes file.
				for (int i = 0; i < list.length; i++) {
					// Gets the path name
					file = list[i];
					fileName = file.getName();

					// Current File Name should contains a date info
					if ((file.length() != 0) && (file.isFile())
							&& (fileName.indexOf(currentDate) != -1)) {

						if (debug)
							System.out
									.println("ReportLogFileWriter: selectByFile: Found File Path: "
											+ file.getPath());

						// Load data from the file
						contents = loadFromFile(file.getPath());

						// Search and set result vector instance
						fileSearchResult = searchOnFile(fileSearchResult,
								contents, set, searchType, typeSet);

						// The leading date is the one
						break;
						
					}
				}
			} else {
				RdLog.Log(this.getClass().getName(), "selectByDate()", "The specified path "
						+ logger.getLogDir() + " is not a directory.",
						0);
			}

			// Convert Vector to property array
			fileResult = new Properties[fileSearchResult.size()];
			Properties ins = null;
			for (int i = 0; i < fileSearchResult.size(); i++) {
				ins = (Properties) fileSearchResult.elementAt(i);

				// set to result
				fileResult[i] = ins;
			}
		}

		// Set currentSearchResult for later usage
		result = fileResult;

		return fileResult;
	}

	/**
	 * Gets current date of log on a file
	 * 
	 * @return currentdate
	 */
	public String getCurrentDateString() {

		// Get Object instance first
		String currentDateString = super.getCurrentDateString();

		// Open Directory instance
		File direc = new File(logger.getLogDir());

		// log file
		File[] list = null;

		// file
		File file = null;

		String fName = null;

		int length = 0;

		// Check if it is directory and read files from this dir
		if (direc.isDirectory()) {

			// Get All Files from the Dir
			list = direc.listFiles();
			// File.compareTo orders by path name, so with date-suffixed names the last entry is
			// the newest log. Any other file in the directory takes part in the sort too.
			Arrays.sort(list);

			// Get last file name
			length = list.length;
			// An empty directory yields null rather than the superclass date.
			if (length < 1)
				return null;

			file = list[length - 1];
			fName = file.getName();

		} else {
			RdLog.Log(this.getClass().getName(), "select()", "The specified path "
					+ logger.getLogDir() + " is not a directory.",
					0);
		}

		// When the directory is missing, fName stays null and the superclass date is returned.
		// When the newest file already carries that date, it is also returned unchanged.
		if (fName == null || fName.indexOf(currentDateString) != -1) {
			return currentDateString;
		} else {
			return getDateString(fName);
		}
	}

	/**
	 * Gets report log information from the log file with specified values to
	 * search information. Matching is determined with AND or OR argument.
	 * 
	 * @param typeSet
	 *            Type set to determine if it is AND/OR argument
	 * @param searchType
	 *            type of search
	 * @param set
	 *            Array of value set
	 * @return Properties instance of report log
	 */
	public Properties[] select(String[] set, int searchType, String[] typeSet) {

		// Get internal result first
		Properties[] memResult = super.select(set, searchType, typeSet);
		// Memory results are merged with every nonempty file whose name starts with logfilename,
		// ignoring case. Unlike the dated selects, all such files are read.
		Properties[] fileResult = null;
		Vector vFileResult = new Vector();

		// Keep contents from file
		Vector contents = null;

		// Open Directory instance
		File direc = new File(logger.getLogDir());

		// Check if it is directory and read files from this dir
		if (direc.isDirectory()) {

			// Get All Files from the Dir
			File[] list = direc.listFiles();

			// Log File instance
			File file = null;

			// Log File name
			String fName = null;

			if (debug)
				System.out
						.println("ReportLogFileWriter: select: Searching on "
								+ logger.getLogDir());

			// Skip empty files and entries that are not files
			for (int i = 0; i < list.length; i++) {
				// Gets the path name
				file = list[i];
				fName = file.getName();

				if (file.length() != 0) {

					if (debug)
						System.out
								.println("ReportLogFileWriter: select: Found File Path: "
										+ file.getPath());

					// Check if file names starts with logfilename
					if (fName.toLowerCase().startsWith(
							this.logfilename.toLowerCase()) && file.isFile()) {
						contents = loadFromFile(file.getPath());

						// Search and set result vector instance
						vFileResult = searchOnFile(vFileResult, contents, set,
								searchType, typeSet);

					}
				}
			}
		} else {
			RdLog.Log(this.getClass().getName(), "select()", "The specified path "
					+ logger.getLogDir() + " is not a directory.",
					0);
		}

		// Convert Vector to property array
		fileResult = new Properties[vFileResult.size()];
		Properties ins = null;
		for (int i = 0; i < vFileResult.size(); i++) {
			ins = (Properties) vFileResult.elementAt(i);

			// set to result
			fileResult[i] = ins;
		}

		// Now merge with result
		fileResult = sumResults(memResult, fileResult);

		// Set currentSearchResult for later usage
		result = fileResult;

		return (fileResult);
	}

	/**
	 * Gets whole dates of log file.
	 * 
	 * @return whole dates
	 */
	public String[] getLoggedDates() {
		// Open Directory instance
		File direc = new File(logger.getLogDir());

		// Check if it is directory and read files from this dir
		if (direc.isDirectory()) {
			// Get All Files from the Dir
			File[] list = direc.listFiles();

			// Get file list
			String[] logList = new String[list.length];
			// One date per directory entry, including entries that are not log files. Returns null
			// when the path is not a directory.
			for (int i = 0; i < list.length; i++) {
				logList[i] = getDateString(list[i].getName());
			}
			return logList;
		} else {
			return null;
		}
	}

	/**
	 * Gets end date of log with current date
	 * 
	 * @param startDateString
	 *            start date for selecting information
	 * @return end date
	 */
	public String getEndDateString(String startDateString) {

		// Date formatter
		SimpleDateFormat formatter = new SimpleDateFormat("yyyyMMdd");

		// Gets date
		Date myDate = new Date();

		try {
			myDate = formatter.parse(startDateString);
			// Go back searchRange days
			long myTime = (myDate.getTime() / 1000) - (24 * 3600 * searchRange);
			myDate.setTime(myTime * 1000);

		} catch (ParseException e) {
			// On ParseException, myDate keeps the current time, so an unparsable start yields
			// today's date.
			e.printStackTrace();
		}

		// Final Date String
		String finalDate = getFinalDateString();

		String endDateString = formatter.format(myDate);

		// When getNumberOfDays reports a negative count, the oldest logged date is returned
		// instead.
		if (getNumberOfDays(endDateString, finalDate) >= 0) {
			return endDateString;
		} else {
			return finalDate;
		}
	}

	/**
	 * Gets next start date
	 * 
	 * @param startDateString
	 *            start date for searching
	 * @return next start date
	 */
	public String getNextDateString(String startDateString) {

		// Date formatter
		SimpleDateFormat formatter = new SimpleDateFormat("yyyyMMdd");

		// Gets date
		Date myDate = new Date();

		try {
			myDate = formatter.parse(startDateString);

			// Get one day before
			long myTime = (myDate.getTime() / 1000) - (24 * 3600);
			myDate.setTime(myTime * 1000);

		} catch (ParseException e) {
			e.printStackTrace();
		}

		// Final Date String
		String finalDate = getFinalDateString();

		String myDateString = formatter.format(myDate);

		// Clamped the same way as getEndDateString.
		if (getNumberOfDays(myDateString, finalDate) >= 0) {
			return myDateString;
		} else {
			return finalDate;
		}
	}

	/**
	 * Gets final date .
	 * 
	 * @return final date
	 */
	public String getFinalDateString() {
		// Open Directory instance
		File direc = new File(logger.getLogDir());

		// log file
		File[] list = null;

		// file
		File file = null;

		// file name
		String fName = null;

		// Check if it is directory and read files from this dir
		if (direc.isDirectory()) {

			// Get All Files from the Dir
			list = direc.listFiles();
			// After sorting by name, the first entry is the oldest log. For an empty or missing
			// directory, getDateString receives null.
			Arrays.sort(list);
			if (list.length > 0) {
				file = list[0];
				fName = file.getName();
			}

		} else {
			RdLog.Log(this.getClass().getName(), "select()", "The specified path "
					+ logger.getLogDir() + " is not a directory.",
					0);
		}

		return getDateString(fName);
	}

	/**
	 * Gets current search result
	 * 
	 * @return search result
	 */
	public Properties[] getCurrentSearchResult() {
		return result;
	}

	/**
	 * Search values in the contents
	 * 
	 * @param vFileResult
	 *            result vector
	 * @param contents
	 *            the full contents of selected file
	 * @param set
	 *            the array of value set
	 * @param searchType
	 *            type of search
	 * @param typeSet
	 *            argument type set to determine if it is AND/OR argument
	 * @return result of vector after searching
	 */
	public Vector searchOnFile(Vector vFileResult, Vector contents,
			String[] set, int searchType, String[] typeSet) {
		// Results are appended to the caller's vector, which is also returned. Callers reassign it
		// so that matches from several files accumulate.
		String line = null;
		int index = 0;

		// All values must be found in the line
		if (searchType == 100) {

			// Search through contents
			for (int i = 0; i < contents.size(); i++) {

				// Check if line is not null contents
				line = "" + contents.elementAt(i);

				// Check if line starts with the field separator
				if (line.startsWith("|")) {
					// Found match in the query set
					boolean add = false;
					// AND: every value must occur somewhere in the line as a raw substring, so a
					// value can also match inside a key or another field. An empty set adds
					// nothing.
					for (int j = 0; j < set.length; j++) {
						// Check if found
						index = line.indexOf(set[j]);
						if (index == -1) {
							add = false;
							break;
						} else {
							add = true;
						}
					}
					// Matching runs on the escaped text, and only matched lines are unescaped
					// before conversion.
					if (add) {
						// Convert to Properties
						line = unformatValue(line);
						vFileResult.addElement(convertLineToPropertyInstance(line));
					}
				}
			}
		} // if match ANY search
		else if (searchType == 200) {
			// Search through contents
			for (int i = 0; i < contents.size(); i++) {

				// Check if line is not null contents
				line = "" + contents.elementAt(i);

				// OR: lines need not start with "|". The break below adds a line once even if
				// several values match.
				for (int j = 0; j < set.length; j++) {
					// Check if found
					index = line.indexOf(set[j]);
					// Found match in the query set
					if (index != -1) {
						// Convert to Properties
						vFileResult.addElement(convertLineToPropertyInstance(unformatValue(line)));
						break;
					}
				}
			}
		} else {
			// Search through contents
			for (int i = 0; i < contents.size(); i++) {

				// Check if line is not null contents
				line = "" + contents.elementAt(i);

				// Mark which values are found in the line
				boolean[] bSet = new boolean[set.length];
				for (int j = 0; j < set.length; j++) {
					// Check if found
					index = line.indexOf(set[j]);

					// Found match in the query set
					if (index != -1) {
						bSet[j] = true;
					} else {
						bSet[j] = false;
					}
				}

				// Each value's found flag is combined with typeSet by getBooleanTestingResult.
				if (getBooleanTestingResult(bSet, typeSet)) {
					// Convert to Properties

					vFileResult.addElement(convertLineToPropertyInstance(unformatValue(line)));
				}
			}
		}

		return vFileResult;
	}

	/**
	 * Convert template string to Property instance
	 * 
	 * @param line
	 *            strings containing field informaion separated by | keys and
	 *            values are also separated by =
	 * 
	 * @return property instance
	 */
	public Properties convertLineToPropertyInstance(String line) {
		if (debug)
			System.out
					.println("ReportLogFileWriter: convertLineToPropertyInstance: "
							+ line);

		Properties prop = new Properties();

		// StringTokenizer skips empty tokens, so "||" produces no entry. A value containing "|" is
		// split apart, so values must not contain "|" to read back whole.
		StringTokenizer tokenizer = new StringTokenizer(line, "|");

		String col = null;
		String key = null;
		String value = null;

		// Holding index
		int index = 0;

		// Repeat to the end of token
		while (tokenizer.hasMoreTokens()) {
			// Gets col
			col = tokenizer.nextToken();

			// check if it has key
			index = col.indexOf("=");
			// Tokens without "=" are dropped. The key ends at the first "=", so a value may
			// contain further "=".
			if (index == -1)
				continue;

			// Gets key
			key = col.substring(0, index);

			// Get value
			value = col.substring(col.indexOf("=") + 1);

			// Create Property and Put into
			prop.put(key, value);
		}

		// A repeated key keeps its last value.
		return prop;
	}

	/**
	 * Creates log string with received detailed information in the Properties.
	 * The returned String value is the line separated by |:
	 * "|key1=value1|key2=value2|key3=value3|..."
	 * 
	 * @param info
	 *            information form by Properties instance
	 * @return A Log information line format as String
	 */
	public String getLogInstanceAsStr(Properties info) {

		// propertyNames includes default properties. Its order follows the hashtable, not
		// insertion order.
		Enumeration enu = info.propertyNames();
		StringBuffer buffer = new StringBuffer();
		String key = null;

		// Start/Close mark
		buffer.append("|");

		while (enu.hasMoreElements()) {
			key = (String) enu.nextElement();

			buffer
					.append(key + "=" + info.getProperty(key, "") + "|");
		}
		// String Value
		String value = buffer.toString();

		// Format out
		value = formatValue(value);

		return value;
	}

	/**
	 * Loads report log file from a file. The file is created if it does not
	 * exist.
	 * 
	 * @param filePath
	 *            file path containing file name as its string
	 * @return contents stored file, or null on I/O error
	 */
	public Vector loadFromFile(String filePath) {

		// A missing file is created empty, so a first read returns an empty vector rather than
		// failing.
		try {
			File file = new File(filePath);
			if (!file.exists()) {
				// Create parent directories if needed
				if (!file.isDirectory()) {
					File parent_dir = new File(file.getParent());
					if (!parent_dir.exists()) {
						parent_dir.mkdirs();
					}
				}
				// Create an empty file
				try {
					// If createNewFile throws, opening a FileWriter on the path is the fallback
					// way to create the file.
					file.createNewFile();
				} catch (Throwable t) {
					if (debug)
						t.printStackTrace();
					BufferedWriter out = new BufferedWriter(new FileWriter(filePath));
					out.close();
				}
			}

			BufferedReader in = new BufferedReader(new FileReader(file));

			String s = null;

			Vector v = new Vector();

			while (true) {
				s = in.readLine();
				if (s == null)
					break;

				// Trim it as a line
				s = s.trim();

				// Lines are trimmed, so leading whitespace cannot hide the "|" that the AND search
				// requires.
				v.addElement(s);
			}

			in.close();

			return v;
		} catch (IOException e) {
			if (debug)
				e.printStackTrace();
			RdLog.Log(this.getClass().getName(), "loadFromFile", e, 0);
			// Returns null on I/O error. An empty file gives an empty vector.
			return null;
		}

	}

	/**
	 * Formats value for storing as a single log line. Carriage returns and
	 * line feeds are replaced with their escaped forms.
	 * 
	 * @param value
	 *            getting value from a string
	 * @return formatted value
	 */
	public String formatValue(String value) {
		// Escaping keeps a multi-line value on one physical line, so the line-based reader sees
		// one entry.
		value = RDUtil.replace(value, "\r", "\\r");
		value = RDUtil.replace(value, "\n", "\\n");
		return value;
	}

	/**
	 * Unformats value read from a log line. Escaped carriage returns and line
	 * feeds are replaced with the original characters.
	 * 
	 * @param value
	 *            getting value from a string
	 * 
	 * @return unformatted value
	 */
	public String unformatValue(String value) {
		value = RDUtil.replace(value, "\\r", "\r");
		value = RDUtil.replace(value, "\\n", "\n");
		return value;
	}
}
