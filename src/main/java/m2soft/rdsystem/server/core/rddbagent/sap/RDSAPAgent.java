/*
 * Serves SAP requests made over HTTP through JCo. The constructor reads the opcode and service
 * name, gathers the parameters for that opcode, borrows a client from the shared RDSAPConManager
 * and builds a repository on it. It then runs either RFC_READ_TABLE or a named function and writes
 * a line-based, pipe-delimited reply to the output writer. Control goes requestService,
 * checkServiceType, getParameters, connect, getFunctionInstance and createFunction,
 * executeFunction, fetchFunction, and disconnect returns the client at the end. Parsed request
 * values sit in instance fields that later steps read, so getParameters must run before
 * executeFunction. Failures become lines starting with FAIL, and the latest error text is kept in
 * a static field shared by all instances.
 */
package m2soft.rdsystem.server.core.rddbagent.sap;

import com.sap.mw.jco.IFunctionTemplate;
import com.sap.mw.jco.IMetaData;
import com.sap.mw.jco.JCO;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.math.BigDecimal;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.StringTokenizer;
import java.util.Vector;

import m2soft.rdsystem.server.RDHttpRequest;
import m2soft.rdsystem.server.RDHttpResponse;
import m2soft.rdsystem.server.RDOutputStreamWriter;
import m2soft.rdsystem.server.core.rddbagent.util.RDUtil;

public class RDSAPAgent {
    /**
     * Opcode values are matched against the numeric opcode request parameter. Only
     * SERVICE_TABLEFETCH and SERVICE_RFCFETCH have a parameter set in getParameters, so any other
     * code ends in a parameters error before a client is borrowed.
     */
    static final int SERVICE_CONNECT = 300;
    static final int SERVICE_TABLE = 301;
    static final int SERVICE_TABLECOLUMNINFO = 302;
    /**
     * The constant SERVICE_TABLEFETCH.
     */
    public static final int SERVICE_TABLEFETCH = 303;
    static final int SERVICE_RFCINFO = 304;
    static final int SERVICE_RFCSINFO = 305;
    /**
     * The constant SERVICE_RFCFETCH.
     */
    public static final int SERVICE_RFCFETCH = 306;

    /**
     * These are status lines that open each successful reply section. FAIL is prefixed to an error
     * message on the same line.
     */
    static final String SUCCESS = "1|1008|0";
    static final String SUCCESS_COMP = "1|1008|1";
    static final String FAIL = "0|";
    static final String VERSION = "1008";

    static final String FIELDS_INFO_START_SEPERATOR = "{";
    static final String FIELDS_INFO_END_SEPERATOR = "{";
    /**
     * Separates name, type and value inside each importparam value. StringTokenizer treats every
     * character of it as a delimiter.
     */
    static final String TABLE_COLUMN_DELIMETER = "|";
    /**
     * The constant TABLE_DATA_DELIMETER.
     */
    public static final String TABLE_DATA_DELIMETER = "~|~";

    /**
     * Holds the last error text. It is static, so it is shared by every agent instance and thread;
     * getLastErrMsg reads it when a FAIL line is built.
     */
    static String lasterrmsg = "";
    /**
     * Singleton pool manager that hands out and takes back JCo clients by service name.
     */
    static RDSAPConManager rdConmanager = RDSAPConManager.getInstance();

    /**
     * The Iencoding flag.
     */
    boolean iencodingFlag = false;
    /**
     * The Encoding flag.
     */
    boolean encodingFlag = false;
    /**
     * The Connection success.
     */
    boolean connectionSuccess = false;
    /**
     * The Service type.
     */
    int serviceType = -1;
    /**
     * The Req service.
     */
    int reqService = -1;
    /**
     * The Db name.
     */
    String dbName = null;
    /**
     * The Req.
     */
    RDHttpRequest req;
    /**
     * The Res.
     */
    RDHttpResponse res;
    /**
     * The Out.
     */
    RDOutputStreamWriter out = null;

    /**
     * The Rdconn.
     */
    JCO.Client rdconn = null;

    /**
     * The M repository.
     */
    JCO.Repository mRepository;

    /**
     * The Tblname.
     */
    String tblname;
    /**
     * The Fields.
     */
    String[] fields;
    /**
     * The Options.
     */
    String[] options;
    /**
     * The Rowcount.
     */
    int rowcount = -1;
    /**
     * The Rowskips.
     */
    int rowskips = -1;

    /**
     * The Funcname.
     */
    String funcname;
    /**
     * The Importparams.
     */
    String[] importparams;
    /**
     * The Exportparams.
     */
    String[] exportparams;
    /**
     * The Itables.
     */
    String[] itables;
    /**
     * The Idatas.
     */
    String[] idatas;
    /**
     * The Otable.
     */
    String otable;

    /**
     * Instantiates a new R d sap agent.
     *
     * @param out       the out
     * @param response  the response
     * @param request   the request
     * @param iencoding the iencoding
     * @param oencoding the oencoding
     * @throws Throwable the throwable
     */
    public RDSAPAgent(RDOutputStreamWriter out, RDHttpResponse response, RDHttpRequest request,
                      boolean iencoding, boolean oencoding) throws Throwable {
        // The constructor handles the whole request. After storing the flags and streams it calls
        // requestService, so the reply is already written when the object is returned. iencoding
        // decides whether incoming text parameters go through RDUtil.toHangleDecode.
        this.iencodingFlag = iencoding;
        this.encodingFlag = oencoding;

        this.req = request;
        this.res = response;
        this.out = out;

        this.requestService();
    }

    /**
     * Instantiates a new R d sap agent.
     */
    public RDSAPAgent() {
    }

    /**
     * Check service type int.
     *
     * @return the int
     */
    int checkServiceType() {
        // A missing or empty opcode leaves serviceType at -1, and requestService reports that as a
        // service code error. A non-numeric opcode is caught below and also leaves -1; parseInt
        // throws before setdbName runs, so dbName stays null.
        String service = this.req.getParameter("opcode");
        if (service == null || service.equals("")) {
            return serviceType;
        } else try {
            this.setServiceType(Integer.parseInt(service));
            this.setdbName(req.getParameter("service"));
        } catch (NumberFormatException numberformatexception) {
            numberformatexception.printStackTrace();
        }
        return serviceType;
    }

