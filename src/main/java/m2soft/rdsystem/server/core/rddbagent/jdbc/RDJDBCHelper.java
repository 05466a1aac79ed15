/*
 * Declares a wrapper around JDBC work: running a query by SQL text or a statement without
 * arguments, moving a cursor, reading columns by index or name as typed values, objects or
 * streams, and binding parameters, including out parameters. It also reports result-column and
 * stored-procedure information and fixes shared type names, the field separator and a cursor type
 * code.
 */
package m2soft.rdsystem.server.core.rddbagent.jdbc;

import java.io.InputStream;
import java.io.Reader;
import java.sql.Date;
import java.util.Vector;

/**
 * RDJDBCHelper interface
 * JDBC의 반복적인 작업, 변경 가능성이 큰 작업을 수행하기 위한 인터페이스
 */
public interface RDJDBCHelper
{
    /**
     * Type names keyed by JDBC type; SMALLINT, BIGINT, TINYINT and BIT all map to "NUMERIC", so
     * these names cannot tell those types apart.
     */
    public static final String S_CHAR       =  "CHAR";
    public static final String S_NUMERIC    =  "NUMERIC";
    public static final String S_DECIMAL    =  "DECIMAL";
    public static final String S_INTEGER    =  "INTEGER";
    public static final String S_SMALLINT   =  "NUMERIC";
    public static final String S_FLOAT      =  "FLOAT";
    public static final String S_REAL       =  "REAL";
    public static final String S_DOUBLE     =  "DOUBLE";
    public static final String S_VARCHAR    =  "VARCHAR";
    public static final String S_DATE       =  "DATE";
    public static final String S_TIME       =  "TIME";
    public static final String S_TIMESTAMP  =  "TIMESTAMP";
    public static final String S_LONGVARCHAR     =  "LONGVARCHAR";
    public static final String S_BINARY     =  "BINARY";
    public static final String S_VARBINARY  =  "VARBINARY";
    public static final String S_LONGVARBINARY   =  "LONGVARBINARY";
    public static final String S_BIGINT     =  "NUMERIC";
    public static final String S_TINYINT    =  "NUMERIC";
    public static final String S_BIT        =  "NUMERIC";
    /**
     * char Seperator
     */
    public static final char SEPERATOR     = '|';

    /**
     * int ORACLE_CURSOR_TYPE
     */
    public static final int ORACLE_CURSOR_TYPE    = -10;

    /**
     * close하는 메서드.
     * @exception Exception
     */
    public void close() throws Exception;

    /**
     * Cursor moves report through their boolean result whether the move succeeded; previous
     * requires a cursor that can move backward.
     */
    public boolean next() throws Exception;

    public boolean previous() throws Exception;

    public String getQueryString();

    /**
     * query문을를 실행.
     * @param sql String
     * @exception Exception
     */
    public void select(String sql) throws Exception;

    /**
     * Unlike select, execute and executeUpdate take no SQL, so they run a statement set up
     * beforehand, with parameters bound by index through the set methods; executeUpdate returns an
     * int count.
     */
    public void execute() throws Exception;

    public int executeUpdate() throws Exception;

    public String getString(int columnIndex) throws Exception;

    public String getString(String columnName) throws Exception;

    public int getInt(int columnIndex) throws Exception;

    public int getInt(String columnName) throws Exception;

    public float getFloat(int columnIndex) throws Exception;

    public float getFloat(String columnName) throws Exception;

    public java.sql.Date getDate(int columnIndex) throws Exception;

    public java.sql.Date getDate(String columnName) throws Exception;

    /**
     * 파라메터로 넘어온 컬럼의 형식을 오브젝트형해 반환하는 메서드.
     * @param columnIndex int
     * @exception Exception
     * @return Object
     */
    public Object getObject(int columnIndex) throws Exception;

    /**
     * 파라메터로 넘어온 컬럼의 명으로 오브젝트형해 반환하는 메서드.
     * @param columnName String
     * @exception Exception
     * @return Object
     */
    public Object getObject(String columnName) throws Exception;

    public InputStream getBinaryStream(String columnName) throws Exception;

    public InputStream getBinaryStream(int index) throws Exception;

    public Reader getCharacterStream(int index) throws Exception;

    public Reader getCharacterStream(String columnName) throws Exception;

    public void setInt(int index,int intValue) throws Exception;

    public void setString(int index,String strValue) throws Exception;

    public void setFloat(int index,float floatValue) throws Exception;

    public void setDate(int index,java.sql.Date dateValue) throws Exception;

    public void setObject(int index,Object objectValue) throws Exception;

    /**
     * setNull and registerOutParameter take the SQL type as an int code; getReturnObject reads a
     * value back by parameter index.
     */
    public void setNull(int index,int sqlType) throws Exception;

    public void registerOutParameter(int index,int sqlType) throws Exception;

    /**
     * The element type of the returned Vector is not fixed here; printSelectColumninfo takes such
     * a Vector and an untyped output target, and its boolean result reports the outcome.
     */
    public Vector getSelectColumninfo() throws Exception;

    public boolean isStoredProcedures() throws Exception;

    public Vector getStoredProcedures() throws Exception;

    public Object getReturnObject(int index) throws Exception;

    public String getDriverName();
    /**
     * Switches auto-commit for the wrapped work.
     */
    public void setAutoCommit(boolean autocommit) throws Exception;

    public boolean printSelectColumninfo(Vector selectColumninfo,Object out) throws Exception;

}
