/*
 * Runs an interactive console installer that takes an operator through six numbered stages and
 * then rewrites the server's configuration and startup files under the parent of the working
 * directory. main prompts for each stage, checks the line it reads, and passes it to processStage.
 * The start stage derives every path from that parent directory, the database stage builds an
 * RDService from a chosen templates row, and the timeout stage records a number. All of these
 * values land in the shared input_values table and static path fields, which the last stage reads
 * while it writes rdserversetup.config, db.properties, the startup script, rd.properties,
 * log.properties, updatebackup.properties and, on Windows, rdservice.ini with its batch files. The
 * earlier stages must therefore finish before the last one, and CRLF must be settled in the start
 * stage before any file text is built.
 */
package m2soft.rdsystem.server;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.net.InetAddress;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Properties;
import java.util.StringTokenizer;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import m2soft.rdsystem.server.core.install.OS;
import m2soft.rdsystem.server.core.rddbagent.util.RDUtil;

public class Install {

    /**
     * Chunk size, in bytes, for unZip: it sizes both the read array and the BufferedOutputStream
     * wrapped around each extracted file.
     */
    static final int BUFFER = 2048;
    /**
     * Holds one prompt per stage, indexed by the stage constants below. main iterates over this
     * array's length, so adding a stage needs a slot here, a constant and a branch in
     * processStage.
     */
    static String _STAGE_TITLE[] = new String[6];
    static String product_name = "Report Designer5.0 (Deamon)";
    /**
     * Line separator used by every rewritten properties file and template. It starts as "\n" and
     * becomes "\r\n" only in the start stage when os.name begins with "win". The builders read it
     * when they are called, so they must run after that stage.
     */
    static String CRLF = "\n";
    static {

        _STAGE_TITLE[0] = "Starting to install RDServer. Press 'y' to proceed";

        // The license text is read at class initialisation through getServerLicenseTXT, before
        // main prints anything. If reading fails, that method returns whatever it read, possibly
        // nothing, so the prompt is still built.
        _STAGE_TITLE[1] = new StringBuffer()
                .append("License Agreement").append("\n")
                .append(" ").append(getServerLicenseTXT()).append("\n")
                .append("Do you accept all the terms of the preceding License Agreement?")
                .append(" If you choose 'N(n)', the setup will close. To Install ")
                .append(product_name).append(", you must accept this agreement. (y/n)").toString();

        _STAGE_TITLE[2] = "Database Connection Setup: Choose the type of database";
        _STAGE_TITLE[3] = "Report Session Timeout: Default 3 mins";
        _STAGE_TITLE[4] = "Error and Monitoring Log Setup (Enter key)  ";
        _STAGE_TITLE[5] = "Execute (Enter key)";
    }

    /**
     * These values equal the _STAGE_TITLE slots. LICENSE_STAGE has no branch in processStage: main
     * alone decides whether to continue after the license prompt.
     */
    static final int START_STAGE = 0;
    static final int LICENSE_STAGE = 1;
    static final int DB_STAGE = 2;
    static final int RD_STAGE = 3;
    static final int LOG_STAGE = 4;

    /**
     * The final stage writes every file. Its index must stay the last slot of _STAGE_TITLE so that
     * all earlier stages have stored their values first.
     */
    static final int LAST_INSTALL_STAGE = 5;

    /**
     * Shared state between stages, keyed by strings. The start stage puts the ten directory and
     * log path keys, the database stage puts "DBSERVICE" (an RDService), and the timeout stage
     * puts "REPORT_SESSTION_TIMEOUT". The file writers in the last stage cast and read these keys,
     * so a missing key fails there with a ClassCastException-free null.
     */
    static final Hashtable input_values = new Hashtable();

    /**
     * Acts on one validated line for the given stage; main has already filtered empty input,
     * "exit", license answers and non-numeric timeouts. Any exception thrown here reaches main,
     * which prints it and asks the same stage again. The database stage reads further lines itself
     * from the same reader.
     */
    private static void processStage(int stage, String input, BufferedReader in) throws Exception {
        if (stage == START_STAGE) {
            //Operation System
            if (System.getProperty("os.name").toLowerCase().startsWith("win")) {
                // Windows gets CRLF line endings in every file written later by this run.
                CRLF = "\r\n";
            }

            // The typed answer is discarded here and replaced by the canonical parent of the
            // working directory, with backslashes turned into forward slashes so that the "/"
            // suffixes below join cleanly. For example, starting in C:\app\RDServer\bin gives
            // C:/app/RDServer.
            input = new File("../").getCanonicalPath().replace('\\', '/');
            server_home = input;
            server_lib = new StringBuffer().append(input).append("/bin").toString();
            server_conf = new StringBuffer().append(input).append("/conf").toString();
            server_log = new StringBuffer().append(input).append("/log").toString();
            dbpool_log_path = new StringBuffer().append(input).append("/log/dbPool.log").toString();
            error_log_path = new StringBuffer().append(input).append("/log/error.log").toString();
            monitering_log_path = new StringBuffer().append(input).append("/log/report.log").toString();
            schedule_log_path = new StringBuffer().append(input).append("/log/schedule.log").toString();
            caching_path = new StringBuffer().append(input).append("/cache").toString();
            // Built from server_log rather than from input, so it follows the log directory: for
            // home /srv/RDServer this gives /srv/RDServer/log/LogManager.
            report_log_path = new StringBuffer().append(server_log).append("/LogManager").toString();

            // These keys are read back by the file writers in LAST_INSTALL_STAGE, and some of them
            // also by updateRdserviceProperties and copyReportPrnDll.
            input_values.put("RDSERVER_DIR", server_home);
            input_values.put("RDSERVER_LIB_DIR", server_lib);
            input_values.put("RDSERVER_PROPERTIES_DIR", server_conf);
            input_values.put("RDSERVER_LOG_DIR", server_log);

            input_values.put("RDSERVER_DBPOOL_LOG_PATH", dbpool_log_path);
            input_values.put("RDSERVER_ERROR_LOG_PATH", error_log_path);
            input_values.put("RDSERVER_MONITERING_LOG_PATH", monitering_log_path);
            input_values.put("RDSERVER_SCHEDULE_LOG_PATH", schedule_log_path);
            input_values.put("RDSERVER_CACHE_PATH", caching_path);
            input_values.put("REPORTLOGPATH", report_log_path);

            showCoinfigInfo("RDServer Home Directory", server_home);
            showCoinfigInfo("RDServer Classpath", server_lib);
            showCoinfigInfo("RDServer Configuration Directory", server_conf);
            showCoinfigInfo("RDServer ReportLog Path For LogManager", report_log_path);

        } else if (stage == DB_STAGE) { //DB_STAGE

            // The menu choice is 1-based: "2" selects templates[1]. Non-numeric text throws
            // NumberFormatException before the try block, and main then shows the menu again.
            int dbtype = Integer.parseInt(input);
            try {

                // A choice of 0 or anything above templates.length throws
                // ArrayIndexOutOfBoundsException here. It is rethrown unchanged, so main
                // re-prompts the database stage.
                String dbType = templates[dbtype - 1][0];
                String driverName = templates[dbtype - 1][1];
                String urlTemplate = templates[dbtype - 1][2];

                RDService service = new RDService();
                // The pool size is fixed at "10" and is never asked; it is written as
                // <service>.maxconn in db.properties.
                service.setMaxconn("10");
                service.setDriver(driverName);
                // Keeps the 1-based menu choice. addJDBCDrivierClasspath and
                // updateRdserviceProperties later index templates[inx - 1] with it to find the
                // driver jars.
                service.setTemplateInx(dbtype);

                // Five sub-prompts, asked in this order; their positions 0 to 4 match the switch
                // cases below. The URL prompt shows the chosen row's template as a format hint.
                String[] dbServiceStage = {
                    "\n -Service Name(User Definition)",
                    new StringBuffer(" -Enter database jdbc connection URL \n  Format) ").append(urlTemplate).append("\n ").toString(),
                    " -User ID",
                    " -Password",
                    " -Character Set eg)"
                };

                // Appends each name followed by ", " to the example list, for display only: the
                // character set typed by the user is never checked against charsets.
                for (int i = 0; i < charsets.length; i++) {
                    dbServiceStage[4] = new StringBuffer(dbServiceStage[4]).append(charsets[i]).append(", ").toString();
                }

                // i advances only when an answer is accepted, so a rejected answer asks the same
                // sub-prompt again.
                int i = 0;
                while (i < dbServiceStage.length) {
                    System.out.print(new StringBuffer(dbServiceStage[i]).append(" > ").toString());
                    input = in.readLine();
                    input = input.trim();
                    // Acceptance rule, traced: for any row other than ODBC every field must be
                    // non-blank. For ODBC, a blank user id (i == 2) or password (i == 3) passes
                    // both tests, while a blank service name, URL or charset still fails the
                    // second test and is asked again.
                    if (((dbType.equals("ODBC")) || (!input.equals(""))) // only ODBC accepts empty values
                            && ((i == 2) || (i == 3) || (!input.equals("")))) // and only for user id and password
                    {
                        switch (i) {
                            case 0:
                                service.setServiceName(input);
                                break;
                            case 1:
                                if (!input.startsWith("jdbc:")) {
                                    // A URL not starting with "jdbc:" skips the i++ below, so the
                                    // URL prompt repeats until the prefix matches.
                                    continue;
                                }
                                service.setURL(input);
                                break;
                            case 2:
                                service.setUser(input);
                                break;
                            case 3:
                                service.setPassword(input);
                                break;

                            case 4:
                                service.setCharset(input);
                                break;
                        }
                        i++;
                    }
                }

                // Stored for the last stage: db.properties, rd.properties, log.properties, the
                // startup script and rdservice.ini all read this service or its template index.
                input_values.put("DBSERVICE", service);

                System.out.println("\n***** Service Information *****");
                showCoinfigInfo2("Service Name", service.getServiceName());
                showCoinfigInfo2("Driver", service.getDriver());
                showCoinfigInfo2("URL", service.getURL());
                showCoinfigInfo2("User ID", service.getUser());
                showCoinfigInfo2("Password", service.getPassword());
                showCoinfigInfo2("Character Set", service.getCharset());

            } catch (java.lang.ArrayIndexOutOfBoundsException ex) {
                throw ex;
            }



        } else if (stage == RD_STAGE) {  // report , session timeout

            // main has already proved that this string parses as an int, and it is stored exactly
            // as typed. The default "3" in session_timeout is replaced by this value.
            session_timeout = input;
            input_values.put("REPORT_SESSTION_TIMEOUT", session_timeout);
            System.out.println("\n***** Report Information *****");
            showCoinfigInfo2("Report Session Timeout", session_timeout);

        } else if (stage == LOG_STAGE) {
            // Display only: the log paths were fixed in the start stage, and the typed line, which
            // main lets through even when empty, is ignored.
            System.out.println("\n***** Log path Information *****");
            showCoinfigInfo("Database Connection Log", dbpool_log_path);
            showCoinfigInfo("Report Monitoring Log", monitering_log_path);
            showCoinfigInfo("Error Log", error_log_path);
            showCoinfigInfo("Scheduling Log", schedule_log_path);

        } else if (stage == LAST_INSTALL_STAGE) { //last install stage

            // Seven setStatus calls of step 20 against _max 140 print 14, 28, 42, 57, 71, 85 and
            // 100 percent, because setStatus truncates (20/140*100 = 14.28 becomes 14).
            int start = 0;
            int step = 20;
            _max = 140;

            // rdserversetup.config is written first, from the four directory keys stored in the
            // start stage.
            saveSetupConfigFile((String) input_values.get("RDSERVER_DIR"), (String) input_values.get("RDSERVER_LIB_DIR"), (String) input_values.get("RDSERVER_PROPERTIES_DIR"), (String) input_values.get("RDSERVER_LOG_DIR"));
            setStatus(start += step);
            // Uses the server_conf field, while the following calls use the
            // RDSERVER_PROPERTIES_DIR key; the start stage sets both to the same value.
            updateDBProperties(new StringBuffer().append(server_conf).append("/db.properties").toString(), (RDService) input_values.get("DBSERVICE"));
            setStatus(start += step);
            // Needs bin/startup.bat or bin/startup.sh to exist. If it is missing, the
            // FileNotFoundException goes to main, which prints a hint and runs this whole stage
            // again, rewriting the files already written.
            addJDBCDrivierClasspath(((RDService) input_values.get("DBSERVICE")).getTemplateInx());
            setStatus(start += step);
            updateRDProperties(new StringBuffer().append((String) input_values.get("RDSERVER_PROPERTIES_DIR")).append("/rd.properties").toString());
            setStatus(start += step);
            updateLogProperties(new StringBuffer().append((String) input_values.get("RDSERVER_PROPERTIES_DIR")).append("/log.properties").toString());
            setStatus(start += step);
            updateBackupProperties(new StringBuffer().append((String) input_values.get("RDSERVER_PROPERTIES_DIR")).append("/updatebackup.properties").toString());
            setStatus(start += step);
            // Never throws: on non-Windows it returns at once, and on copy failure it prints a
            // hint and continues, so the ini step still runs.
            copyReportPrnDll();
            setStatus(start += step);
            if (OS.isWindows()) {
                // rdservice.ini must already exist under bin for the key rewrite; otherwise only
                // an install batch file is produced.
                String inifile = new StringBuffer().append((String) input_values.get("RDSERVER_DIR")).append("/bin/rdservice.ini").toString();
                updateRdserviceProperties(inifile);
            }

            System.out.print(new StringBuffer().append("\n\n ").append(product_name).append(" installation is completed! \n Press any key to exit.\n").toString());

            // Blocks until one byte arrives on standard input, so the console stays open after the
            // completion message.
            System.in.read();

        }
    }

