/*
 * Runs the data opcodes through DataAgentSupport.call against a table, a view and two stored
 * procedures built once before all tests, and compares the text answers. A good answer begins with
 * the 1|1008|0 line; a failure is 0| followed by the message. Some tests change server or service
 * properties and remove them in finally, because those property managers are shared by every later
 * call.
 */
package m2soft.rdsystem.server.core.rddbagent.dbconn;

import static m2soft.rdsystem.server.core.rddbagent.DataAgentSupport.call;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.FileWriter;
import java.security.MessageDigest;
import java.sql.Connection;
import java.sql.Statement;
import java.util.Arrays;
import java.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import m2soft.rdsystem.server.TestHome;
import m2soft.rdsystem.server.core.rddbagent.DataAgentSupport;
import m2soft.rdsystem.server.core.rddbagent.jdbc.ConnectionManager;
import m2soft.rdsystem.server.core.rddbagent.util.DbPropertyManager;
import m2soft.rdsystem.server.core.rddbagent.util.RDUtil;
import m2soft.rdsystem.server.core.rddbagent.util.RdPropertyManager;
import m2soft.rdsystem.server.resource.ErrorMessage;

/** The viewer/designer data jobs, each through ServiceFactory as RDDBAgent runs them, on MariaDB tables. */
class DataServicesTest {
    /**
     * The test database's service name and the installed connection manager, shared by all tests.
     */
    static String svc;
    static ConnectionManager cm;

    @BeforeAll
    static void setUp() throws Exception {
        cm = DataAgentSupport.start();
        svc = TestHome.serviceName();
        try (Connection c = TestHome.db(); Statement st = c.createStatement()) {
            st.execute("drop view if exists da_v");
            st.execute("drop table if exists da_emp");
            st.execute("create table da_emp (id int primary key, name varchar(20), note varchar(40))");
            // The notes hold a pipe, a backquote and a null, to check how the answer escapes them.
            st.execute("insert into da_emp values (1,'kim','a|b'),(2,'lee','x`y'),(3,'park',null),(4,'choi','d'),(5,'jung','e')");
            st.execute("create view da_v as select id, name from da_emp");
            st.execute("drop procedure if exists da_sel");
            st.execute("create procedure da_sel(IN p_min INT) select id, name from da_emp where id >= p_min order by id");
            st.execute("drop procedure if exists da_upd");
            // da_upd returns no result set, only the OUT count of updated rows.
            st.execute("create procedure da_upd(IN p_id INT, OUT p_cnt INT) begin update da_emp set note='sp' where id=p_id; set p_cnt = row_count(); end");
        }
    }

    @Test
    void tableList() throws Exception {
        // The answer lists table and view names, one per line, after the status line.
        String out = call(101, "service", svc);
        assertTrue(out.startsWith("1|1008|0\n"), out);
        assertTrue(out.contains("\nda_emp\n") && out.contains("\nda_v\n"), out);
    }

    @Test
    void columnInfo() throws Exception {
        assertEquals("1|1008|0\nname|12|20\n", call(103, "service", svc, "tablename", "da_emp", "columnname", "name"));
        // An unknown column answers an error; a missing columnname parameter is named in the error
        // text.
        assertEquals("0| not found\n", call(103, "service", svc, "tablename", "da_emp", "columnname", "nosuch"));
        assertEquals("0|Not found request parameter [columnname]\n", call(103, "service", svc, "tablename", "da_emp"));
    }

    @Test
    void fetchWithAndWithoutQueryInfo() throws Exception {
        // With queryinfo 1 the answer starts with the column count and name|type|size lines, then
        // a second status line and the rows. Each field ends in |; a | in the data becomes `|, a
        // backquote becomes two, and null becomes empty, for example a|b gives a`|b|.
        assertEquals("1|1008|0\n3\nid|4|10\nname|12|20\nnote|12|40\n1|1008|0\n1|kim|a`|b|2|lee|x``y|3|park||",
                call(106, "service", svc, "selectquery", "select id, name, note from da_emp where id <= 3 order by id", "queryinfo", "1"));
        // ppstparam holds two fields per bound value, so 2|3 binds 3 to the single placeholder and
        // ids 4 and 5 come back.
        assertEquals("1|1008|0\n4|choi|5|jung|",
                call(106, "service", svc, "selectquery", "select id, name from da_emp where id > ? order by id", "ppstno", "1", "ppstparam", "2|3"));
        // A call in braces runs the procedure and answers its result set like a select.
        assertEquals("1|1008|0\n4|choi|5|jung|", call(106, "service", svc, "selectquery", "{call da_sel(4)}"));
        // The fetch opcode refuses a delete with error 00019.
        assertEquals("0|" + ErrorMessage.get("00019") + "\n", call(106, "service", svc, "selectquery", "delete from da_emp"));
        // a column whose name ends in UPDATE is read, not refused as an update
        assertEquals("1|1008|0\nkim|", call(106, "service", svc, "selectquery", "select name as LAST_UPDATE from da_emp where id = 1"));
        // An unknown service name gives error 00055.
        assertEquals("0|" + ErrorMessage.get("00055") + "\n", call(106, "service", "nosuch", "selectquery", "select 1"));
    }

