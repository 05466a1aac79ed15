/*
 * Parses an mrd report file into query objects and document settings. _Execute opens the file with
 * _open, then repeatedly calls _skip and getHeader to find each "(TAG:len)" header and getToken to
 * read the brace-delimited value after it, and branches on the two-letter tag. Dataset tags hand
 * this parser to Select_Object._RestoreYou, so the stream `is`, the index counters and the routing
 * flags are state shared across those calls and must be read in file order. Some values pass
 * through byteDecryption and getEncodeString before becoming strings. Parsing ends at end of
 * stream, at a malformed header, or one header after the VD value, and the finally block closes
 * the stream; the getters then return what was filled in.
 */
package m2soft.rdsystem.server.core.rddbagent.rdfile;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.StringTokenizer;

import m2soft.rdsystem.server.core.rddbagent.jdbc.L;
import m2soft.rdsystem.server.core.rddbagent.util.RdPropertyManager;
import m2soft.rdsystem.server.logger.RdLogManager;

/**
 * mrd 파일을 분석하기 위한 클래스.<br>
 * 리포트 수행을 위한 쿼리 정보 및 각종 설정 정보를 가져온다.
 */
public class RdmrdFile {
    /**
     * Two-letter tag codes. _Execute compares them with the first two characters getHeader
     * returns, so a code of any other length could never match.
     */
    public final String S_RWFILENAME = "FN";
    public final String R_RWSERVICE = "RS";
    public final String R_RWFORM = "RF";

    /**
     * Values formType takes from the RF tag; the constructor sets GENERAL_FORM as the default.
     */
    public static final int GENERAL_FORM = 0;
    public static final int TABLE_FORM = 1;
    public static final int LABEL_FORM = 2;
    public static final int FIXED_FORM = 3;

    public final String R_DATASRCNAME = "DN";
    public final String R_ENCRYPTIONFLAG = "EG";

    /***** Query *****/
    public final String R_VARDIC = "VD"; // variable dictionary
    /**
     * Of this group, _Execute itself acts only on SQ and DA; any other of these tags that reaches
     * its loop is read and discarded by the final else branch.
     */
    public final String R_SUBPAGEQUERY = "SQ";
    public final String R_DATASET = "DA";
    public final String R_CDATASET = "CQ";
    public final String R_SELECT = "SL";
    public final String R_FROM = "RO";
    public final String R_WHERE = "WH";
    public final String R_ORDERBY = "OR";
    public final String R_GROUPBY = "GO";
    public final String R_HAVING = "HA";
    public final String R_VFIELD = "VF";
    public final String R_SFIELD = "GS";
    public final String R_FREESQL = "FQ";

    public final String R_CHECKSP = "ZJ";
    public final String R_STPROC = "ZA";
    public final String R_NUM_TOPN = "TN";

    public final String R_NUM_FIELDQUERY = "QA";
    public final String R_FIELDQUERYNAME = "QB";
    public final String R_FIELDQUERY = "QC";
    public final String R_FIELDDSINDEX = "QS";
    public final String R_USESCRIPT = "US";
    public final String R_INQUERY = "IQ";
    public final String R_INQUERY_ITEM = "IW";

    public final String R_DSNAMESERVER = "DV";

    public final String R_COMPRESS = "CP";
    public final String R_CHECKINDATE = "in";
    public final String R_WINDOWTITLE = "WT";

    /**** query-column infomation settings *****/
    public final String R_COLINFO_EXECQUERY = "GQ";
    public final String R_USESAPCONPARAM = "GC";

    /**** sap connection parameters *****/
    public final String R_SAPINFO = "GD";
    public final String R_SAPCONPARAM = "GE";

    // sap query execution process part
    public final static String R_SAP_QUERY = "GV";

    /**
     * _Execute matches none of the SAP tags, so one met in its loop is read and discarded like any
     * unknown tag.
     */
    public final static String R_SAP_QUERY_CONTYPE = "GL";

    /**** sap query part ****/
    public static final String R_SAP_TABLE = "GH";
    public static final String R_SAP_TABLE_NAME = "GI";
    public static final String R_SAP_TABLE_COLUMNS = "GJ";
    public static final String R_SAP_TABLE_WHERE = "GK";
    public static final String R_SAP_TABLE_ROWSKIP = "GU";
    public static final String R_SAP_TABLE_ROWCOUNT = "aa";

    /**** INFORMATION FOR SAP QUERYING USED RFC-FUNCTIONS ****/
    public static final String R_SAP_RFC = "ab";
    public static final String R_SAP_RFC_NAME = "ac";