    /* Variable Assignment */
    static String server_home;
    /**
     * These path fields are set once in the start stage and mirror the matching input_values
     * entries. LOG_STAGE prints four of them and updateDBProperties reads server_conf directly.
     */
    static String server_lib;

    static String server_conf;
    static String server_log;

    static String dbpool_log_path;
    static String error_log_path;
    static String monitering_log_path;
    static String schedule_log_path;
    static String caching_path;
    static String report_log_path;

    /**
     * Only the timeout stage overwrites this value and stores it under "REPORT_SESSTION_TIMEOUT".
     * The "3" here is never written anywhere by itself.
     */
    static String session_timeout = "3";
    /************************************************************************************************
     *
     *                                  SAVE FILE CONFIGURATION                                     *
     *                                                                                              *
     ************************************************************************************************/
    /**
     * rdserversetup.config
     * a index of a path where report properties, report log are saved
     * The file path is RDSERVER_DIR+/rdserversetup.config
     */
    private static void saveSetupConfigFile(String server_home, String server_lib, String server_conf, String server_log) throws Exception {
        // The parameters shadow the static fields of the same names. The file is replaced
        // wholesale, with a timestamp header and four key=value lines, each preceded by a comment.
        PrintWriter pout = null;
        try {
            String config_path = new StringBuffer().append(server_home).append("/rdserversetup.config").toString();

            File conf_f = new File(config_path);
            // canWrite is false both for a read-only file and for a missing one. In either case
            // delete is attempted so that FileWriter can create the file fresh; for a missing file
            // delete does nothing.
            if (!conf_f.canWrite()) {
                conf_f.delete();
            }

            pout = new PrintWriter(new BufferedWriter(new FileWriter(conf_f)));

            // The header stamp uses the default locale: a bracketed year-month-day, the am/pm
            // marker, then 12-hour time with milliseconds.
            pout.println(new StringBuffer().append("#Update Time: Reports Designer Server - rdserversetup.config ").append(new SimpleDateFormat("'['yyyy-MM-dd'] 'a' ' hh:mm:ss.SS' '").format(new Date())).toString());

            pout.println("");
            pout.println("");
            pout.println("# RDServer Location( servlet -> only absolute path , daemon -> absolute or relative path )");
            pout.println(new StringBuffer().append("RDSERVER_DIR=").append(server_home).toString());
            pout.println("");
            pout.println("# RDServer jar package and JDBC Location( servlet -> only absolute path , daemon -> absolute or relative path )");
            pout.println(new StringBuffer().append("RDSERVER_LIB_DIR=").append(server_lib).toString());
            pout.println("");
            pout.println("# RDServer properties Location( servlet -> only absolute path , daemon -> absolute or relative path )");
            pout.println("# If you do not insert a value for this key, properties are read from RDSERVER_DIR+/conf as default. Otherwise, it is read from the path specified by the key.");
            pout.println(new StringBuffer().append("RDSERVER_PROPERTIES_DIR=").append(server_conf).toString());
            pout.println("");
            pout.println("# RDServer logs Location( servlet -> only absolute path , daemon -> absolute or relative path )");
            pout.println(new StringBuffer().append("RDSERVER_LOG_DIR=").append(server_log).toString());

        } catch (Exception e) {
            // Failures are passed to main unchanged; the finally block still flushes and closes
            // the writer, and ignores errors while doing so.
            throw e;
        } finally {
            try {
                if (pout != null) {
                    pout.flush();
                    pout.close();
                }
            } catch (Exception ce) {
            }
        }
    }