    /**
     * Sets service type.
     *
     * @param opcode the opcode
     */
    void setServiceType(int opcode) {
        serviceType = opcode;
    }

    /**
     * Gets service type.
     *
     * @return the service type
     */
    int getServiceType() {
        return serviceType;
    }

    /**
     * Setdb name.
     *
     * @param service the service
     */
    void setdbName(String service) {
        this.dbName = service;
    }

    /**
     * Gets db name.
     *
     * @return the db name
     */
    String getdbName() {
        return this.dbName;
    }

    /**
     * Is null boolean.
     *
     * @param object the object
     * @return the boolean
     */
    boolean isNull(String object) {
        // Null and the empty string are treated alike, so a blank rowcount or rowskips parameter
        // falls back to 0 in getParameters.
        if (object != null && !object.equals("")) {
            return false;
        } else {
            return true;
        }
    }

    /**
     * Gets parameters.
     *
     * @return the parameters
     */
    byte getParameters() {
        // Returns 1 when the opcode has a parameter set and 0 otherwise; requestService turns 0
        // into a parameters error. Parsed values go into instance fields that executeFunction and
        // fetchFunction read later, so this must run between checkServiceType and execution.
        byte ret = 1;
        String tmp1 = null, tmp2 = null;
        switch (this.getServiceType()) {

            case SERVICE_TABLEFETCH:
                tblname = this.req.getParameter("tblname");
                // Field names are optional. When none are sent, no FIELDNAME rows are added when
                // the call is built.
                fields = this.req.getParameterValues("field");

                if (iencodingFlag && fields != null) {
                    for (int i = 0; i < fields.length; i++) {
                        fields[i] = RDUtil.toHangleDecode(fields[i]);
                    }
                }

                // A rowcount or rowskips that is not an integer throws NumberFormatException here.
                // The outer catch in requestService turns it into a single FAIL line carrying the
                // exception message.
                tmp1 = this.req.getParameter("rowcount");
                if (!isNull(tmp1))
                    rowcount = Integer.parseInt(tmp1);
                else
                    rowcount = 0;

                tmp2 = this.req.getParameter("rowskips");
                if (!isNull(tmp2))
                    rowskips = Integer.parseInt(tmp2);
                else
                    rowskips = 0;

                // Each options value later becomes one TEXT row of the OPTIONS table, in request
                // order.
                options = this.req.getParameterValues("options");
                if (iencodingFlag && options != null) {
                    for (int i = 0; i < options.length; i++) {
                        options[i] = RDUtil.toHangleDecode(options[i]);
                    }
                }
                break;
            case SERVICE_RFCFETCH:
                // For a function call, importparam values are 'name|type|value' strings. itable
                // values begin with a table name followed by '|', and idata values begin with a
                // table name followed by '{'. These shapes are what getColInfoImportParam and
                // getColInfoImportTableParam split on.
                this.funcname = this.req.getParameter("funcname");
                this.importparams = this.req.getParameterValues("importparam");
                if (iencodingFlag && importparams != null) {
                    for (int i = 0; i < importparams.length; i++) {
                        importparams[i] = RDUtil.toHangleDecode(importparams[i]);
                    }
                }
                this.itables = this.req.getParameterValues("itable");

                if (iencodingFlag && itables != null) {
                    for (int i = 0; i < itables.length; i++) {
                        itables[i] = RDUtil.toHangleDecode(itables[i]);
                    }
                }
                this.idatas = this.req.getParameterValues("idata");
                if (iencodingFlag && idatas != null) {
                    for (int i = 0; i < idatas.length; i++) {
                        idatas[i] = RDUtil.toHangleDecode(idatas[i]);
                    }
                }
                // otable and exportparam are taken as sent, without decoding. otable names the
                // table parameter that fetchFunction prints as rows.
                this.otable = this.req.getParameter("otable");
                this.exportparams = this.req.getParameterValues("exportparam");
                break;
            default:
                ret = 0;
                break;
        }
        return ret;
    }

    /**
     * Request service.
     *
     * @throws Throwable the throwable
     */
    public void requestService() throws Throwable {
        // Both early exits write one FAIL line and call disconnect before returning. The outer
        // catch turns any Exception raised while parsing or connecting into one FAIL line with its
        // message.
        checkServiceType();
        byte ret = 0;
        try {
            if (getServiceType() == -1) {
                out.println(FAIL + "SAP Service Code Error(O)");
                disconnect();
                return;
            }
            if (getParameters() == 0) {
                out.println(FAIL + "SAP Service Parameters Error(O)");
                disconnect();
                return;
            }

            // connect returns 1 only when the manager hands back a client. Any other result is
            // reported with the manager's own last error text and the service name in brackets.
            ret = connect();

            //connection success
            if (ret == 1) {
                IFunctionTemplate ftemplete = null;
                JCO.Function ft = null;

                try {
                    switch (getServiceType()) {
                        case SERVICE_TABLEFETCH:

                            // Table reads use the RFC_READ_TABLE function. Function calls use the
                            // name given in the funcname parameter.
                            ftemplete = getFunctionInstance("RFC_READ_TABLE");
                            break;
                        case SERVICE_RFCFETCH:

                            ftemplete = getFunctionInstance(funcname);
                            break;
                        default:
                            out.println(FAIL + "Does not yet support service");
                            break;
                    }

                    ft = createFunction(ftemplete);
                    // fetchFunction runs only after a successful execute. Otherwise the error text
                    // stored by executeFunction is printed, followed by the table name.
                    boolean sucess = executeFunction(ft);
                    if (sucess) {
                        fetchFunction(ft);
                    } else {
                        out.println(FAIL + this.getLastErrMsg() + "(" + tblname + ")");
                    }
                } catch (Throwable me) {
                    me.printStackTrace();
                    // The stack trace and opcode are stored as the last error, logged and sent
                    // back on one FAIL line. The finally block then releases the client on every
                    // path through this inner try.
                    lasterrmsg = getStackTraceAsString(me) + " (opcode=" + this.getServiceType() + ")";
                    RDSAPConManager.log(lasterrmsg);
                    out.println(FAIL + this.getLastErrMsg() + " (opcode=" + this.getServiceType() + ")");

                } finally {
                    this.disconnect();
                }// End of try-catch-finally

            } else {
                out.println(FAIL + "(" + dbName + ") " + this.rdConmanager.getLastErrMsg());
            }
        } catch (Exception e) {
            e.printStackTrace();
            out.println(FAIL + e.getMessage());
        }
    }