    public static final String R_SAP_RFC_IMPORT_NUM = "ad";
    public static final String R_SAP_RFC_IMPORT = "ae";
    public static final String R_SAP_RFC_EXPORT_NUM = "af";
    public static final String R_SAP_RFC_EXPORT = "ag";
    public static final String R_SAP_RFC_TABLE_NUM = "ah";
    public static final String R_SAP_RFC_TABLE = "ai";

    /**** INFORMATION FOR SAP QUERYING RFC-FUNCTION PARAMS ****/
    public static final String R_SAP_RFC_PARAM = "aj";
    public static final String R_SAP_RFC_IMPORT_VALUE = "ak";

    /**** INFORMATION FOR SAP QUERYING EXPORT COLUMN ****/
    public static final String R_SAP_RFC_COLUMN = "al";
    public static final String R_SAP_RFC_TABLE_COLUMN_NUM = "am";
    public static final String R_SAP_RFC_COLUMN_DECIMALS = "an";

    /**** INFORMATION FOR SAP QUERYING TABLE-COLUMN ****/
    public static final String R_SAP_RFC_TABLE_ENTRY = "ao";
    public static final String R_SAP_RFC_TABLE_USE = "ap";

    // EXCEPTION TAG FIELD
    public static final String R_SAP_RFC_COLUMN_EXID = "aq";

    /**** SAP RFC-FUNCTION PARAMETER DETAIL INFORMATIONS ****/
    public static final String R_SAP_RFC_PARAM_PARAMETER = "ar";
    public static final String R_SAP_RFC_PARAM_TABLENAME = "as";
    public static final String R_SAP_RFC_PARAM_FIELDNAME = "at";
    public static final String R_SAP_RFC_PARAM_PARAMTEXT = "au";
    public static final String R_SAP_RFC_PARAM_POSITION = "av";
    public static final String R_SAP_RFC_PARAM_OFFSET = "aw";
    public static final String R_SAP_RFC_PARAM_LENGTH = "ax";
    public static final String R_SAP_RFC_PARAM_DEFAULT = "ay";
    public static final String R_SAP_RFC_PARAM_PARAMCLASS = "az";

    // EXCEPTION TAG FIELD
    public static final String R_SAP_RFC_PARAM_EXID = "ba";

    // OPTIONAL PROPERTY
    public static final String R_SAP_RFC_PARAM_OPTIONAL = "bb";

    /**** SAP RFC-FUNCTION COLUMN DETAIL INFORMATIONS ****/
    public static final String R_SAP_RFC_COLUMN_TABLENAME = "bc";
    public static final String R_SAP_RFC_COLUMN_FIELDNAME = "bd";
    public static final String R_SAP_RFC_COLUMN_POSITION = "be";
    public static final String R_SAP_RFC_COLUMN_OFFSET = "bf";
    public static final String R_SAP_RFC_COLUMN_LENGTH = "bg";

    private String mrdName = "";    // filename

    /**
     * The one stream read by getHeader, _skip, getToken and checkSize. Every read advances the
     * same position, so these calls only work in the order the file lays out.
     */
    private FileInputStream is = null;   // inputstream

    /**
     * Set by _open and checked by _close, so _close does nothing when the file was never opened.
     */
    private boolean isOpened = false;
    private boolean isCompress = false;

    /**
     * Stays null until the first header is valid, then becomes "" and is replaced only if an FN
     * tag follows.
     */
    String dataFilename = null;

    /**
     * Filled by a DA tag when no SQ tag came before it; a later DA under the same condition
     * replaces it.
     */
    Select_Object mainQuery = null;
    /**
     * These arrays are allocated only when IQ, SQ or QA gives a positive count. checkIndex rejects
     * a DA, QB, QC or QS that arrives while the matching array is still null or already full.
     */
    Select_Object[] subQuery = null;
    FieldQuery[] fieldQuery = null;
    Select_Object[] inQuery = null;

    int fieldQueryNum;
    int subPageNum;
    /**
     * The Inx fields start at -1 in the constructor and are incremented before use, so the first
     * entry lands at index 0.
     */
    int fieldQueryInx;
    int subQueryInx;
    int inQueryNum;
    int inQueryInx;

    /**
     * Once SQ is seen, every later DA not flagged by IW goes into subQuery instead of mainQuery.
     */
    boolean usesubQuery = false;
    int useScript = 0;
    /**
     * Set by IW and cleared by the next DA, so just that one dataset is routed into inQuery.
     */
    boolean isinQuery = false;

    int serviceType = 0;
    int formType = 0;
    String dbName = null;
    String docTitle = null;