    private static void updateDBProperties(String dbPropertiesPath, RDService service) throws Exception {
        // Rewrites db.properties so that it defines exactly one pool, whose keys are prefixed with
        // the service name. Nothing read from the old file is copied to the output, so hand-added
        // pools or keys do not survive.
        File f = new File(dbPropertiesPath);
        FileInputStream in = null;
        Properties prop = new Properties();
        try {
            in = new FileInputStream(f);
            prop.load(in);
            //Completely overwriting
        } catch (java.io.FileNotFoundException ex) {
            // Only a missing file lands here. The file is still written below with the same
            // servercaching_dir taken from input_values.
            prop.setProperty("servercaching_dir", (String) input_values.get("RDSERVER_CACHE_PATH"));
        } finally {
            if (in != null) {
                in.close();
            }
        }

        // Same rule as in saveSetupConfigFile: an unwritable or absent file is deleted first so
        // that FileWriter starts from nothing.
        if (!f.canWrite()) {
            f.delete();
        }
        PrintWriter pout = null;
        try {
            pout = new PrintWriter(new BufferedWriter(new FileWriter(f)));
            // A single driver class: the one from the chosen templates row.
            pout.println(new StringBuffer().append("drivers=").append(service.getDriver()).toString());
            pout.println("");
            pout.println(new StringBuffer().append("servercaching_dir=").append(input_values.get("RDSERVER_CACHE_PATH")).toString());
            pout.println("");
            pout.println("waspools=");
            pout.println("");
            // For service name "sales" these lines read sales.url=<typed URL>, sales.maxconn=10,
            // sales.user=..., sales.password=... and sales.charset=.... For ODBC a blank user or
            // password is written as an empty value.
            pout.println(new StringBuffer().append(service.getServiceName()).append(".url=").append(service.getURL()).toString());
            pout.println(new StringBuffer().append(service.getServiceName()).append(".maxconn=").append(service.getMaxconn()).toString());
            pout.println(new StringBuffer().append(service.getServiceName()).append(".user=").append(service.getUser()).toString());
            pout.println(new StringBuffer().append(service.getServiceName()).append(".password=").append(service.getPassword()).toString());
            pout.println(new StringBuffer().append(service.getServiceName()).append(".charset=").append(service.getCharset()).toString());
            pout.println("");
            pout.println("#Don't change property(only used acme)");
            // These trailing keys and their comments are emitted verbatim on every run, whatever
            // the old file held.
            pout.println("oraerp=0");
            pout.println("");
            pout.println("#if use EJB, JNDI lookup name list path or directory(only jeus)");
            pout.println("ejb_list_path=");
            pout.println("");
            pout.println("##Don't change property(only used globex)");
            pout.println("userpool_config=/IAS/ias9/Apache/Jserv/etc/dbsession.properties");
            pout.println("");
            pout.println("#for demo");
            pout.println("byte=0");

        } catch (java.lang.Exception ex) {
            throw ex;
        } finally {
            if (pout != null) {
                pout.flush();
                pout.close();
            }
        }
    }

    private static void updateRDProperties(String rdPropertiesPath) throws Exception {

        // Rewrites rd.properties line by line, replacing five keys with installation values and
        // copying all other lines as they are.
        File f = new File(rdPropertiesPath);
        FileInputStream in = null;
        StringBuffer buffer = new StringBuffer();
        String localip = null;

        try {
            // If the local address cannot be resolved, "localhost" is used in both server.serverip
            // and server.cabpath.
            localip = InetAddress.getLocalHost().getHostAddress();
        } catch (Exception e) {
            localip = "localhost";
        }

        try {
            // When the file does not exist, the default template is read through a StringReader,
            // so the same key replacements apply to it and a fresh file gets installed values too.
            BufferedReader reader = new BufferedReader(f.exists() ? (java.io.Reader) new FileReader(f) : new java.io.StringReader(addRdPropTemplate(new StringBuffer()).toString()));
            String line;
            while ((line = reader.readLine()) != null) {
                // indexOf matches anywhere in the line, so a commented line that contains a key is
                // replaced by an active key=value line. Only the first matching branch applies to
                // a line.
                if (line.indexOf("server.serverip=") != -1) {
                    buffer.append(new StringBuffer().append("server.serverip=").append(localip).append(":8282").toString());
                } else if (line.indexOf("server.servicename=") != -1) {
                    buffer.append(new StringBuffer().append("server.servicename=").append(((RDService) input_values.get("DBSERVICE")).getServiceName()).toString());
                } else if (line.indexOf("server.sessiontimeout=") != -1) {
                    buffer.append(new StringBuffer().append("server.sessiontimeout=").append(input_values.get("REPORT_SESSTION_TIMEOUT")).toString());
                } else if (line.indexOf("server.cabpath=") != -1) {
                    buffer.append(new StringBuffer().append("server.cabpath=http://").append(localip).append(":8282/RDServer").toString());
                } else if (line.indexOf("server.webpath=") != -1) {
                    // The web path is the parent of the installation directory: for example,
                    // D:/web/RDServer gives D:/web. Backslashes from getParent on Windows become
                    // forward slashes.
                    buffer.append(new StringBuffer().append("server.webpath=").append(new File((String) input_values.get("RDSERVER_DIR")).getParent().replace('\\', '/')).toString());
                } else {
                    buffer.append(line);
                }
                // Each line is re-terminated with CRLF, so the file's line endings are normalised
                // to the current platform's choice.
                buffer.append(CRLF);
            }
        } catch (java.io.FileNotFoundException ex) {
            buffer = addRdPropTemplate(buffer);
        } finally {

            if (in != null) {
                in.close();
            }
        }
        // The whole buffer replaces the file, which is created if it did not exist.
        saveToFile(f, buffer);
    }

    private static void updateBackupProperties(String updateBackupPropertiesPath) throws Exception {
        // Points three keys at the installation directory: for home /srv/RDServer,
        // server.location=/srv/RDServer, update.path=/srv/RDServer/backup/UpdateBackup and
        // backup.path=/srv/RDServer/backup/All. Other lines, such as update.serverurl, are kept as
        // they are.
        File f = new File(updateBackupPropertiesPath);
        FileInputStream in = null;
        StringBuffer buffer = new StringBuffer();
        try {
            // As in updateRDProperties, a missing file is rebuilt from its template through a
            // StringReader before the keys are rewritten.
            BufferedReader reader = new BufferedReader(f.exists() ? (java.io.Reader) new FileReader(f) : new java.io.StringReader(addUpdateBackupPropTemplate(new StringBuffer()).toString()));
            String line;
            while ((line = reader.readLine()) != null) {
                if (line.indexOf("server.location=") != -1) {
                    buffer.append(new StringBuffer().append("server.location=").append((String) input_values.get("RDSERVER_DIR")).toString());
                } else if (line.indexOf("update.path=") != -1) {
                    buffer.append(new StringBuffer().append("update.path=").append((String) input_values.get("RDSERVER_DIR")).append("/backup/UpdateBackup").toString());
                } else if (line.indexOf("backup.path=") != -1) {
                    buffer.append(new StringBuffer().append("backup.path=").append((String) input_values.get("RDSERVER_DIR")).append("/backup/All").toString());
                } else {
                    buffer.append(line);
                }
                buffer.append(CRLF);
            }
        } catch (java.io.FileNotFoundException ex) {
            buffer = addUpdateBackupPropTemplate(buffer);
        } finally {
            if (in != null) {
                in.close();
            }
        }
        saveToFile(f, buffer);
    }