    @Test
    void fetchDecryptsConfiguredColumns() throws Exception {
        // KHGC: enc.info names the column and its kind; XecureEnc's stand-in decrypts with its default key
        byte[] key = Arrays.copyOf(MessageDigest.getInstance("SHA-256").digest("XecureEncaccount".getBytes("UTF-8")), 16);
        Cipher c = Cipher.getInstance("AES/ECB/PKCS5Padding");
        c.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key, "AES"));
        String enc = Base64.getEncoder().encodeToString(c.doFinal("110-22|33".getBytes("UTF-8")));
        try (FileWriter w = new FileWriter(RDUtil.getPropDir() + "/enc.info")) {
            // enc.info names ACCT as a column to decrypt; OTHER is not listed and passes through
            // unchanged.
            w.write("ACCT=2\n");
        }
        DbPropertyManager.getInstance().setProperty(svc + ".columndecrypt", "KHGC");
        try {
            // The decrypted text's | is escaped as `| like any other field.
            assertEquals("1|1008|0\n110-22`|33|plain|",
                    call(106, "service", svc, "selectquery", "select '" + enc + "' as ACCT, 'plain' as OTHER"));
        } finally {
            DbPropertyManager.getInstance().remove(svc + ".columndecrypt");
        }
    }

    @Test
    void updateInAFetchOnlyThroughTheSqlFilter() throws Exception {
        new java.io.File(RDUtil.getRDSERVER_DIR() + "/sqlFilter").mkdirs();
        // The filter file allows this one update form; the delete used below is not in it.
        try (FileWriter w = new FileWriter(RDUtil.getRDSERVER_DIR() + "/sqlFilter/rd_secure.dat")) {
            w.write("# allowed statements\nupdate da_emp set note\n");
        }
        RdPropertyManager.getInstance().setProperty("server.filtersqlstatement", "1");
        try {
            // An allowed update through the fetch opcode answers in the fetch shape, with an
            // EXECUTEUPDATE column in place of data rows.
            assertEquals("1|1008|0\n0\nEXECUTEUPDATE|\n1|\n1|\n",
                    call(106, "service", svc, "selectquery", "UPDATE da_emp SET note='f' WHERE id = 99"));
            // A statement the filter does not allow is refused by the range fetch as well.
            assertTrue(call(108, "service", svc, "selectquery", "delete from da_emp", "srownum", "1", "erownum", "2")
                    .startsWith("0|This document"));
        } finally {
            // Removed in finally so later fetches run without the filter.
            RdPropertyManager.getInstance().remove("server.filtersqlstatement");
        }
    }

    @Test
    void subFetchRowsNtoM() throws Exception {
        // srownum and erownum count from 1 and include both ends: of ids 5, 4, 3, 2, 1 in
        // descending order, rows 2 to 3 are ids 4 and 3.
        assertEquals("1|1008|0\n2\nid|4|10\nname|12|20\n1|1008|0\n4|choi|3|park|",
                call(108, "service", svc, "selectquery", "select id, name from da_emp order by id desc", "srownum", "2", "erownum", "3", "queryinfo", "1"));
    }

    @Test
    void storedProcedureParamInfoAndCall() throws Exception {
        // Each parameter is answered as name|type|size plus two more fields; for da_upd only p_id
        // is listed.
        assertEquals("1|1008|0\n1\np_id|4|10|1|1\n", call(110, "service", svc, "spname", "da_upd"));
        // vcount 1 and colval 4 pass one argument; the answer describes the result set's columns,
        // not its rows.
        assertEquals("1|1008|0\n2\nid|4|10\nname|12|20\n", call(111, "service", svc, "spname", "da_sel", "vcount", "1", "colval", "4"));
        // a procedure without a result set answers its OUT parameters
        assertEquals("1|1008|0\n1\np_cnt|4|10\n", call(111, "service", svc, "spname", "da_upd", "vcount", "1", "colval", "4"));
        // An unknown procedure gives error 00027.
        assertEquals("0|" + ErrorMessage.get("00027") + "\n", call(110, "service", svc, "spname", "da_nosuch"));
    }

    @Test
    void update() throws Exception {
        // The answer is the updated row count; id 5's note becomes new, which the next fetch
        // confirms.
        assertEquals("1|1008|0\n1\n", call(113, "service", svc, "selectquery", "update da_emp set note=? where id = ?",
                "ppstno", "2", "ppstparam", "1|new|2|5"));
        assertEquals("1|1008|0\nnew|", call(106, "service", svc, "selectquery", "select note from da_emp where id = 5"));
    }

    @Test
    void endOfReport() throws Exception {
        // Opcode 99 with an RDID header answers the status line; without the header the answer
        // body is empty.
        assertEquals("1|1008|0\n", call(99, "&RDID", "-777"));
        assertEquals("", call(99));
    }
}