    /**
     * Remains -1 unless an "in" tag is parsed.
     */
    long checkin_longValue = -1;

    /**
     * database 종류 간수 설정 부분
     */
    public static final int DBKIND_ODBC = 0;
    public static final int DBKIND_UNISQL = 1;
    public static final int DBKIND_SYBASE = 2;
    public static final int DBKIND_ORACLE = 3;
    public static final int DBKIND_FILE = 4;
    public static final int DBKIND_SRP = 5;
    public static final int DBKIND_MI = 6;
    public static final int DBKIND_ORACLE8 = 7;
    public static final int DBKIND_SYBASE11 = 8;            //SYBASE11 IMPLEMENTATION
    public static final int DBKIND_UNISQL_SCHOOL = 9;
    public static final int DBKIND_XMLFILE = 10;                //XML FILE SOURCING
    public static final int DBKIND_ADO = 11;
    public static final int DBKIND_RDAGENT = 12;                //RDAGENT MODEL
    public static final int DBKIND_RDS = 13;                        //RDAGENT-DATASOURCE
    public static final int DBKIND_NET = 14;                    //NET-PROTOCOL
    public static final int DBKIND_ORACLE8I = 15;
    public static final int DBKIND_SAP = 16;
    public static final int DBKIND_XMLAGENT = 17;

    /**
     * Equals the highest code, 17, plus one.
     */
    public static final int NUM_DBKIND = 18;                        //전체 DBKIND 개수

    /**
     * FALSE is also what getHeader returns at end of stream or on a malformed header, and that
     * value ends the _Execute loop.
     */
    public final String FALSE = "0";
    public final String TRUE = "1";

    public final int MAXSTR = 512;

    // variable dictionary를 읽은 뒤 파싱을 끝내기 위한 플래그
    boolean findEndOfFileTag = false;

    public boolean isCompressedFile() {
        return isCompress;
    }

    public String getdbName() {
        return dbName;
    }

    public long getCheckinLongValue() {
        return checkin_longValue;
    }

    public Select_Object getMainQuery() {
        return mainQuery;
    }

    public Select_Object[] getSubQuery() {
        return subQuery;
    }

    public Select_Object[] getInQuery() {
        return inQuery;
    }

    public FieldQuery[] getFieldQuery() {
        return fieldQuery;
    }

    public int getfieldQueryNum() {
        return fieldQueryNum;
    }

    public int getsubQueryNum() {
        return subPageNum;
    }

    public int getinQueryNum() {
        return inQueryNum;
    }

    public boolean getusesubQuery() {
        return usesubQuery;
    }

    public int getserviceType() {
        return serviceType;
    }

    public int getformType() {
        return formType;
    }

    /**
     * Any nonzero US value counts as true, for example 2.
     */
    public boolean isUseScript() {
        if (useScript == 0) {
            return false;
        } else {
            return true;
        }
    }

    public String getDatafilePath() {
        return dataFilename;
    }

    public String getDocTitle() {
        return docTitle;
    }

    /**
     * Opens mrdName each time it is called. A missing file surfaces as the FileNotFoundException
     * thrown by the FileInputStream constructor; when the method does return, the result is true.
     */
    public boolean _open()
            throws
            Exception {
        is = new FileInputStream(mrdName);

        isOpened = true;
        return isOpened;
    }

    public String getFileName() {
        return mrdName;
    }

    /**
     * A failure while closing is swallowed, so callers such as the finally block in _Execute never
     * see it.
     */
    public void _close() {
        try {
            if (isOpened) {
                is.close();
            }
        } catch (IOException e) {
            ;
        }
    }

    /**
     * Only records the path and resets counters; no file access happens until _Execute.
     */
    public RdmrdFile(String mrdFilepath) {
        mrdName = mrdFilepath;
        fieldQueryNum = 0;
        subPageNum = 0;
        inQueryNum = 0;
        fieldQueryInx = -1;
        subQueryInx = -1;
        inQueryInx = -1;
        useScript = 0;

        formType = GENERAL_FORM;
    }