    private static void updateRdserviceProperties(String updateRDServicePropertiesPath) throws Exception {
        // Runs only on Windows. It rewrites the service ini's directory, log and classpath keys,
        // then writes four batch files beside it that call the service executables with the ini
        // path.
        File f = new File(updateRDServicePropertiesPath);

        FileInputStream in = null;
        StringBuffer buffer = new StringBuffer();
        try {
            BufferedReader reader = new BufferedReader(new FileReader(f));
            String line;
            while ((line = reader.readLine()) != null) {
                // Either test catches a line that is commented out with ";", and the replacement
                // drops the ";". For example, ";wrkdir=x" becomes the active "wrkdir=<home>/bin".
                if (line.indexOf(";wrkdir=") != -1 || line.indexOf("wrkdir=") != -1) {
                    buffer.append(new StringBuffer().append("wrkdir=").append(input_values.get("RDSERVER_DIR")).append("/bin").toString());
                } else if (line.indexOf("stdout=") != -1) {
                    buffer.append(new StringBuffer().append("stdout=").append((String) input_values.get("RDSERVER_DIR")).append("/log/stdout.log").toString());
                } else if (line.indexOf("stderr=") != -1) {
                    buffer.append(new StringBuffer().append("stderr=").append((String) input_values.get("RDSERVER_DIR")).append("/log/stderr.log").toString());
                } else if (line.indexOf("systemout=") != -1) {
                    buffer.append(new StringBuffer().append("systemout=").append((String) input_values.get("RDSERVER_DIR")).append("/log/systemout.log").toString());
                } else if (line.indexOf("systemerr=") != -1) {
                    buffer.append(new StringBuffer().append("systemerr=").append((String) input_values.get("RDSERVER_DIR")).append("/log/systemerr.log").toString());
                } else if (line.indexOf("param01=") != -1) {
                    buffer.append("param01=.\\rdserver.jar;.\\rdmaster.jar;..\\lib\\j2ee.jar;");

                    int jdbcDriverTemplateInx = ((RDService) input_values.get("DBSERVICE")).getTemplateInx();
                    String jdbc_lib_dir = "..\\lib";
                    String driver_classes = templates[jdbcDriverTemplateInx - 1][3];
                    // The text before "@" names the jar subdirectory and the "|"-separated text
                    // after it lists the jars. An empty spec, as in the ODBC row, has no "@" and
                    // adds no driver jars.
                    int inx = driver_classes.indexOf("@");
                    if (inx != -1) {
                        StringTokenizer tokens = new StringTokenizer(driver_classes.substring(inx + 1), "|");
                        while (tokens.hasMoreElements()) {
                            buffer.append(new StringBuffer().append(jdbc_lib_dir).append("\\").append(driver_classes.substring(0, inx)).append("\\").append(tokens.nextToken()).toString());
                            buffer.append(";");
                        }
                    }
                } else {
                    buffer.append(line);
                }
                buffer.append(CRLF);
            }

            //추가 생성시킬파일(install, remove)

            if (f != null) {
                //install bat file update
                FileOutputStream out = new FileOutputStream(new File(f.getParent(), "installrdservice.bat"));
                try {
                    // The ini path is quoted, with its slashes turned into backslashes. For
                    // example, D:/app/RDServer/bin/rdservice.ini gives: rdservice.exe -install
                    // "D:\app\RDServer\bin\rdservice.ini". Write errors are ignored, and the bytes
                    // use the platform default charset.
                    out.write(new StringBuffer().append("rdservice.exe -install \"").append(updateRDServicePropertiesPath.replace('/', '\\')).append("\"").toString().getBytes());
                } catch (Exception ex) {
                } finally {
                    if (out != null) {
                        out.flush();
                        out.close();
                    }
                }
                //install x64 bat file update
                FileOutputStream out2 = new FileOutputStream(new File(f.getParent(), "installrdservice(x64).bat"));
                try {
                    // Same command for the 64-bit executable, written to a file whose name carries
                    // "(x64)".
                    out2.write(new StringBuffer().append("rdservice64.exe -install \"").append(updateRDServicePropertiesPath.replace('/', '\\')).append("\"").toString().getBytes());
                } catch (Exception ex) {
                } finally {
                    if (out2 != null) {
                        out2.flush();
                        out2.close();
                    }
                }
                //remove bat file update
                FileOutputStream out3 = new FileOutputStream(new File(f.getParent(), "removerdservice.bat"));
                try {
                    // The remove variants pass the same quoted ini path to the -remove switch.
                    out3.write(new StringBuffer().append("rdservice.exe -remove \"").append(updateRDServicePropertiesPath.replace('/', '\\')).append("\"").toString().getBytes());
                } catch (Exception ex) {
                } finally {
                    if (out3 != null) {
                        out3.flush();
                        out3.close();
                    }
                }

                //remove x64 bat file update
                FileOutputStream out4 = new FileOutputStream(new File(f.getParent(), "removerdservice(x64).bat"));
                try {
                    out4.write(new StringBuffer().append("rdservice64.exe -remove \"").append(updateRDServicePropertiesPath.replace('/', '\\')).append("\"").toString().getBytes());
                } catch (Exception ex) {
                } finally {
                    if (out4 != null) {
                        out4.flush();
                        out4.close();
                    }
                }
            }

        } catch (java.io.FileNotFoundException ex) {
            // Reached when rdservice.ini is absent, before any line is buffered. Only the install
            // batch file is rewritten, without quotes around the path, and the saveToFile call
            // below then writes the still-empty buffer to the ini path.
            new File(f.getParent(), "installrdservice.bat").delete();
            FileOutputStream out = new FileOutputStream(new File(f.getParent(), "installrdservice.bat"));
            try {
                out.write(new StringBuffer().append("rdservice.exe -install ").append(updateRDServicePropertiesPath.replace('/', '\\')).toString().getBytes());
            } catch (Exception eex) {
            } finally {
                if (out != null) {
                    out.flush();
                    out.close();
                }
            }
        } finally {
            if (in != null) {
                in.close();
            }
        }
        // Also runs after the missing-ini branch above, since that catch block does not rethrow.
        saveToFile(f, buffer);
    }