    /**
     * Connect byte.
     *
     * @return the byte
     */
    byte connect() throws Throwable {
        // Asks the manager for a client for the service name from the request. The repository is
        // built on that client only when one is returned, and connectionSuccess records the
        // outcome.
        rdconn = this.rdConmanager.getConnection(this.dbName);

        if (rdconn == null) {
            connectionSuccess = false;
            return 0;
        } else {
            connectionSuccess = true;
            createRepository();
            return 1;
        }
    }

    /**
     * Disconnect.
     */
    public void disconnect() {
        // Hands the client back to the manager and clears connectionSuccess; the rdconn field
        // itself keeps its reference.
        this.rdConmanager.releaseConnection(rdconn);
        connectionSuccess = false;
    }

    /**
     * Release connection.
     */
    public static void releaseConnection() {
        // Clears all of the manager's pools, which affects every agent that shares the singleton.
        RDSAPConManager.removeConnectionPools();
    }

    /**
     * Delegates the check to the connection manager.
     *
     * @return the boolean
     */
    boolean isValid() {
        return RDSAPConManager.v();
    }

    private void createRepository() {
        // The repository reads function and table metadata through the borrowed client, so lookups
        // depend on connect having succeeded.
        mRepository = new JCO.Repository("SAPRDAgent", rdconn);
    }

    IFunctionTemplate getFunctionInstance(String name) {
        // Returns whatever the repository gives for the name as sent, without upper-casing.
        // createFunction turns a null template into a null function.
        IFunctionTemplate functiontemplate = mRepository.getFunctionTemplate(name);

        return functiontemplate;
    }

    public JCO.Function createFunction(IFunctionTemplate ft) {
        if (ft == null)
            return null;
        else
            return ft.getFunction();
    }