    /**
     * 파일에 대한 query 및 handler를 설정하고 Document에 대한 기본 정보를 설정한다.
     *
     * @throws Exception
     * @return <code>true</code> : 파일 정보 추출 성공, <code>false</code> 파일 정보 추출 실패
     */
    public boolean _Execute()
            throws Exception {
        boolean ret = false;
        ByteArrayOutputStream bdata = new ByteArrayOutputStream();
        // fStruct receives each header: getHeader writes the tag text into its d buffer and the
        // declared length into dlen[0], or 0 when the header has no digits.
        FileData fStruct = new FileData(255);
        int len = 0;
        try {
            _open();

            // The first header is read without _skip, because getHeader overwrites a leading '('
            // with the next byte. A file that does not start with a valid header is rejected here.
            String type = getHeader(fStruct.d, fStruct.dlen);
            if (type.equals(FALSE)) {
                throw new Exception(getFileName() + "- file format exception");
            }

            dataFilename = "";

            // Charset for field query names and queries in the non-Unicode build; euc-kr is used
            // when the property is absent.
            RdPropertyManager rp = RdPropertyManager.getInstance();
            String usercharset = rp.getProperty("server.userdefinecharset", "euc-kr");

            // 파일에 대한 정보를 읽어들이는 부분
            while (!type.equals(FALSE)) {
                // Advances past the next '(' (stopping early at '}' or end of stream). Its result
                // is ignored; getHeader returning FALSE is what ends the loop.
                _skip();

                type = getHeader(fStruct.d, fStruct.dlen);
                // fstruct의 dlen값을 설정해주는 것까지 합쳐서 getHeader를 호출한다.
                if (type.equals(R_COMPRESS)) {
                    // The CP value is consumed by its declared length and thrown away, only
                    // setting isCompress. The following header is read at once so the rest of this
                    // iteration handles that tag instead.
                    isCompress = true;
                    checkSize(fStruct.dlen[0]);
                    is.read(new byte[fStruct.dlen[0]], 0, fStruct.dlen[0]);
                    _skip();
                    type = getHeader(fStruct.d, fStruct.dlen);
                }

                if (type.equals(FALSE)) {
                    break;
                }

                // Rejects a declared length that is negative or larger than the bytes still
                // available, before a buffer of that size is allocated below.
                checkSize(fStruct.dlen[0]);

                // variable dictionary 이후로는 더 읽지 않는다.
                if (findEndOfFileTag) {
                    break;
                }

                FileData headerData;
                // A header without a length gets a 255-byte buffer and is read up to its matching
                // '}'. Otherwise the buffer is exactly the declared size, e.g. (DN:12) gives 12
                // bytes.
                if (fStruct.dlen[0] == 0) {
                    headerData = new FileData(255);
                } else {
                    headerData = new FileData(fStruct.dlen[0]);
                }
                headerData.dlen[0] = fStruct.dlen[0];

                // The header after VD is read here and its value consumed, then the flag is set.
                // The next iteration reads one more header, checks its size, and stops.
                if (type.equals(R_VARDIC)) {
                    headerData = null;

                    _skip();

                    type = getHeader(fStruct.d, fStruct.dlen);
                    if (!type.equals(FALSE)) {
                        checkSize(fStruct.dlen[0]);
                    }
                    headerData = new FileData();
                    headerData.dlen[0] = fStruct.dlen[0];

                    len = getToken(headerData.d, headerData.dlen);

                    findEndOfFileTag = true;
                } else if (type.equals(R_ENCRYPTIONFLAG)) {
                    len = getToken(headerData.d, headerData.dlen);
                } else if (type.equals(R_DATASRCNAME)) {
                    // Decrypts over the full declared length; byteDecryption returns where the
                    // zero terminator sits, and only that many bytes become dbName. With no
                    // declared length nothing is decrypted and dbName becomes "".
                    getToken(headerData.d, headerData.dlen);
                    len = byteDecryption(headerData.d, headerData.dlen[0]);
                    dbName = getEncodeString(headerData.d, len);
                } else if (type.equals(S_RWFILENAME)) {
                    // 파일명은 암호화 없이 단순 문자열로 읽는다.
                    len = getToken(headerData.d, headerData.dlen);
                    // Clamps len to the buffer size, so a value longer than the 255-byte default
                    // buffer yields only its stored part.
                    dataFilename = new String(headerData.d, 0, Math.max(0, Math.min(len, headerData.d.length)));
                } else if (type.equals(R_RWSERVICE)) {
                    len = getToken(headerData.d, headerData.dlen);
                    // Numeric tags are parsed from the first len bytes. A non-numeric value throws
                    // NumberFormatException, which the catch below rethrows.
                    serviceType = Integer.parseInt(new String(headerData.d)
                            .substring(0, len));
                } else if (type.equals(R_RWFORM)) {
                    len = getToken(headerData.d, headerData.dlen);
                    formType = Integer.parseInt(new String(headerData.d)
                            .substring(0, len));
                } else if (type.equals(R_USESCRIPT)) {
                    len = getToken(headerData.d, headerData.dlen);
                    useScript = Integer.parseInt(new String(headerData.d)
                            .substring(0, len));
                } else if (type.equals(R_INQUERY)) {
                    len = getToken(headerData.d, headerData.dlen);
                    inQueryNum = Integer.parseInt(new String(headerData.d)
                            .substring(0, len));

                    // A count of zero or less leaves inQuery null, so any dataset later routed
                    // there fails checkIndex.
                    if (inQueryNum > 0) {
                        checkSize(inQueryNum);
                        inQuery = new Select_Object[inQueryNum];
                    }
                } else if (type.equals(R_SUBPAGEQUERY)) {
                    usesubQuery = true;

                    len = getToken(headerData.d, headerData.dlen);
                    subPageNum = Integer.parseInt(new String(headerData.d)
                            .substring(0, len));
                    if (subPageNum > 0) {
                        checkSize(subPageNum);
                        subQuery = new Select_Object[subPageNum];
                    }
                } else if (type.equals(R_DATASET)) {
                    // This is the DA that follows IW: the index advances first, then the slot is
                    // filled. The continue skips the ret = true at the end of the loop body.
                    if (isinQuery) {
                        inQueryInx++;
                        checkIndex(inQuery, inQueryInx);
                        inQuery[inQueryInx] = new Select_Object();

                        //SUPPORT UNICODE
                        if (L.isUnicodeVersion()) {
                            inQuery[inQueryInx].setUnicode(true);
                        }
                        // No value is read for DA in this method, so the stream position
                        // afterwards is whatever _RestoreYou leaves.
                        inQuery[inQueryInx]._RestoreYou(this);
                        isinQuery = false;
                        continue;
                    } else {
                        // Without SQ, each DA builds a new mainQuery and overwrites the previous
                        // one.
                        if (!usesubQuery) {
                            mainQuery = new Select_Object();

                            //SUPPORT UNICODE
                            if (L.isUnicodeVersion()) {
                                mainQuery.setUnicode(true);
                            }
                            mainQuery._RestoreYou(this);
                        } else {
                            subQueryInx++;
                            checkIndex(subQuery, subQueryInx);
                            subQuery[subQueryInx] = new Select_Object();

                            //SUPPORT UNICODE
                            if (L.isUnicodeVersion()) {
                                subQuery[subQueryInx].setUnicode(true);
                            }
                            subQuery[subQueryInx]._RestoreYou(this);
                        }
                    }
                } else if (type.equals(R_FIELDQUERYNAME)) {
                    // Each QB opens a new field query: the index moves on and the slot gets a
                    // FieldQuery with the decrypted name, but only if the slot is still empty.
                    len = getToken(headerData.d, headerData.dlen);
                    len = byteDecryption(headerData.d, headerData.dlen[0]);

                    fieldQueryInx++;
                    checkIndex(fieldQuery, fieldQueryInx);
                    if (fieldQuery[fieldQueryInx] == null) {
                        fieldQuery[fieldQueryInx] = new FieldQuery();

                        if (L.isUnicodeVersion()) {
                            fieldQuery[fieldQueryInx].pName =
                                    getEncodeString(headerData.d, len);
                        } else {
                            fieldQuery[fieldQueryInx].pName =
                                    new String(headerData.d, usercharset);
                        }
                    }
                } else if (type.equals(R_FIELDQUERY)) {
                    // Attaches to the entry opened by the latest QB. A QC before any QB fails
                    // checkIndex because the index is still -1.
                    len = getToken(headerData.d, headerData.dlen);
                    len = byteDecryption(headerData.d, headerData.dlen[0]);

                    checkIndex(fieldQuery, fieldQueryInx);
                    if (fieldQuery[fieldQueryInx] != null) {
                        if (L.isUnicodeVersion()) {
                            fieldQuery[fieldQueryInx].pQuery =
                                    getEncodeString(headerData.d, len);
                        } else {
                            fieldQuery[fieldQueryInx].pQuery =
                                    new String(headerData.d, usercharset);
                        }
                    }
                } else if (type.equals(R_FIELDDSINDEX)) {
                    len = getToken(headerData.d, headerData.dlen);
                    checkIndex(fieldQuery, fieldQueryInx);
                    fieldQuery[fieldQueryInx]._DSnameInx = Integer
                            .parseInt(new String(headerData.d).substring(0, len));
                } else if (type.equals(R_NUM_FIELDQUERY)) {
                    // QA must come before the first QB, because QB needs the array allocated here.
                    len = getToken(headerData.d, headerData.dlen);
                    fieldQueryNum = Integer.parseInt(new String(headerData.d)
                            .substring(0, len));
                    if (fieldQueryNum > 0) {
                        checkSize(fieldQueryNum);
                        fieldQuery = new FieldQuery[fieldQueryNum];
                    }
                } else if (type.equals(R_INQUERY_ITEM)) {
                    // IW has no value read here; it only flags the next DA. The continue skips ret
                    // = true for this tag.
                    isinQuery = true;
                    continue;
                } else if (type.equals(R_CHECKINDATE)) {
                    // The value is parsed as a long, e.g. "1234" gives 1234L; anything non-numeric
                    // throws NumberFormatException.
                    len = getToken(headerData.d, headerData.dlen);
                    String str = new String(headerData.d).substring(0, len);
                    checkin_longValue = Long.parseLong(str);
                } else if (type.equals(R_WINDOWTITLE)) {
                    len = getToken(headerData.d, headerData.dlen);
                    docTitle = new String(headerData.d);
                } else {
                    // 알 수 없는 태그는 읽고 버린다.
                    if (headerData.dlen[0] == 0) {
                        len = getToken(bdata, headerData.dlen);
                        bdata.reset();
                    } else {
                        len = getToken(headerData.d, headerData.dlen);
                    }
                }
                headerData.d = null;
                headerData = null;

                // ret turns true only after a tag is handled here. A file with a valid first
                // header and nothing after it returns false.
                ret = true;
            }
        } catch (Exception e) {
            // The exception is rethrown after ret is cleared, so callers see the failure rather
            // than a false result.
            ret = false;
            throw e;
        } finally {
            try {
                _close();
            } catch (Exception e) {
            }
        }
        return ret;
    }