    /**
     * Appends the default rd.properties text to the given buffer and returns that same buffer.
     * updateRDProperties later rewrites its serverip, servicename, sessiontimeout, cabpath and
     * webpath lines, so the placeholder values for those keys never reach the disk.
     */
    private static StringBuffer addRdPropTemplate(StringBuffer buffer) {

        buffer.append(new StringBuffer().append("##########################################").append(CRLF).toString());
        buffer.append(new StringBuffer().append("## Report Scheduling Properties").append(CRLF).toString());
        buffer.append(new StringBuffer().append("##########################################").append(CRLF).toString());
        buffer.append(new StringBuffer().append("#Web server ip and port number").append(CRLF).toString());
        buffer.append(new StringBuffer().append("server.serverip=localhost:port").append(CRLF).toString());
        buffer.append(CRLF);
        buffer.append(new StringBuffer().append("#Email address of administrator").append(CRLF).toString());
        buffer.append(new StringBuffer().append("server.adminemail=admin@your.smtp.name").append(CRLF).toString());
        buffer.append(CRLF);
        buffer.append(new StringBuffer().append("#Default web root").append(CRLF).toString());
        buffer.append(new StringBuffer().append("server.webpath=/").append(CRLF).toString());
        buffer.append(new StringBuffer().append("server.contextpath=/").append(CRLF).toString());
        buffer.append(CRLF);
        buffer.append(new StringBuffer().append("#Http path for downloading rdviewer.cab").append(CRLF).toString());
        buffer.append(new StringBuffer().append("server.cabpath=http://localhost:port/RDServer").append(CRLF).toString());
        buffer.append(CRLF);
        buffer.append(new StringBuffer().append("#Installed path of reviewer installed on user's pc").append(CRLF).toString());
        buffer.append(new StringBuffer().append("file.viewerexepath=C:/Program Files/ExampleVendor/Report Designer 4.0/rdviewer.exe").append(CRLF).toString());
        buffer.append(CRLF);
        buffer.append(new StringBuffer().append("#Database service name from db.properties (one of service names defined in db.properties)").append(CRLF).toString());
        buffer.append(new StringBuffer().append("server.servicename=sample_oraclethin").append(CRLF).toString());
        buffer.append(CRLF);
        buffer.append(new StringBuffer().append("#Mail delivery server(SMTP) name or its ip").append(CRLF).toString());
        buffer.append(new StringBuffer().append("server.smtpname=mail.smtp.host").append(CRLF).toString());
        buffer.append(CRLF);
        buffer.append(new StringBuffer().append("#Mail delivery server(SMTP) login id").append(CRLF).toString());
        buffer.append(new StringBuffer().append("server.smtpid=id").append(CRLF).toString());
        buffer.append(CRLF);
        buffer.append(new StringBuffer().append("#Mail delivery server(SMTP) login password").append(CRLF).toString());
        buffer.append(new StringBuffer().append("server.smtppass=pass").append(CRLF).toString());
        buffer.append(CRLF);
        buffer.append(new StringBuffer().append("#Path of saving mrd file produced by scheduling").append(CRLF).toString());
        buffer.append(new StringBuffer().append("server.mrdpath=RDServer/reports").append(CRLF).toString());
        buffer.append(CRLF);
        buffer.append(new StringBuffer().append("#Path of saving html file to be sent to users after executing each scheduling task").append(CRLF).toString());
        buffer.append(new StringBuffer().append("server.ocxhtmpath=RDServer/ocxhtm").append(CRLF).toString());
        buffer.append(CRLF);
        buffer.append(new StringBuffer().append("#Separator used when saving to data file").append(CRLF).toString());
        buffer.append(new StringBuffer().append("file.separator=^@^").append(CRLF).toString());
        buffer.append(CRLF);
        buffer.append(new StringBuffer().append("#Rdviewer cab version").append(CRLF).toString());
        buffer.append(new StringBuffer().append("server.cabversion=4,0,0,146").append(CRLF).toString());
        buffer.append(CRLF);
        buffer.append(new StringBuffer().append("server.mailtemplete=").append(CRLF).toString());
        buffer.append(CRLF);
        buffer.append(new StringBuffer().append("#Path and the name of file for writing error descriptions during scheduling").append(CRLF).toString());
        buffer.append(new StringBuffer().append("server.logpath=C:/RDServer/log/schedule.log").append(CRLF).toString());
        buffer.append(CRLF);
        buffer.append(new StringBuffer().append("#Path of saving data files used in scheduling").append(CRLF).toString());
        buffer.append(new StringBuffer().append("server.datapath=RDServer/reports/data").append(CRLF).toString());
        buffer.append(CRLF);
        buffer.append(new StringBuffer().append("#If the web application server uses connection pools, set this TRUE").append(CRLF).toString());
        buffer.append(new StringBuffer().append("server.usewaspool=FALSE").append(CRLF).toString());
        buffer.append(CRLF);
        buffer.append(new StringBuffer().append("#RDServer resource language ( korean, english, japanese)").append(CRLF).toString());
        buffer.append(new StringBuffer().append("server.language=korean").append(CRLF).toString());
        buffer.append(CRLF);
        buffer.append(new StringBuffer().append("#Server language character set (EUC-KR, SHIFT_JIS, gb2312,8859_1 (default: iso-88591) )").append(CRLF).toString());
        buffer.append(new StringBuffer().append("server.userdefinecharset=EUC-KR").append(CRLF).toString());
        buffer.append(CRLF);
        buffer.append(new StringBuffer().append("#Creating the management tables automatically by setting this TRUE").append(CRLF).toString());
        buffer.append(new StringBuffer().append("server.createtable=TRUE").append(CRLF).toString());
        buffer.append(CRLF);
        buffer.append(new StringBuffer().append("#Session timeout, default = 3 mins").append(CRLF).toString());
        buffer.append(new StringBuffer().append("server.sessiontimeout=3").append(CRLF).toString());
        buffer.append(CRLF);
        buffer.append(new StringBuffer().append("#Option value for /rpxpos parameter").append(CRLF).toString());
        buffer.append(new StringBuffer().append("file.xpos=0").append(CRLF).toString());
        buffer.append(CRLF);
        buffer.append(new StringBuffer().append("#Option value for /rpypos parameter").append(CRLF).toString());
        buffer.append(new StringBuffer().append("file.ypos=0").append(CRLF).toString());
        buffer.append(CRLF);
        buffer.append(new StringBuffer().append("mail.debug=0").append(CRLF).toString());
        buffer.append(CRLF);
        buffer.append(new StringBuffer().append("#Format of names of scheduled files ( if this set to 1, yyyyMMdd else yyyyMMddhhmmss+serial)").append(CRLF).toString());
        buffer.append(new StringBuffer().append("schedule.fileformatyyyyMMdd=0").append(CRLF).toString());
        buffer.append(CRLF);
        buffer.append(new StringBuffer().append("#DMServer ip").append(CRLF).toString());
        buffer.append(new StringBuffer().append("dm.serverip=").append(CRLF).toString());
        buffer.append(CRLF);
        buffer.append(new StringBuffer().append("#DMServer port").append(CRLF).toString());
        buffer.append(new StringBuffer().append("dm.port=").append(CRLF).toString());
        buffer.append(CRLF);
        buffer.append(new StringBuffer().append("#DMServer context path").append(CRLF).toString());
        buffer.append(new StringBuffer().append("dm.webcontextpath=").append(CRLF).toString());
        buffer.append(CRLF);
        buffer.append(new StringBuffer().append("#DM WEBServer service port").append(CRLF).toString());
        buffer.append(new StringBuffer().append("dm.webserviceport=").append(CRLF).toString());
        buffer.append(CRLF);
        buffer.append(new StringBuffer().append("#SMS server login id (SMS alert)").append(CRLF).toString());
        buffer.append(new StringBuffer().append("sms.id=").append(CRLF).toString());
        buffer.append(CRLF);
        buffer.append(new StringBuffer().append("#SMS server password (SMS alert)").append(CRLF).toString());
        buffer.append(new StringBuffer().append("sms.password=").append(CRLF).toString());
        buffer.append(CRLF);
        buffer.append(new StringBuffer().append("##Phone number of SMS sender").append(CRLF).toString());
        buffer.append(new StringBuffer().append("sms.sender=").append(CRLF).toString());
        buffer.append(CRLF);
        buffer.append(new StringBuffer().append("# definedPeriod for user definition scheduling").append(CRLF).toString());
        buffer.append(new StringBuffer().append("server.definedPeriod=").append(CRLF).toString());
        buffer.append(CRLF);
        buffer.append(new StringBuffer().append("# Path to the jsp file which contains data of scheduling dates for corresponding user defined period").append(CRLF).toString());
        buffer.append(new StringBuffer().append("server.jsppath=").append(CRLF).toString());
        buffer.append(CRLF);
        buffer.append(new StringBuffer().append("#authentication for ocx").append(CRLF).toString());
        buffer.append(new StringBuffer().append("server.showlogin=0").append(CRLF).toString());
        buffer.append(CRLF);
        buffer.append(new StringBuffer().append("#documents directory authentication save option").append(CRLF).toString());
        buffer.append(new StringBuffer().append("docinfo.todb=no").append(CRLF).toString());
        buffer.append(CRLF);

        buffer.append(new StringBuffer().append("#Domain name for notifying to a receiving mail server.").append(CRLF).toString());
        buffer.append(new StringBuffer().append("#(If the receivng mail server has a spam-mail filter, this domain name is used to reply for the confirmation. eg) Naver, Hanmail, etc. )").append(CRLF).toString());
        buffer.append(new StringBuffer().append("mailer.notifydomain=").append(CRLF).toString());
        buffer.append(CRLF);
        buffer.append(new StringBuffer().append("#DNS Server IP (default: 208.67.222.222(OpenDNS))").append(CRLF).toString());
        buffer.append(new StringBuffer().append("mailer.dns=").append(CRLF).toString());
        buffer.append(CRLF);

        buffer.append(new StringBuffer().append("#Separator for dealing with multi-parameter in scheduling registering(default: ;)").append(CRLF).toString());
        buffer.append(new StringBuffer().append("schedule.paramseparator=;").append(CRLF).toString());
        buffer.append(CRLF);

        buffer.append(new StringBuffer().append("#Define RDServer is Initech Version").append(CRLF).toString());
        buffer.append(new StringBuffer().append("server.nonghyup=no").append(CRLF).toString());
        buffer.append(CRLF);

        buffer.append(new StringBuffer().append("#RDServer directory name").append(CRLF).toString());
        buffer.append(new StringBuffer().append("# ex) WebROOT/RDServer  --> rddir=RDServer  , WebROOT/RDSCServer  -->  rddir=RDSCServer").append(CRLF).toString());
        buffer.append(new StringBuffer().append("server.rddir=RDServer").append(CRLF).toString());
        buffer.append(CRLF);

        buffer.append(new StringBuffer().append("#OutputStream data buffer size for reports").append(CRLF).toString());
        buffer.append(new StringBuffer().append("data.buffersize=256").append(CRLF).toString());

        buffer.append(CRLF);
        buffer.append(new StringBuffer().append("#Bcqre config file path").append(CRLF).toString());
        buffer.append(new StringBuffer().append("bcqre.xmlpath=").append(CRLF).toString());

        // The same StringBuffer is returned, which lets callers pass a fresh buffer and read the
        // result in one expression.
        return buffer;
    }

    private static void updateLogProperties(String logPropertiesPath) throws Exception {
        // Rewrites log.properties so that monitoring uses the chosen service name and LogManager
        // writes under <home>/log/LogManager; every other line is copied unchanged.
        File f = new File(logPropertiesPath);
        FileInputStream in = null;
        StringBuffer buffer = new StringBuffer();
        try {
            // A missing file is seeded from addLogPropTemplate, whose sample service name and
            // report log directory are then overwritten by the branches below.
            BufferedReader reader = new BufferedReader(f.exists() ? (java.io.Reader) new FileReader(f) : new java.io.StringReader(addLogPropTemplate(new StringBuffer()).toString()));
            String line;
            while ((line = reader.readLine()) != null) {
                if (line.indexOf("log.moniteringlogServiceName=") != -1) {
                    buffer.append(new StringBuffer().append("log.moniteringlogServiceName=").append(((RDService) input_values.get("DBSERVICE")).getServiceName()).toString());
                } else if (line.indexOf("log.reportlogdir=") != -1) {
                    buffer.append(new StringBuffer().append("log.reportlogdir=").append(input_values.get("REPORTLOGPATH")).toString());
                } else {
                    buffer.append(line);
                }
                buffer.append(CRLF);
            }
        } catch (java.io.FileNotFoundException ex) {
            buffer = addLogPropTemplate(buffer);
        } finally {
            if (in != null) {
                in.close();
            }
        }
        saveToFile(f, buffer);
    }

    private static StringBuffer addUpdateBackupPropTemplate(StringBuffer buffer) {
        // Four empty keys. updateBackupProperties fills three of them and leaves update.serverurl
        // blank.
        return buffer.append("update.serverurl=").append(CRLF).append("server.location=").append(CRLF).append("update.path=").append(CRLF).append("backup.path=").append(CRLF);
    }