    /**
     * Fills the function's inputs for the current opcode, runs it on the borrowed client and
     * returns true only when execute completes. Failures are caught: the stack trace goes into
     * lasterrmsg and the log, and false is returned so requestService prints FAIL.
     */
    private boolean executeFunction(JCO.Function ft) {
        boolean ret = false;
        try {
            JCO.ParameterList tparams;
            JCO.Table paramtbl, paramtbl2;
            switch (getServiceType()) {
                case SERVICE_TABLEFETCH:
                    // Sets the RFC_READ_TABLE inputs: table name, number of rows and rows to skip,
                    // as parsed in getParameters, with 0 when a count was not sent.
                    ft.getImportParameterList().setValue(tblname, "QUERY_TABLE");
                    ft.getImportParameterList().setValue(rowcount, "ROWCOUNT");
                    ft.getImportParameterList().setValue(rowskips, "ROWSKIPS");
                    tparams = ft.getTableParameterList();


                    // Each option string is appended as its own TEXT row, in request order.
                    if (options != null && options.length > 0) {
                        paramtbl = tparams.getTable("OPTIONS");
                        for (int i = 0; i < options.length; i++) {
                            paramtbl.appendRow();
                            paramtbl.setValue(options[i], "TEXT");
                        }
                    }

                    // Each requested field name becomes one FIELDNAME row, in request order.
                    if (fields != null && fields.length > 0) {
                        paramtbl2 = tparams.getTable("FIELDS");
                        for (int i = 0; i < fields.length; i++) {
                            paramtbl2.appendRow();
                            paramtbl2.setValue(fields[i], "FIELDNAME");
                        }
                    }

                    ft.setTableParameterList(tparams);
                    break;
                case SERVICE_RFCFETCH:
                    SapColInfo[] cols;
                    Hashtable h;
                    // Scalar import parameters are parsed from their 'name|type|value' strings and
                    // set by type in setValues.
                    if (this.importparams != null && importparams.length > 0) {
                        cols = getColInfoImportParam(this.importparams);
                        setValues(ft, cols);
                    }

                    // Table inputs need both itable and idata values. They are paired by table
                    // name into TableParam objects, keyed by that name.
                    if (this.itables != null && this.idatas != null) {
                        tparams = ft.getTableParameterList();
                        h = getColInfoImportTableParam(itables, idatas);

                        if (h != null) {
                            Enumeration tblnames = h.keys();
                            String tmp_tblname = null;
                            TableParam tblparam = null;

                            while (tblnames.hasMoreElements()) {
                                tmp_tblname = (String) tblnames.nextElement();
                                tblparam = (TableParam) h.get(tmp_tblname);
                                if (tblparam != null && tblparam.getNumRows() > 0) {
                                    paramtbl2 = tparams.getTable(tmp_tblname);
                                    String[] fielddata;
                                    Vector datas = tblparam.getRows();
                                    // Each stored row becomes one appended table row. Fields are
                                    // matched by position, so field j of a row goes to column j of
                                    // the column infos.
                                    for (int i = 0; i < tblparam.getNumRows(); i++) {
                                        paramtbl2.appendRow();

                                        cols = tblparam.getColumnInfos();
                                        fielddata = (String[]) datas.get(i);
                                        for (int j = 0; j < tblparam.getNumFields(); j++) {
                                            // Values arrive as strings and are converted by type
                                            // letter. C, N, g, D and T are set as strings, F as
                                            // double, I, b and s as int, and P as BigDecimal. X
                                            // and y are set as the string's bytes in the platform
                                            // charset. u writes into field 0 of the import
                                            // structure of that name. Any other letter throws,
                                            // which is caught below and makes the call return
                                            // false.
                                            switch (cols[j].getColType()) {
                                                case 'C':
                                                case 'N':
                                                case 'g':
                                                    paramtbl2.setValue(fielddata[j], cols[j].getColName());
                                                    break;
                                                case 'D':
                                                    paramtbl2.setValue(fielddata[j], cols[j].getColName());
                                                    break;
                                                case 'F':
                                                    paramtbl2.setValue(new Double(fielddata[j]).doubleValue(), cols[j].getColName());
                                                    break;
                                                case 'I':
                                                case 'b':
                                                case 's':
                                                    paramtbl2.setValue(new Integer(fielddata[j]).intValue(), cols[j].getColName());
                                                    break;
                                                case 'P':
                                                    paramtbl2.setValue(new BigDecimal(fielddata[j]), cols[j].getColName());
                                                    break;
                                                case 'T':
                                                    paramtbl2.setValue(fielddata[j], cols[j].getColName());
                                                    break;
                                                case 'X':
                                                case 'y':
                                                    paramtbl2.setValue(fielddata[j].getBytes(), cols[j].getColName());
                                                    break;
                                                case 'u':
                                                    JCO.Structure v = ft.getImportParameterList().getStructure(cols[j].getColName());
                                                    v.setValue(fielddata[j], 0);
                                                    ft.getImportParameterList().setValue(v, cols[j].getColName());
                                                    break;
                                                default:
                                                    throw new Exception("Not Supported fieldType-->" + cols[j].getColType() + "," + cols[j].getColName());
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                    break;
                case SERVICE_TABLE:
                case SERVICE_TABLECOLUMNINFO:
                    break;
                default:
                    break;
            }
            // The call runs only after every input is set. Reaching the next line means JCo raised
            // no exception during execution.
            this.rdconn.execute(ft);
            ret = true;
        } catch (JCO.AbapException jcoex) {
            // AbapException extends JCO.Exception, so it is caught first. All three handlers store
            // the same kind of text: function name, then stack trace.
            this.lasterrmsg = ft.getName() + " Execution --> " + getStackTraceAsString(jcoex);
            RDSAPConManager.log(jcoex, jcoex.getMessage() + " -->" + ft.getName());
        } catch (JCO.Exception jcoex) {
            this.lasterrmsg = ft.getName() + " Execution --> " + getStackTraceAsString(jcoex);
            RDSAPConManager.log(jcoex, jcoex.getMessage() + " -->" + ft.getName());
        } catch (Throwable e) {
            e.printStackTrace();
            this.lasterrmsg = ft.getName() + " Execution --> " + getStackTraceAsString(e);
            RDSAPConManager.log(e, e.getMessage() + " -->" + ft.getName());
        }
        return ret;
    }

    /**
     * Sets each parsed import parameter on the function by its type letter, with the same
     * conversions used for table rows in executeFunction. Empty or missing values are skipped and
     * those parameters are left unset here. For example 'QTY|I|5' sets QTY to the int 5, while
     * 'QTY|I' is skipped.
     */
    void setValues(JCO.Function ft, SapColInfo[] cols) throws Exception {
        for (int i = 0; i < cols.length; i++) {
            if (cols[i].getParamValue() == null || cols[i].getParamValue().equals("")) {
                continue;
            }

            switch (cols[i].getColType()) {
                case 'C':
                case 'N':
                case 'g':
                    ft.getImportParameterList().setValue(cols[i].getParamValue(), cols[i].getColName());
                    break;
                case 'D':
                    ft.getImportParameterList().setValue(cols[i].getParamValue(), cols[i].getColName());
                    break;
                case 'F':
                    ft.getImportParameterList().setValue(new Double(cols[i].getParamValue()).doubleValue(), cols[i].getColName());
                    break;
                case 'I':
                case 'b':
                case 's':
                    // new Integer throws NumberFormatException on text such as '5.0' or a blank,
                    // and the call then fails through the catch in executeFunction.
                    ft.getImportParameterList().setValue(new Integer(cols[i].getParamValue()).intValue(), cols[i].getColName());
                    break;
                case 'P':
                    ft.getImportParameterList().setValue(new BigDecimal(cols[i].getParamValue()), cols[i].getColName());
                    break;
                case 'T':
                    ft.getImportParameterList().setValue(cols[i].getParamValue(), cols[i].getColName());
                    break;
                case 'X':
                case 'y':
                    ft.getImportParameterList().setValue(cols[i].getParamValue().getBytes(), cols[i].getColName());
                    break;
                // For 'u' the value is written into field 0 of the named structure, and the
                // structure is set back under the same name.
                case 'u':
                    JCO.Structure v = ft.getImportParameterList().getStructure(cols[i].getColName());
                    v.setValue(cols[i].getParamValue(), 0);
                    ft.getImportParameterList().setValue(v, cols[i].getColName());
                    break;

                default:
                    throw new Exception("Not Supported fieldType-->" + cols[i].getColType() + "," + cols[i].getColName());
            }
        }
    }

    /**
     * Splits each 'name|type|value' string into a SapColInfo, keeping only the first character of
     * the type token. StringTokenizer drops empty tokens, so 'QTY|I|' and 'QTY|I' both give an
     * empty value. A string with fewer than two tokens throws NoSuchElementException. Returns null
     * when there are no strings.
     */
    SapColInfo[] getColInfoImportParam(String[] importParams) {
        if (importParams == null || importParams.length == 0)
            return null;
        int importCount = importParams.length;
        SapColInfo[] retCols = new SapColInfo[importCount];
        StringTokenizer tokens;
        String f, v;
        char t;

        for (int i = 0; i < importCount; i++) {
            tokens = new StringTokenizer(importParams[i], TABLE_COLUMN_DELIMETER);
            f = tokens.nextToken();
            t = tokens.nextToken().charAt(0);
            if (tokens.hasMoreTokens()) {
                v = tokens.nextToken();
            } else {
                v = "";
            }

            retCols[i] = new SapColInfo(f, t, v);
        }
        return retCols;
    }


    /**
     * Returns the text before the first delimiter, or null when the delimiter does not occur. For
     * example 'ITAB|A|C' with '|' gives 'ITAB'.
     */
    String getTableName(String parseStr, char tbl_delmiter) {
        String tblname = null;
        int tindex = parseStr.indexOf(tbl_delmiter);
        if (tindex != -1) {
            tblname = parseStr.substring(0, tindex);
        }
        return tblname;
    }

    /**
     * For each itable value, finds the idata value whose text before '{' names the same table and
     * builds a TableParam from the pair, keyed by table name. The search only covers the first
     * itables.length idata entries, so each table's data must sit within that range. A repeated
     * table name replaces the earlier entry in the Hashtable.
     */
    Hashtable getColInfoImportTableParam(String[] itables, String[] idatas) {
        if (itables == null || idatas == null)
            return null;

        int importTCount = itables.length;

        Hashtable ret = new Hashtable();
        String tmp_tblname;
        int j;

        for (int i = 0; i < importTCount; i++) {
            tmp_tblname = getTableName(itables[i], '|');
            for (j = 0; j < importTCount; j++) {
                if (getTableName(idatas[j], '{').equals(tmp_tblname)) {
                    break;
                }
            }
            ret.put(tmp_tblname, new TableParam(tmp_tblname, itables[i], idatas[j]));
        }
        return ret;
    }

    /**
     * Fetch fuction.
     *
     * @param ft the ft
     * @throws Exception the exception
     */
    public void fetchFunction(JCO.Function ft) throws Exception {
        // Writes an executed function's result in the reply format the opcode needs, then returns.
        // Any Exception while writing is logged and reported as one FAIL line. When there is no
        // table parameter list, the export parameters are printed, followed by an empty SUCCESS/0
        // header.
        JCO.ParameterList tableparam = ft.getTableParameterList();
        JCO.ParameterList exportparam = ft.getExportParameterList();

        try {
            if (tableparam != null) {
                JCO.Table table = null;
                JCO.Table fieldinfo_table = null;
                String tmpdata = null;
                int colCount = 0;
                switch (getServiceType()) {
                    case SERVICE_TABLECOLUMNINFO:

                    case SERVICE_TABLE:
                        // OUTTAB is looked up, but nothing is written to the reply for these
                        // opcodes.
                        table = tableparam.getTable("OUTTAB");
                        return;
                    case SERVICE_TABLEFETCH:
                        fieldinfo_table = tableparam.getTable("FIELDS");
                        table = tableparam.getTable("DATA");

                        // The field list is printed first: SUCCESS, the count, then one
                        // name|type|length line per field. Its lengths are kept to cut each data
                        // row, and a second SUCCESS line comes before the rows.
                        int[] column_Lengths = printFetchColumnInfo(fieldinfo_table);

                        out.println(SUCCESS);

                        // each DATA row holds the fields back to back, each at its declared length
                        for (int i = 0; i < table.getNumRows(); i++) {
                            table.setRow(i);
                            // Column 0 holds the whole row as bytes, and each field is read as the
                            // next block of its declared length. With lengths 4 and 10, a 14-byte
                            // row splits into bytes 0-3 and bytes 4-13.
                            byte[] datas = table.getByteArray(0);
                            if (datas != null) {
                                int cur_offset = 0;
                                int size = 0;
                                byte[] field_data = null;
                                ByteArrayInputStream instream = new ByteArrayInputStream(datas);

                                for (int j = 0; j < column_Lengths.length; j++) {
                                    // A new array is made for each field. When a row is shorter
                                    // than the declared lengths, the unread tail of an array stays
                                    // as zero bytes.
                                    field_data = new byte[column_Lengths[j]];
                                    size = instream.read(field_data);

                                    out.print(field_data);
                                    // Every field, the last one included, is followed by the data
                                    // delimiter. No line break is written between rows.
                                    out.print(TABLE_DATA_DELIMETER);
                                }
                            }
                        }
                        return;

                    case SERVICE_RFCINFO:
                    case SERVICE_RFCSINFO:
                        // The info opcodes only look up the FUNCTIONS table. Control then falls to
                        // the console message below, and nothing is written to the reply.
                        table = tableparam.getTable("FUNCTIONS");
                        break;
                    case SERVICE_RFCFETCH:

                        // For a function call, export parameters are always printed first. The
                        // output table follows when otable is set; otherwise an empty SUCCESS/0
                        // header follows.
                        exportParamColumnInfo(exportparam);

                        if (otable != null && !otable.equals("")) {
                            table = tableparam.getTable(otable);
                            // The column header comes from the table's own metadata, and the
                            // returned colCount bounds the loop over each row.
                            colCount = printRfcFetchColumnInfo(table);

                            out.println(SUCCESS);
                            int numrow = table.getNumRows();
                            int j = 0;
                            for (int i = 0; i < numrow; i++) {
                                table.setRow(i);
                                for (j = 0; j < colCount; j++) {

                                    // Each cell is written as a string followed by the delimiter.
                                    // A null cell prints nothing but still gets its delimiter,
                                    // which keeps column positions aligned.
                                    writeData(out, table.getString(j));
                                    out.write(TABLE_DATA_DELIMETER);
                                }
                            }

                        } else {
                            printRfcExportPramColumnInfo(null);
                        }
                        return;
                    default:
                        break;
                }

                System.out.println("nothing use select table");
            } else {
                exportParamColumnInfo(exportparam);
                printRfcExportPramColumnInfo(null);
            }

        } catch (Exception e) {
            e.printStackTrace();
            lasterrmsg = getStackTraceAsString(e);
            RDSAPConManager.log(e, e.getMessage());
            out.println(FAIL + this.getLastErrMsg() + "(" + tblname + ")");
        }

    }

    /**
     * Reads the FIELDS table returned by the call and prints SUCCESS, the field count and one
     * 'FIELDNAME|TYPE|LENGTH' line per field. It returns the lengths in row order. A null table
     * prints nothing and returns an empty array, and then no row data is cut.
     */
    private int[] printFetchColumnInfo(JCO.Table table) throws Exception {
        StringBuffer retColinfo = new StringBuffer();

        boolean blob = false;
        int collength = 0;
        int colCount = 0;
        char coltype;

        int column_Lengths[] = {};

        if (table != null) {

            out.println(SUCCESS);
            colCount = table.getNumRows();
            out.println(colCount);
            column_Lengths = new int[colCount];
            for (int i = 0; i < colCount; i++) {
                table.setRow(i);

                retColinfo.append(table.getString("FIELDNAME"));
                retColinfo.append('|');
                coltype = table.getChar("TYPE");
                retColinfo.append(coltype);
                retColinfo.append('|');
                collength = table.getInt("LENGTH");
                column_Lengths[i] = collength;
                retColinfo.append(collength);

                collength = 0;
                coltype = 0;
                out.println(retColinfo);
                retColinfo.delete(0, retColinfo.length());
            }
        }
        return column_Lengths;
    }

    /**
     * Prints the same header format from the table's metadata, turning each JCo type number into a
     * letter with getDataTypeToChar. Returns the field count; a null table returns 0 with nothing
     * printed.
     */
    private int printRfcFetchColumnInfo(JCO.Table table) throws Exception {
        StringBuffer retColinfo = new StringBuffer();

        boolean blob = false;
        int collength = 0;
        int colCount = 0;
        char coltype;

        if (table != null) {
            IMetaData retmt = table.getMetaData();

            out.println(SUCCESS);
            colCount = retmt.getFieldCount();
            out.println(colCount);

            for (int i = 0; i < colCount; i++) {
                retColinfo.append(retmt.getName(i));
                retColinfo.append('|');
                coltype = getDataTypeToChar(retmt.getType(i));
                retColinfo.append(coltype);
                retColinfo.append('|');
                collength = retmt.getLength(i);
                retColinfo.append(collength);
                collength = 0;
                coltype = 0;
                out.println(retColinfo);
                retColinfo.delete(0, retColinfo.length());
            }
        }
        return colCount;
    }

    /**
     * Print rfc export pram column info int.
     *
     * @param meta the meta
     * @return the int
     * @throws IOException the io exception
     */
    public int printRfcExportPramColumnInfo(IMetaData meta) throws IOException {
        // Prints SUCCESS, the total field count and one 'name|type|length' line per field.
        // Structures are flattened so that each of their fields appears as 'STRUCT.FIELD'. A
        // structure with three fields plus one scalar gives a count of 4. Null metadata prints
        // SUCCESS and 0 and returns 0. The returned count tells exportParamColumnInfo whether a
        // values line follows.
        String structurename = "";
        int size, totalcount = 0;
        StringBuffer retColinfo = new StringBuffer();

        if (meta == null) {
            out.println(SUCCESS);
            out.println(totalcount);
            return 0;
        }

        size = meta.getFieldCount();

        for (int i = 0; i < size; i++) {
            if (meta.isStructure(i)) {
                structurename = meta.getName(i);
                JCO.Structure str = new JCO.Structure(meta.getMetaData(i));
                JCO.FieldIterator iterator = str.fields();
                while (iterator.hasMoreFields()) {
                    JCO.Field field = iterator.nextField();
                    retColinfo.append(structurename + "." + field.getName() + "|" + getDataTypeToChar(field.getType()) + "|" + field.getLength() + "\n");
                    totalcount++;
                }
            } else {
                retColinfo.append(meta.getName(i)).append("|").append(getDataTypeToChar(meta.getType(i))).append("|").append(meta.getLength(i)).append("\n");
                totalcount++;
            }
        }
        out.println(SUCCESS);
        out.println(totalcount);
        if (totalcount != 0) {
            // Each buffered entry already ends with a newline, and println adds one more after the
            // last entry.
            out.println(retColinfo.toString());
        }
        out.flush();
        return totalcount;
    }

    /**
     * Print rfc export pram column info.
     *
     * @param meta the meta
     * @param out  the out
     */
    public void printRfcExportPramColumnInfo(IMetaData meta, PrintStream out) {
        // Builds the same listing as the other overload but writes it to a PrintStream. Null
        // metadata prints a '0|' error line instead of an empty header, and there is no flush.
        String structurename = "";
        int size, totalcount = 0;
        StringBuffer retColinfo = new StringBuffer();

        if (meta == null) {

            out.println("0|Not found Information Export Parameters");
            return;
        }

        size = meta.getFieldCount();

        for (int i = 0; i < size; i++) {

            if (meta.isStructure(i)) {
                structurename = meta.getName(i);
                JCO.Structure str = new JCO.Structure(meta.getMetaData(i));
                JCO.FieldIterator iterator = str.fields();
                while (iterator.hasMoreFields()) {
                    JCO.Field field = iterator.nextField();
                    retColinfo.append(structurename + "." + field.getName() + "|" + getDataTypeToChar(field.getType()) + "|" + field.getLength() + "\n");
                    totalcount++;
                }
            } else {
                retColinfo.append(meta.getName(i)).append("|").append(getDataTypeToChar(meta.getType(i))).append("|").append(meta.getLength(i)).append("\n");
                totalcount++;
            }
        }
        out.println(SUCCESS);
        out.println(totalcount);
        if (totalcount != 0) {
            out.println(retColinfo.toString());
        }
    }

    /**
     * Write data.
     *
     * @param out      the out
     * @param compData the comp data
     * @throws Exception the exception
     */
    public void writeData(RDOutputStreamWriter out, String compData) throws Exception {
        // Null values print nothing, so callers can write the delimiter after every value without
        // checking.
        if (compData == null)
            return;

        out.print(compData);
    }

    /**
     * Gets function info.
     *
     * @param functionName the function name
     */
    public void getFunctionInfo(String functionName) {
        // Prints a function's parameter list to the console. A lookup error is printed and leaves
        // meta null, and then nothing else is printed. It reads mRepository, so connect must have
        // run first.
        IMetaData meta = null;
        try {
            meta = this.mRepository.getFunctionInterface(functionName);
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (meta != null) {
            System.out.println("function info start " + functionName);
            System.out.println("export parameter number: 2");
            System.out.println("import parameter number: 1");

            int fcount = meta.getFieldCount();
            for (int j = 0; j < fcount; j++) {

                // A parameter can carry several of these flags, so each matching label is printed
                // before its name line.
                if (meta.isExport(j)) {
                    System.out.print("export param ");
                }

                if (meta.isImport(j)) {
                    System.out.print("import param ");
                }

                if (meta.isOptional(j)) {
                    System.out.print("isOptional param ");
                }

                if (meta.isStructure(j)) {
                    System.out.print("structure param ");
                }

                if (meta.isTable(j)) {
                    System.out.print("table param ");
                    meta.getMetaData(j);
                }
                System.out.println("name:" + meta.getName(j) + " length:" + meta.getLength(j) + " type:" + meta.getType(j) + "(" + meta.getTypeAsString(j) + ")" + " desc:" + meta.getDescription(j));
            }
            System.out.println("function info end " + functionName);
        }
    }

    /**
     * Gets template function.
     *
     * @param name the name
     * @return the template function
     */
    public IFunctionTemplate getTemplateFunction(String name) {
        // Upper-cases the name before the lookup, unlike getFunctionInstance, and returns null
        // when the lookup throws.
        System.out.println("get IFunctionTemplate:-->" + name);
        IFunctionTemplate ft = null;
        try {
            ft = this.mRepository.getFunctionTemplate(name.toUpperCase());
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return ft;
    }

    /**
     * Gets table information.
     *
     * @param name the name
     * @return the table information
     */
    public IMetaData getTableInformation(String name) {
        System.out.println("get TableInformation:");
        IMetaData meta = null;

        try {
            // Returns table definition metadata for the upper-cased name, or null when the lookup
            // throws.
            meta = this.mRepository.getTableDefinition(name.toUpperCase());

        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return meta;
    }

    /**
     * Gets function i meta infos.
     *
     * @param fft the fft
     */
    public void getFunctionIMetaInfos(IFunctionTemplate fft) {
        // Dumps the import, export and table parameter metadata to the console through
        // getFunctionIMetaInfo. The export and table lists print a note instead when they are
        // null.
        if (fft != null) {
            IMetaData mimport = fft.getImportParameterList();
            System.out.println("import parameter info");
            this.getFunctionIMetaInfo(mimport);

            IMetaData mexport = fft.getExportParameterList();

            System.out.println("export parameter info");

            if (mexport != null) {
                this.getFunctionIMetaInfo(mexport);
            } else {
                System.out.println("export parameter info is null");
            }

            IMetaData mtable = fft.getTableParameterList();

            System.out.println("table parameter info");

            if (mtable != null) {
                this.getFunctionIMetaInfo(mtable);
            } else {
                System.out.println("table parameter info is null");
            }
        } else {
            System.out.println("IfunctionTemplete is null");
        }
    }

    /**
     * Static prefix for field names printed by getFunctionIMetaInfo. It is shared by all instances
     * and set while nested metadata is printed.
     */
    static String parent = "";

    /**
     * Gets function i meta info.
     *
     * @param meta the meta
     */
    public void getFunctionIMetaInfo(IMetaData meta) {
        // Prints each field as 'name|length|description|default|type'. For table and structure
        // fields it first records their name as the prefix and then recurses into their metadata.
        // Every call clears the prefix when it finishes.
        int size = 0;
        size = meta.getFieldCount();
        System.out.println(":" + size);
        for (int i = 0; i < size; i++) {
            if (meta.isTable(i)) {
                parent = meta.getName(i);
                System.out.println("-----------sub table---------(" + meta.getName(i) + ")" + getDataTypeToChar(meta.getType(i)));
                this.getFunctionIMetaInfo(meta.getMetaData(i));
            } else if (meta.isStructure(i)) {
                parent = meta.getName(i);
                System.out.println("-----------sub structure---------(" + meta.getName(i) + ")" + getDataTypeToChar(meta.getType(i)));
                this.getFunctionIMetaInfo(meta.getMetaData(i));
            } else {
                if (size > 0 && !parent.equals("")) {
                    System.out.println(parent + "." + meta.getName(i) + "|" + meta.getLength(i) + "|" + meta.getDescription(i) + "|" + meta.getDefault(i) + "|" + getDataTypeToChar(meta.getType(i)));
                } else {
                    System.out.println(meta.getName(i) + "|" + meta.getLength(i) + "|" + meta.getDescription(i) + "|" + meta.getDefault(i) + "|" + getDataTypeToChar(meta.getType(i)));
                }
            }
        }
        parent = "";

    }

    /**
     * Gets table param info.
     *
     * @param tbl the tbl
     */
    public void getTableParamInfo(JCO.Table tbl) {
        if (tbl == null)
            return;

        // Prints the table's metadata, then column 0 of every row as a string.
        IMetaData tblmeta = tbl.getMetaData();
        if (tblmeta != null)
            this.getFunctionIMetaInfo(tblmeta);

        tbl.getFieldCount();
        for (int i = 0; i < tbl.getNumRows(); i++) {
            tbl.setRow(i);

            System.out.println(tbl.getString(0));
        }

    }

    /**
     * Maps a JCo type number to the one-letter code used in column headers and in setValues. For
     * example 7 gives 'F' and 8 gives 'I'; any number without a case gives 'i'.
     */
    private char getDataTypeToChar(int type) {
        char charTypeName = 'i';
        switch (type) {
            case 17:
                charTypeName = 'u';
                break;
            case 99:
                charTypeName = 'h';
                break;
            case 0:
                charTypeName = 'C';
                break;
            case 4:
                charTypeName = 'X';
                break;
            case 6:
                charTypeName = 'N';
                break;
            case 2:
                charTypeName = 'P';
                break;
            case 1:
                charTypeName = 'D';
                break;
            case 3:
                charTypeName = 'T';
                break;
            case 7:
                charTypeName = 'F';
                break;
            case 8:
                charTypeName = 'I';
                break;
            case 30:
                charTypeName = 'y';
                break;
            case 29:
                charTypeName = 'g';
                break;
            case 9:
                charTypeName = 's';
                break;
            case 10:
                charTypeName = 'b';
                break;
            case 5:
                charTypeName = 'd';
                break;

            default:
                break;
        }

        return charTypeName;
    }

    /**
     * Maps the same letters back to their numbers, so getDataTypeToInt(getDataTypeToChar(7))
     * returns 7. 'i' and unknown letters give -1.
     */
    private int getDataTypeToInt(char type) {
        int retType = -1;
        switch (type) {
            case 'u':
                retType = 17;
                break;

            case 'h':
                retType = 99;
                break;
            case 'C':
                retType = 0;
                break;
            case 'X':
                retType = 4;
                break;

            case 'N':
                retType = 6;
                break;
            case 'P':
                retType = 2;
                break;
            case 'D':
                retType = 1;
                break;
            case 'T':
                retType = 3;
                break;
            case 'F':
                retType = 7;
                break;

            case 'I':
                retType = 8;
                break;
            case 'y':
                retType = 30;
                break;
            case 'g':
                retType = 29;
                break;
            case 's':
                retType = 9;
                break;
            case 'b':
                retType = 10;
                break;
            case 'd':
                retType = 5;
                break;

            case 'i':
                break;
        }
        return retType;
    }

    /**
     * Renders the full stack trace, including any causes, into a string for the log and the FAIL
     * lines.
     */
    static String getStackTraceAsString(Throwable e) {
        StringWriter stringWriter = new StringWriter();
        PrintWriter printWriter = new PrintWriter(stringWriter);
        e.printStackTrace(printWriter);
        return stringWriter.getBuffer().toString();
    }

    /**
     * Gets last err msg.
     *
     * @return the last err msg
     */
    String getLastErrMsg() {
        return this.lasterrmsg;
    }

    /**
     * Variant with fixed inputs chosen by a small opcode. 1 sets OBJECT and adds five ZT_CLA rows,
     * 2 builds a fixed RFC_READ_TABLE query, and 3 to 5 each set one import value taken from h.
     * The function then runs, and JCo exceptions are not caught here.
     */
    private void executeFunction(JCO.Function ft, int opcode, Hashtable h) {
        if (opcode == 1) {
            ft.getImportParameterList().setValue(h.get("OBJECT"), "OBJECT");
            JCO.ParameterList tparams = ft.getTableParameterList();
            JCO.Table paramtbl = tparams.getTable("ZT_CLA");
            paramtbl.appendRow();
            // Each appended row is one selection entry with SIGN I, OPTION EQ and a single LOW
            // value.
            paramtbl.setValue("I", "SIGN");
            paramtbl.setValue("EQ", "OPTION");
            paramtbl.setValue("TRANSP", "LOW");
            paramtbl.appendRow();
            paramtbl.setValue("I", "SIGN");
            paramtbl.setValue("EQ", "OPTION");
            paramtbl.setValue("VIEW", "LOW");
            paramtbl.appendRow();
            paramtbl.setValue("I", "SIGN");
            paramtbl.setValue("EQ", "OPTION");
            paramtbl.setValue("CLUSTER", "LOW");
            paramtbl.appendRow();
            paramtbl.setValue("I", "SIGN");
            paramtbl.setValue("EQ", "OPTION");
            paramtbl.setValue("INTTAB", "LOW");
            paramtbl.appendRow();
            paramtbl.setValue("I", "SIGN");
            paramtbl.setValue("EQ", "OPTION");
            paramtbl.setValue("POOL", "LOW");
            ft.setTableParameterList(tparams);

        } else if (opcode == 2) {
            ft.getImportParameterList().setValue("TRDIR", "QUERY_TABLE"); // Table you want to read
            ft.getImportParameterList().setValue("^", "DELIMITER");
            ft.getImportParameterList().setValue(30, "ROWCOUNT");
            ft.getImportParameterList().setValue(30, "ROWSKIPS");

            JCO.ParameterList tparams = ft.getTableParameterList();

            JCO.Table paramtbl = tparams.getTable("OPTIONS"); // Table parameter for Option: SQL like conditions
            paramtbl.appendRow();
            paramtbl.setValue("NAME LIKE 'RS%'", "TEXT");

            JCO.Table paramtbl2 = tparams.getTable("FIELDS"); // Table parameter for Fields: Field names
            paramtbl2.appendRow();
            paramtbl2.setValue("NAME", "FIELDNAME");
            paramtbl2.appendRow();
            paramtbl2.setValue("SQLX", "FIELDNAME");

            ft.setTableParameterList(tparams);
        } else if (opcode == 3) {
            ft.getImportParameterList().setValue(h.get("FUNCNAME"), "FUNCNAME");
        } else if (opcode == 4) {
            ft.getImportParameterList().setValue(h.get("TABNAME"), "TABNAME");
        } else if (opcode == 5) {
            ft.getImportParameterList().setValue(h.get("PROGRAM"), "PROGRAM");
        }

        this.rdconn.execute(ft);
    }

    /**
     * Prints the export parameter header. When it lists at least one field, a SUCCESS line and one
     * line of values follow, walking structures field by field as the header does. An absent list
     * prints the empty SUCCESS/0 header instead.
     */
    private void exportParamColumnInfo(JCO.ParameterList exportparam) throws Exception {
        int colCount = 0;
        if (exportparam == null || exportparam.equals("")) {
            printRfcExportPramColumnInfo(null);
            return;
        }

        IMetaData meta = exportparam.getMetaData();
        int tcount = printRfcExportPramColumnInfo(meta);
        if (tcount > 0) {
            out.println(SUCCESS);
            colCount = exportparam.getFieldCount();
            for (int i = 0; i < colCount; i++) {
                if (exportparam.isStructure(i)) {
                    JCO.Structure struc = exportparam.getStructure(i);
                    int sfield_count = struc.getNumFields();

                    for (int j = 0; j < sfield_count; j++) {
                        writeData(out, struc.getString(j));
                        out.write(TABLE_DATA_DELIMETER);
                    }
                } else {
                    writeData(out, exportparam.getString(i));
                    out.write(TABLE_DATA_DELIMETER);
                }
            }
            // Ends the values line with a line break after the last delimiter.
            out.println("");
        }
    }

    /**
     * The Pwkey.
     */
    public final String PWKEY = "<PWKEY>";

    /**
     * The Pwkey agent.
     */
    public final String PWKEY_AGENT = "<PWKEY_AGENT>";

    /**
     * The Pwkey editor.
     */
    public final String PWKEY_EDITOR = "<PWKEY_EDITOR>";

    /**
     * The Pwkey viewer.
     */
    public final String PWKEY_VIEWER = "<PWKEY_VIEWER>";
}