    /**
     * Bounds a declared size by is.available(): with 40 bytes left, 41 fails and 40 passes.
     */
    private void checkSize(int size) throws IOException {
        if (size < 0 || size > is.available()) {
            throw new IOException(getFileName() + "- file format exception");
        }
    }

    /**
     * A null array, a -1 index or an index past the end all produce the same format exception.
     */
    private void checkIndex(Object[] items, int index) throws IOException {
        if (items == null || index < 0 || index >= items.length) {
            throw new IOException(getFileName() + "- file format exception");
        }
    }

    /**
     * Reads a header of the form TAG:digits). For example, after _skip has consumed '(', the input
     * DN:5) leaves 'D','N',':' at buf[0..2], parses "5" into length[0] and returns "DN". It
     * returns FALSE, with length[0] unchanged, on end of stream, a '}' before the ':', a header
     * running past index 13, or an IOException.
     */
    public String getHeader(byte[] buf, int[] length) {
        int i = 0;

        try {
            // 1. (()를 찾는다
            buf[i] = (byte) is.read();
            if (buf[i] == -1) {
                return FALSE;
            }
            // A leading '(' keeps i at 0, so the next byte overwrites it. Any other first byte is
            // kept as the tag's first character, which is the case after _skip.
            if (buf[i] == '(') {
                i = 0;
            } else {
                i++;
            }

            do {
                if (i > 13) {
                    return FALSE;
                }
                buf[i] = (byte) is.read();
                if (buf[i] == -1) {
                    return FALSE;
                }
                if (buf[i] == '}') {
                    return FALSE;
                }
            } while (buf[i++] != ':');
            int j = i;

            do {
                buf[i] = (byte) is.read();
                if (buf[i] == -1) {
                    return FALSE;
                }
                if (i > 13) {
                    return FALSE;
                }
            } while (buf[i++] != ')');

            // The digits between ':' and ')' become length[0]; the ')' is blanked while the
            // substring is taken and then restored. With nothing between them, length[0] is 0.
            if (i > j + 1) {
                buf[i - 1] = ' ';
                String text = new String(buf);
                length[0] = Integer.valueOf(text.substring(j, i - 1));
                buf[i - 1] = ')';
            } else {
                length[0] = 0;
            }

            for (; i <= 11; i++) {
                buf[i] = ' ';
            }
            return new String(buf).substring(0, 2);

        } catch (IOException e) {
        }
        return FALSE;
    }