    private static StringBuffer addLogPropTemplate(StringBuffer buffer) {

        buffer.append(new StringBuffer().append("##########################################").append(CRLF).toString());
        buffer.append(new StringBuffer().append("## Log Properties").append(CRLF).toString());
        buffer.append(new StringBuffer().append("##########################################").append(CRLF).toString());
        buffer.append(new StringBuffer().append("#Maximum number of log files").append(CRLF).toString());
        buffer.append(new StringBuffer().append("log.maxfilenum=0").append(CRLF).toString());
        buffer.append(CRLF);
        buffer.append(new StringBuffer().append("#Time interval of Log Sweeper [default 180 minutes]").append(CRLF).toString());
        buffer.append(new StringBuffer().append("log.intervalofsweeper=180").append(CRLF).toString());
        buffer.append(CRLF);
        buffer.append(new StringBuffer().append("#Option of showing errors on console or saving to file").append(CRLF).toString());
        buffer.append(new StringBuffer().append("log.errordirection=file").append(CRLF).toString());
        buffer.append(CRLF);
        buffer.append(new StringBuffer().append("#Level of saving error (debug option enables to save the most detailed info. [debug < info < error < none])").append(CRLF).toString());
        buffer.append(new StringBuffer().append("log.errorlevel=debug").append(CRLF).toString());
        buffer.append(CRLF);
        buffer.append(new StringBuffer().append("#Option of whether saving monitoring log file or not").append(CRLF).toString());
        buffer.append(new StringBuffer().append("log.moniteringlog=true").append(CRLF).toString());
        buffer.append(CRLF);
        buffer.append(new StringBuffer().append("#Level of saving monitoring log").append(CRLF).toString());
        buffer.append(new StringBuffer().append("log.moniteringlogLevel=0").append(CRLF).toString());
        buffer.append(CRLF);
        buffer.append(new StringBuffer().append("#Monitoring service name").append(CRLF).toString());
        buffer.append(new StringBuffer().append("log.moniteringlogServiceName=sample_oraclethin").append(CRLF).toString());
        buffer.append(CRLF);
        buffer.append(new StringBuffer().append("#Time interval of reloading error log").append(CRLF).toString());
        buffer.append(new StringBuffer().append("log.refreshMileTime=60").append(CRLF).toString());
        buffer.append(CRLF);
        buffer.append(new StringBuffer().append("#LogManager, option to specify a use of LogManager (TRUE or FALSE)").append(CRLF).toString());
        buffer.append(new StringBuffer().append("log.writereportlog=FALSE").append(CRLF).toString());
        buffer.append(CRLF);
        buffer.append(new StringBuffer().append("#LogManager, option to specify a logging method (File or DB)").append(CRLF).toString());
        buffer.append(new StringBuffer().append("log.reportlogmethod=File").append(CRLF).toString());
        buffer.append(CRLF);
        buffer.append(new StringBuffer().append("#LogManager, report log directory path").append(CRLF).toString());
        buffer.append(new StringBuffer().append("log.reportlogdir=C:/RDServer/ReportLog").append(CRLF).toString());
        buffer.append(CRLF);

        buffer.append(new StringBuffer().append("#log EJB exportname ex)RDLogEJB").append(CRLF).toString());
        buffer.append(new StringBuffer().append("log.ejb_jndiname=").append(CRLF).toString());
        buffer.append(CRLF);
        buffer.append(new StringBuffer().append("#ejb EJB method available type : void logmethod(String mainquery,String rpparam); ex)logmethod").append(CRLF).toString());
        buffer.append(new StringBuffer().append("log.ejb_methodname=").append(CRLF).toString());
        buffer.append(CRLF);
        return buffer;
    }

    private static void addJDBCDrivierClasspath(int jdbcDriverTemplateInx) throws Exception {
        // Adds the chosen driver's jars to JDBC_CLASSPATH in bin/startup.bat on Windows or
        // bin/startup.sh elsewhere, then rewrites the script. already_add limits the insertion to
        // the first matching line within one run.
        String startupFile = "";

        boolean iswindows = OS.isWindows();

        if (iswindows) {
            startupFile = new StringBuffer().append(input_values.get("RDSERVER_DIR")).append("/bin/startup.bat").toString();
        } else {
            startupFile = new StringBuffer().append(input_values.get("RDSERVER_DIR")).append("/bin/startup.sh").toString();
        }

        StringBuffer buffer = new StringBuffer();
        // The script must exist. Otherwise FileReader throws FileNotFoundException, which passes
        // through the last stage to main.
        BufferedReader reader = new BufferedReader(new FileReader(startupFile));
        boolean already_add = false;
        if (iswindows) {
            String line;
            while ((line = reader.readLine()) != null) {
                // A Windows line matches only if "set" and "JDBC_CLASSPATH" both appear somewhere
                // in it. The line is kept, and after it come a blank line, a "rem" heading naming
                // the templates row and a new set line.
                if (line.indexOf("set") != -1 && line.indexOf("JDBC_CLASSPATH") != -1 && !already_add) {
                    buffer.append(line);
                    buffer.append(CRLF);
                    buffer.append(CRLF);
                    buffer.append(new StringBuffer().append("rem ------").append(templates[jdbcDriverTemplateInx - 1][0]).append(" jdbc driver------").append(CRLF).toString());
                    buffer.append("set JDBC_CLASSPATH=%JDBC_CLASSPATH%");

                    String driver_classes = templates[jdbcDriverTemplateInx - 1][3];
                    int inx = driver_classes.indexOf("@");
                    if (inx != -1) {
                        StringTokenizer tokens = new StringTokenizer(driver_classes.substring(inx + 1), "|");
                        while (tokens.hasMoreElements()) {
                            buffer.append(new StringBuffer().append(";%RDSERVER_USERLIB%\\").append(driver_classes.substring(0, inx)).append("\\").append(tokens.nextToken()).toString());
                            buffer.append(";");
                        }
                    }
                    already_add = true;
                } else {
                    buffer.append(line);
                }
                buffer.append(CRLF);
            }

        } else {
            String line;
            while ((line = reader.readLine()) != null) {
                if (line.indexOf("JDBC_CLASSPATH=") != -1 && !already_add) {
                    buffer.append(line);
                    String driver_classes = templates[jdbcDriverTemplateInx - 1][3];
                    int inx = driver_classes.indexOf("@");
                    if (inx != -1) {
                        StringTokenizer tokens = new StringTokenizer(driver_classes.substring(inx + 1), "|");
                        while (tokens.hasMoreElements()) {
                            buffer.append(new StringBuffer().append(":../lib/").append(driver_classes.substring(0, inx)).append("/").append(tokens.nextToken()).toString());
                        }
                    }
                    already_add = true;
                } else {
                    buffer.append(line);
                }
                buffer.append(CRLF);
            }
        }
        reader.close();
        // The whole script is rewritten with CRLF endings, using the same delete-then-write rule
        // as the other files.
        saveToFile(new File(startupFile), buffer);
    }

    private static void saveToFile(File f, StringBuffer buffer) throws Exception {
        // A null file writes nothing. Otherwise the buffer replaces the file's contents in the
        // platform default charset, and write failures are passed to the caller.
        if (f == null) {
            return;
        }
        // An unwritable or absent file is deleted first, so FileWriter either recreates it or
        // throws.
        if (!f.canWrite()) {
            f.delete();
        }
        BufferedWriter out = null;

        try {
            out = new BufferedWriter(new FileWriter(f));
            out.write(buffer.toString());
        } catch (java.lang.Exception ex) {
            throw ex;
        } finally {
            if (out != null) {
                out.flush();
                out.close();
            }
        }

    }