    // return false인 경우는 더 이상 읽을 게 없다는 것이다.
    public boolean _skip() {
        int oneChar = -1;
        try {
            while (true) {
                oneChar = is.read();
                if (oneChar == -1) {
                    return false;
                }
                if (oneChar == '}') {
                    return false;
                }
                if (oneChar == '(') {
                    return true;
                }
            }
        } catch (IOException e) {
        }
        return false;
    }

    /**
     * Reads one brace-delimited value into buf and returns its content length without the closing
     * '}', or 0 for an empty value or an IOException.
     */
    public int getToken(byte[] buf, int[] length) {
        int i = 0;
        int val = 1;

        try {
            int ch = -1;

            // A null buffer skips a whole value by tracking bracket depth, and returns 1.
            if (buf == null) {
                byte depth = 1;
                ch = is.read();

                while (depth != 0) {
                    if (length[0] > 0) {
                        is.skip(length[0] + 1);
                        length[0] = 0;
                        depth--;
                    } else {
                        ch = is.read();

                        if (ch == '(') {
                            getHeader(buf, length);
                            is.read();
                            depth = (byte) (depth + 1);
                        } else if (ch == '}') {
                            depth = (byte) (depth - 1);
                        } else if (ch == '{') {
                            depth = (byte) (depth + 1);
                        } else {
                            int skipped;
                            while ((skipped = is.read()) != '}' && skipped != -1) {
                            }
                            depth = (byte) (depth - 1);
                        }
                    }
                }

                return 1;
            }

            // The first byte, normally the opening '{', lands in buf[0] and is overwritten later.
            // A '}' here means an empty value, so the result is 0.
            buf[0] = (byte) is.read();
            if (buf[0] == '}') {
                return 0;
            }

            // val starts at 1 for the brace already read. Bytes are stored from index 0 until the
            // braces balance, and bytes past buf.length are counted but dropped. E.g. {a{b}c}
            // stores a{b}c} and returns 5.
            if (length[0] == 0) {
                do {
                    ch = is.read();
                    if (ch == -1) {
                        break;
                    }
                    if (i < buf.length) {
                        buf[i] = (byte) ch;
                    }
                    if (ch == '{') {
                        val++;
                    } else if (ch == '}') {
                        val--;
                    }
                    i++;
                } while (val != 0);
            } else {
                // With a declared length, that many bytes are read, any excess over buf.length is
                // skipped, and everything up to the next '}' is discarded. The result equals the
                // declared length.
                i = length[0];
                int stored = Math.min(i, buf.length);
                is.read(buf, 0, stored);
                if (i > stored) {
                    is.skip(i - stored);
                }
                i++;

                do {
                    ch = is.read();
                } while (ch != '}' && ch != -1);
            }
        } catch (IOException e) {
            return 0;
        }
        // The decrement removes the closing '}' from the count.
        i--;

        return i;
    }

    /**
     * Follows the same walk as the byte[] version but writes to out: the first byte, then the
     * content, plus the closing '}' when no length is declared. The return value counts only the
     * content.
     */
    public int getToken(ByteArrayOutputStream out, int[] length) {
        int i = 0;
        int val = 1;
        int ch = -1;
        int readByte = -1;

        // Scratch buffers give getHeader somewhere to write when the skipping walk meets a nested
        // header.
        byte[] scratch = new byte[255];
        int[] scratchLen = new int[1];

        try {
            if (out == null) {
                byte depth = 1;
                ch = is.read();

                while (depth != 0) {
                    if (length[0] > 0) {
                        is.skip(length[0] + 1);
                        length[0] = 0;
                        depth--;
                    } else {
                        ch = is.read();

                        if (ch == '(') {
                            getHeader(scratch, scratchLen);
                            is.read();
                            depth = (byte) (depth + 1);
                        } else if (ch == '}') {
                            depth = (byte) (depth - 1);
                        } else if (ch == '{') {
                            depth = (byte) (depth + 1);
                        } else {
                            int skipped;
                            while ((skipped = is.read()) != '}' && skipped != -1) {
                            }
                            depth = (byte) (depth - 1);
                        }
                    }
                }

                return 1;
            }

            readByte = is.read();
            out.write(readByte);
            if (readByte == '}') {
                return 0;
            }

            if (length[0] == 0) {
                do {
                    readByte = is.read();
                    if (readByte == -1) {
                        break;
                    }

                    out.write(readByte);

                    if (readByte == '{') {
                        val++;
                    } else if (readByte == '}') {
                        val--;
                    }

                    i++;
                } while (val != 0);
            } else {
                i = length[0];
                // Checks the declared length against the available bytes before allocating a chunk
                // of that size.
                checkSize(i);
                byte[] chunk = new byte[i];

                is.read(chunk, 0, i);
                out.write(chunk, 0, i);
                i++;

                do {
                    ch = is.read();
                } while (ch != '}' && ch != -1);
            }
            if (out != null) {
                out.flush();
            }
        } catch (IOException e) {
            return 0;
        }
        i--;

        return i;
    }