    /**
     * Reads the bundled license text.
     */
    private static String getServerLicenseTXT() {
        // The name "license.txt" is resolved against the package of class OS, not this class.
        // Reading goes in 4 KB chunks, each turned into text with the platform default charset.
        BufferedInputStream in = null;
        try {
            in = new BufferedInputStream(OS.class.getResourceAsStream("license.txt"));
        } catch (Exception e) {
            // Failures are only printed, so class initialisation carries on with whatever text was
            // collected.
            e.printStackTrace();
        }
        byte[] filebytes = new byte[1024 * 4];
        StringBuffer licensetxt = new StringBuffer();
        int ret = -1;
        try {
            if (in != null) {
                while ((ret = in.read(filebytes)) != -1) {
                    licensetxt.append(new String(filebytes, 0, ret));
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (Exception d) {
                }
            }
        }
        return licensetxt.toString();
    }

    public static void showCoinfigInfo(String key, String value) {
        // Two-line form: the key followed by " > ", then the value indented on the next line.
        System.out.println(new StringBuffer().append("  ").append(key).append(" > \n  ").append(value).toString());
    }

    public static void showCoinfigInfo2(String key, String value) {
        // One-line form "key: value"; a null value prints as "null".
        System.out.println(new StringBuffer().append("  ").append(key).append(": ").append(value).toString());
    }

    public static void showConfigInfo() {
        System.out.println("\n***** Installation Information *****\n");
        // The lookup keys are the stage numbers as strings, "0" and "1". Hashtable.get gives null
        // for a key that was not stored, and append prints that null as "null".
        System.out.println(new StringBuffer().append(_STAGE_TITLE[START_STAGE]).append(">").append(input_values.get(new StringBuffer().append(START_STAGE).append("").toString())).toString());
        System.out.println(new StringBuffer().append(_STAGE_TITLE[LICENSE_STAGE]).append(">").append(input_values.get(new StringBuffer().append(LICENSE_STAGE).append("").toString())).toString());
        System.out.println("\n");
    }

    public static void showStartMsg() {
        // Banner printed before the directory check; it also tells the user that typing "exit"
        // leaves the installer.
        System.out.println(new StringBuffer().append("\n***************[ ").append(product_name).append(" Installation ]***************\n").toString());
        System.out.println(new StringBuffer().append("Welcome to ").append(product_name).append(" Setup program.").toString());
        System.out.println("This program will install on your machine. Install process consists of several steps.");
        System.out.println("If you wish to exit this installer, just type \"exit\".");
        System.out.println("");
        System.out.println("If you want to contact us, Call 00-0-000-0000 [ExampleVendor Inc.]");
        System.out.println("Homepage : http://www.vendor.example\n");

    }

    /**
     * _before is the last percentage printed and starts at 0, so a first ratio of 0 prints
     * nothing. _max is the denominator, set to 140 by the last stage and to the entry count by
     * unZip.
     */
    private static int _before;
    private static int _max;

    private static void setStatus(int current) {
        // The percentage is truncated: current 20 of _max 140 gives 14. An unchanged percentage
        // returns early without printing.
        int ratio = (int) (((double) current / (double) _max) * 100);
        if (_before == ratio) {
            return;
        }
        int size = new StringBuffer().append("").append(ratio).toString().length();
        // Prints backspaces equal to the new percentage's digit count plus three (five for 14),
        // except when the ratio is exactly 1.
        for (int i = 0; i < size + 3 && ratio != 1; i++) {
            System.out.print("\b");
        }
        // Both branches build the same text, for example ".......[14%]".
        System.out.print((ratio % 2) == 0 ? new StringBuffer().append(".......[").append(ratio).append("%]").toString() : new StringBuffer().append(".......[").append(ratio).append("%]").toString());
        _before = ratio;
    }

    public static void unZip(String zipFile, String path) throws IOException {
        // Extracts every entry of zipFile under path, except Install.class and any name containing
        // META-INF. Progress is shown as the share of entries handled so far: with 50 entries, the
        // 10th shows 20 percent.
        BufferedOutputStream dest = null;
        BufferedInputStream is = null;
        ZipFile zipfile = new ZipFile(zipFile);

        System.out.println(new StringBuffer().append("zipfile.getName() : ").append(zipfile.getName()).toString());

        // _max is shared with setStatus, so this call also resets the scale used by the last
        // install stage.
        _max = zipfile.size();

        Enumeration e = zipfile.entries();
        int i = 1;
        while (e.hasMoreElements()) {
            ZipEntry entry = (ZipEntry) e.nextElement();

            is = new BufferedInputStream(zipfile.getInputStream(entry));

            int count;
            byte data[] = new byte[BUFFER];
            // Adds the trailing separator once, on the first entry, so later joins with entry
            // names form a child path.
            if (!path.endsWith(File.separator)) {
                path = new StringBuffer().append(path).append(File.separator).toString();
            }

            File f = new File(new StringBuffer().append(path).append(entry.getName()).toString());
            // Any entry that RDUtil.isInsideDir does not place inside the target directory stops
            // the whole extraction with an IOException, and entries after it are not written.
            if (!RDUtil.isInsideDir(new File(path), f)) {
                is.close();
                throw new IOException(new StringBuffer().append("Entry is outside of the target directory: ").append(entry.getName()).toString());
            }
            // Progress advances even for skipped entries, because i counts every entry.
            setStatus(i);

            if (!"Install.class".equals(entry.getName()) && entry.getName().indexOf("META-INF") == -1) {
                if (entry.isDirectory()) {
                    if (!f.exists()) {
                        f.mkdirs();
                    }
                    is.close();
                } else {
                    // For a file entry, f becomes its parent directory so that missing directories
                    // are created before the output stream is opened.
                    f = f.getParentFile();
                    if (f != null && !f.exists()) {
                        f.mkdirs();
                    }

                    FileOutputStream fos = new FileOutputStream(new StringBuffer().append(path).append(entry.getName()).toString());
                    dest = new BufferedOutputStream(fos, BUFFER);
                    while ((count = is.read(data, 0, BUFFER)) != -1) {
                        dest.write(data, 0, count);
                    }

                    dest.flush();
                    dest.close();
                    is.close();
                }
            }
            i++;
        }
    }

    /**
     * Holds one database pool definition gathered in the database stage and written to
     * db.properties, rd.properties and log.properties.
     */
    public static class RDService {

        /**
         * Defaults to the empty string while the other fields start as null; an unset service name
         * therefore prints as nothing rather than "null".
         */
        private String serviceName = "";
        private String url = null;
        private String user = null;
        private String password = null;
        private String maxconn = null;
        private String charset = null;
        private String driver = null;
        /**
         * The 1-based menu choice; readers subtract 1 to index templates.
         */
        private int inx;

        public RDService(String serviceName) {
            this.serviceName = serviceName;
        }

        public RDService() {
        }

        public void setServiceName(String serviceName) {
            this.serviceName = serviceName;
        }

        public void setTemplateInx(int inx) {
            this.inx = inx;
        }

        public int getTemplateInx() {
            return inx;
        }

        public String getServiceName() {
            return serviceName;
        }

        public void setURL(String url) {
            this.url = url;
        }

        public String getURL() {
            return url;
        }

        public void setUser(String user) {
            this.user = user;
        }

        public String getUser() {
            return user;
        }

        public void setPassword(String password) {
            this.password = password;
        }

        public String getPassword() {
            return password;
        }

        public void setMaxconn(String maxconn) {
            this.maxconn = maxconn;
        }

        public String getMaxconn() {
            return maxconn;
        }

        public void setCharset(String charset) {
            this.charset = charset;
        }

        public String getCharset() {
            return charset;
        }

        public void setDriver(String driver) {
            this.driver = driver;
        }

        public String getDriver() {
            return driver;
        }

        public String toString() {
            // Newline-separated url, user, password, maxconn, charset and driver, without the
            // service name; null fields appear as "null".
            return new StringBuffer().append(url).append("\n").append(user).append("\n").append(password).append("\n").append(maxconn).append("\n").append(charset).append("\n").append(driver).toString();
        }
    }
    /**
     * Each row holds a menu label, a JDBC driver class, a URL format shown at the URL prompt, and
     * a jar spec "subdir@jar|jar" or "". The menu number is the row index plus one.
     */
    public static String[][] templates = {
        {"ODBC", "sun.jdbc.odbc.JdbcOdbcDriver", "jdbc:odbc:DATA_SOURCE_NAME", ""},
        {"ORACLE_THIN", "oracle.jdbc.driver.OracleDriver", "jdbc:oracle:thin:@dbserverip:port:sidname", "oracle@classes12.jar"},
        {"ORACLE_OCI", "oracle.jdbc.driver.OracleDriver", "jdbc:oracle:oci8:@sidname", "oracle@classes12.jar"},
        {"DB2", "COM.ibm.db2.jdbc.net.DB2Driver", "jdbc:db2://dbserverip:port/libname", "db2@db2java.zip"},
        {"DB2APP", "COM.ibm.db2.jdbc.app.DB2Driver", "jdbc:db2:dbname", "db2@db2java.zip"},
        {"DB2AS400", "com.ibm.as400.access.AS400JDBCDriver", "jdbc:as400://dbserverip/libname", "db2@jt400.jar"},
        {"MSSQL", "com.microsoft.jdbc.sqlserver.SQLServerDriver", "jdbc:microsoft:sqlserver://dbserverip:port;databasename=database", "mssql@msbase.jar|mssqlserver.jar|msutil.jar"},
        {"MYSQL", "com.mysql.cj.jdbc.Driver", "jdbc:mysql://dbserverip:port/databasename?useUnicode=true&characterEncoding=EUC-KR", "mysql@mm.mysql-2.0.4-bin.jar"},
        {"SYBASE", "com.sybase.jdbc2.jdbc.SybDriver", "jdbc:sybase:Tds:dbserverip:port/databasename?CHARSET=eucksc", "sybase@jconn2.jar"},
        {"ALTIBASE", "Altibase.jdbc.driver.AltibaseDriver", "jdbc:Altibase://serverip:port/databasename", ""},
        {"INFORMIX", "com.informix.jdbc.IfxDriver", "jdbc:informix-sqli://dbserverip:port/mydatabasename:INFORMIXSERVER=demo_server", "informix@ifxjdbc.jar|ifxjdbc-g.jar|ifxsqlj-g.jar"}
    };
    /**
     * Shown only as examples in the character set prompt.
     */
    private static String[] charsets = {"SHIFT_JIS", "EUC_KR", "8859_1", "UTF-8", "UTF-16 .."};

    /**
     * Reports printing dll을 시스템 디렉리로 복사한다.
     */
    public static void copyReportPrnDll() {
        // getWindowSystemDir returns null off Windows, so non-Windows installs skip the copy
        // entirely.
        String target = getWindowSystemDir();
        if (target == null) {
            return;
        }

        File f = null;
        FileInputStream fin = null;
        FileOutputStream fout = null;

        try {
            f = new File(new StringBuffer().append(input_values.get("RDSERVER_DIR")).append("/bin/rdprn5.dll").toString());
            fin = new FileInputStream(f);
            if (fin != null) {
                fout = new FileOutputStream(new StringBuffer().append(target).append("rdprn5.dll").toString());
                byte[] buf = new byte[1024];
                int real = 0;
                // Writes whole 1024-byte buffers while reads fill them. A read shorter than the
                // buffer is written and ends the copy, and a read of zero or less ends it without
                // writing.
                while (true) {
                    real = fin.read(buf);
                    if (real <= 0) {
                        break;
                    }
                    if (real < buf.length) {
                        fout.write(buf, 0, real);
                        fout.flush();
                        break;
                    }
                    fout.write(buf);
                    fout.flush();
                }
            }
        } catch (Exception e) {
            // Any copy failure, such as a missing bin/rdprn5.dll or no permission on the system
            // directory, only prints this hint and the stack trace; the method does not throw.
            System.out.println("\nYou must copy lib/rdprn5.dll in your windows system directory");
            e.printStackTrace();
        } finally {
            if (fout != null) {
                try {
                    fout.close();
                } catch (Exception ee) {
                }
            }
            if (fin != null) {
                try {
                    fin.close();
                } catch (Exception dd) {
                }
            }
        }
    }

    /**
     * Windows 해당 운영체제의 System32 디렉터리를 가져온다.
     * Returns null when not running on Windows.
     */
    public static String getWindowSystemDir() {
        // The directory is guessed from the drive of user.home and the OS name.
        String osname = System.getProperty("os.name").toString().toLowerCase();
        // Any os.name without "win" returns null. Callers treat null as "not Windows".
        if (osname.indexOf("win") == -1) {
            return null;
        }
        // Takes the lowercased first two characters of user.home: C:\Users\name gives "c:". This
        // assumes a home directory that starts with a drive letter.
        String userhomedrv = System.getProperty("user.home").toString().toLowerCase().substring(0, 2);
        String targetSystemdir = "";

        // NT and 2000 names prefer WINNT and fall back to WINDOWS when WINNT/System32 is absent;
        // the fallback is not itself checked for existence.
        if (osname.indexOf("nt") != -1 || osname.indexOf("2000") != -1)
        {
            targetSystemdir = new StringBuffer().append(targetSystemdir).append(userhomedrv).append("/WINNT/System32/").toString();
            if (!(new File(targetSystemdir)).exists()) {
                targetSystemdir = new StringBuffer().append(userhomedrv).append("/WINDOWS/System32/").toString();
            }
        } else if (osname.indexOf("xp") != -1 || osname.indexOf("2003") != -1) // both use System32
        {
            targetSystemdir = new StringBuffer().append(targetSystemdir).append(userhomedrv).append("/WINDOWS/System32/").toString();
            if (!(new File(targetSystemdir)).exists()) {
                targetSystemdir = new StringBuffer().append(userhomedrv).append("/WINNT/System32/").toString();
            }

        } else // other versions: WINDOWS/System32, Windows 9x/ME: WINDOWS/System
        {
            // Other names choose WINDOWS/System for 95, 98 and " me", and WINDOWS/System32 for
            // everything else.
            boolean win9x = osname.indexOf("95") != -1 || osname.indexOf("98") != -1 || osname.indexOf(" me") != -1;
            targetSystemdir = new StringBuffer().append(targetSystemdir).append(userhomedrv).append(win9x ? "/WINDOWS/System/" : "/WINDOWS/System32/").toString();
        }
        return targetSystemdir;
    }

    public static void checkingRDServerDir() {
        // Requires the canonical parent of the working directory to contain "RDServer", as it does
        // when the installer starts in RDServer/bin. Otherwise it prints the launcher to run,
        // waits for a key and exits.
        boolean startok = false;
        String rdserver_home = "";
        try {
            rdserver_home = new File("../").getCanonicalPath().replace('\\', '/');
            if (rdserver_home != null && rdserver_home.indexOf("RDServer") != -1) {
                startok = true;
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        if (!startok) {
            if (OS.isWindows()) {
                System.out.println(new StringBuffer().append("Installation starting directory is \"").append(rdserver_home).append("\"\n, Please excute installdaemon.bat at the 'RDServer/bin/' directory").toString());
            } else {
                System.out.println(new StringBuffer().append("Installation starting directory is \"").append(rdserver_home).append("\"\n, Please excute installdaemon.sh at the 'RDServer/bin/' directory").toString());
            }
            try {
                System.in.read();
            } catch (Exception ex) {
            }
            System.exit(0);
        }
    }

    public static void main(String args[]) throws Exception {
        // Runs the start banner and directory check first; checkingRDServerDir exits the JVM when
        // the check fails.
        showStartMsg();
        checkingRDServerDir();
        String prompt = null;
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
        String input = null;
        // One pass per stage. The inner loop repeats a stage until processStage succeeds and the
        // break is reached; continue asks the same stage again.
        for (int i = 0; i < _STAGE_TITLE.length; i++) {
            while (true) {
                prompt = new StringBuffer().append("[STEP ").append(i + 1).append("] ").append(_STAGE_TITLE[i]).append(" > ").toString();
                System.out.print(prompt);
                // For the database stage, the numbered menu is printed. Entries 1, 4, 7 and 10 end
                // their line, so after the first entry the menu runs three to a line.
                if (i == DB_STAGE) {
                    System.out.println("\n");
                    for (int ii = 0; ii < templates.length; ii++) {
                        if (ii % 3 == 0) {
                            System.out.println(new StringBuffer().append("  ").append(ii + 1).append(") ").append(templates[ii][0]).toString());
                        } else {
                            System.out.print(new StringBuffer().append("  ").append(ii + 1).append(") ").append(templates[ii][0]).append(" ").toString());
                        }
                    }
                    System.out.print("  > ");
                }
                try {
                    input = in.readLine();
                } catch (IOException ioe) {
                    ioe.printStackTrace();
                    System.exit(0);
                }

                // Blank input is accepted only at the log and execute stages, where the Enter key
                // is the expected answer; other stages simply ask again.
                if (i == LOG_STAGE || i == LAST_INSTALL_STAGE || !input.trim().equals("")) {
                    // Typing "exit" at any stage asks for confirmation: "y" stops the JVM, and any
                    // other answer repeats the current stage's prompt.
                    if (input.equalsIgnoreCase("exit")) {
                        System.out.print(new StringBuffer().append(prompt).append("Aure you sure to exit? (y/n) : ").toString());
                        try {
                            input = in.readLine();
                        } catch (IOException ioe) {
                            ioe.printStackTrace();
                            System.exit(0);
                        }
                        if (input.equalsIgnoreCase("y")) {
                            System.out.println(new StringBuffer().append("\n").append(product_name).append(" Installer is terminated!").toString());
                            System.exit(0);
                        } else {
                            continue;
                        }
                    }
                    // At the start stage only "y" proceeds. At the license stage "n" exits, and
                    // any other non-blank answer counts as acceptance.
                    if (i == LICENSE_STAGE || i == START_STAGE) {
                        if (i == LICENSE_STAGE) {
                            if (input.equalsIgnoreCase("n")) {
                                System.exit(0);
                            }
                        } else if (!input.equalsIgnoreCase("y")) {
                            continue;
                        }
                    }
                    // The timeout must parse as an int, so untrimmed text such as " 5" is rejected
                    // and asked again.
                    if (i == RD_STAGE) {
                        try {
                            Integer.parseInt(input);
                        } catch (Exception ex) {
                            continue;
                        }

                    }
                    try {
                        processStage(i, input, in);
                        System.out.println("\n");
                    } catch (Exception e) {
                        e.printStackTrace();
                        // A missing file most likely means the installer was started outside
                        // RDServer/bin, since every path derives from the working directory's
                        // parent.
                        if (e instanceof java.io.FileNotFoundException) {
                            System.out.println("Please excute installdaemon at the 'RDServer/bin/' directory");
                        }

                        // An exception whose message is exactly "REPEAT" sets i to -1, so the loop
                        // increment restarts at stage 0. Any other exception repeats the current
                        // stage.
                        if (e.getMessage() != null && e.getMessage().equals("REPEAT")) {
                            System.out.println("\n\n");
                            i = -1;
                        } else {
                            continue;
                        }
                    }
                    // Leaves the repeat loop once the stage has been handled. After the REPEAT
                    // case it also leads the for loop back to stage 0.
                    break;
                }

            } // end while for repeat loop
        } // end main for loop
    }
}