    // Other Common Function
    public void byteEncryption(byte[] data, int length) {
        char tmp;

        for (int i = 0; i < length; i++) {
            int mod = i % 28;

            data[i] = (byte) (data[i] + (100 + mod));

            int shift;
            if (mod >= 21) {
                shift = 7;
                tmp = (char) 0x7F;
                tmp &= data[i];
            } else if (mod >= 15) {
                shift = 6;
                tmp = (char) 0x3F;
                tmp &= data[i];
            } else if (mod >= 10) {
                shift = 5;
                tmp = (char) 0x1F;
                tmp &= data[i];
            } else if (mod >= 6) {
                shift = 4;
                tmp = (char) 0xF;
                tmp &= data[i];
            } else if (mod >= 3) {
                shift = 3;
                tmp = (char) 0x7;
                tmp &= data[i];
            } else if (mod >= 1) {
                shift = 2;
                tmp = (char) 0x3;
                tmp &= data[i];
            } else {
                shift = 1;
                tmp = (char) 0x1;
                tmp &= data[i];
            }

            // tmp holds the low shift bits; moving them up by 8 - shift puts them in the room the
            // right shift left.
            tmp <<= 8 - shift;
            data[i] >>= shift;
            data[i] |= tmp;
        }
    }

    /**
     * Applies byteEncryption's steps in reverse order, in place: takes the top shift bits, shifts
     * left, puts those bits at the bottom, then subtracts 100 + mod. E.g. 0xB2 at index 0 gives
     * 0x64 | 0x01 = 0x65, then 0x01.
     */
    public int byteDecryption(byte[] pByte, int iLength) {
        int i;
        char tmp;
        boolean first = true;

        for (i = 0; i < iLength; i++) {
            int mod = i % 28;

            int shift;
            if (mod >= 21) {
                shift = 7;
                tmp = (char) 0xFE;
                tmp &= pByte[i];
            } else if (mod >= 15) {
                shift = 6;
                tmp = (char) 0xFC;
                tmp &= pByte[i];
            } else if (mod >= 10) {
                shift = 5;
                tmp = (char) 0xF8;
                tmp &= pByte[i];
            } else if (mod >= 6) {
                shift = 4;
                tmp = (char) 0xF0;
                tmp &= pByte[i];
            } else if (mod >= 3) {
                shift = 3;
                tmp = (char) 0xE0;
                tmp &= pByte[i];
            } else if (mod >= 1) {
                shift = 2;
                tmp = (char) 0xC0;
                tmp &= pByte[i];
            } else {
                shift = 1;
                tmp = (char) 0x80;
                tmp &= pByte[i];
            }

            tmp >>= 8 - shift;

            pByte[i] <<= shift;
            pByte[i] |= tmp;

            pByte[i] = (byte) (pByte[i] - (100 + mod));

            // In the Unicode build, decoding stops at the second of two consecutive zero bytes and
            // returns that index: decoded 41 00 00 00 returns 2, so only 41 00 is used. Otherwise
            // it returns the index of the first zero byte. Later bytes stay encoded, and with no
            // stop point the result is iLength.
            if (L.isUnicodeVersion()) {
                if (pByte[i] == 0 && !first) {
                    return i;
                } else if (pByte[i] == 0 && first) {
                    first = false;
                } else {
                    first = true;
                }
            } else {
                if (pByte[i] == 0 && first) {
                    first = false;
                    return i;
                }
            }
        }

        return i;
    }

    /**
     * Copies the first len bytes and decodes them as UTF-16 little-endian without a byte-order
     * mark in the Unicode build, else with the platform default charset. An unsupported charset is
     * logged and falls back to the default; a null or zero-length array gives "".
     */
    public String getEncodeString(byte[] bytesData, int len) {
        if (bytesData == null || bytesData.length == 0) {
            return "";
        }

        ByteArrayInputStream bin = new ByteArrayInputStream(bytesData, 0, len);
        byte[] b = new byte[len];
        bin.read(b, 0, len);
        String retStr;
        try {
            if (L.isUnicodeVersion()) {
                retStr = new String(b, "UnicodeLittleUnmarked");
            } else {
                retStr = new String(b);
            }
        } catch (UnsupportedEncodingException e) {
        	RdLogManager.getInstance().getErrorLog().log(this.getClass().getName(), 
            		"getEncodeString", e, 0);
            retStr = new String(b);
        }
        return retStr;
    }

    public String changeStr(String mStr) {
        StringTokenizer strTokens = new StringTokenizer(mStr, "@");
        StringBuffer result = new StringBuffer("");
        while (strTokens.hasMoreTokens()) {
            result.append(strTokens.nextToken());
            result.append(",");
        }
        result.deleteCharAt(result.length() - 1);
        return result.toString();
    }
}
