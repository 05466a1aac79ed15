/*
 * Stand-in only (not part of SAP JCo): a small in-memory SAP system that the JCo stand-in's clients
 * connect to, registered under an application-server host and system number. It holds tables, read
 * through the standard function RFC_READ_TABLE (FIELDS, OPTIONS as "FIELD = 'value'" conditions joined
 * by AND, ROWSKIPS, ROWCOUNT; DATA rows hold the fields back to back at their lengths), and named
 * functions whose work is a Java handler.
 */
package com.sap.mw.jco;

import java.util.Hashtable;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class SapSystem {
    public interface Handler {
        void execute(JCO.Function function);
    }

    private static final Hashtable systems = new Hashtable();
    final Hashtable tables = new Hashtable(), templates = new Hashtable(), handlers = new Hashtable();

    public static SapSystem start(String ashost, String sysnr) {
        SapSystem s = new SapSystem();
        systems.put(ashost + "/" + sysnr, s);
        return s;
    }

    public static void stop(String ashost, String sysnr) { systems.remove(ashost + "/" + sysnr); }

    static SapSystem find(String ashost, String sysnr) { return (SapSystem) systems.get(ashost + "/" + sysnr); }

    private SapSystem() {
        JCO.MetaData imp = new JCO.MetaData("RFC_READ_TABLE.IMPORT");
        imp.addInfo("QUERY_TABLE", JCO.TYPE_CHAR, 30, JCO.IMPORT_PARAMETER, null);
        imp.addInfo("DELIMITER", JCO.TYPE_CHAR, 1, JCO.IMPORT_PARAMETER | JCO.OPTIONAL_PARAMETER, null);
        imp.addInfo("ROWSKIPS", JCO.TYPE_INT, 4, JCO.IMPORT_PARAMETER | JCO.OPTIONAL_PARAMETER, null);
        imp.addInfo("ROWCOUNT", JCO.TYPE_INT, 4, JCO.IMPORT_PARAMETER | JCO.OPTIONAL_PARAMETER, null);
        JCO.MetaData options = new JCO.MetaData("RFC_DB_OPT");
        options.addInfo("TEXT", JCO.TYPE_CHAR, 72);
        JCO.MetaData fields = new JCO.MetaData("RFC_DB_FLD");
        fields.addInfo("FIELDNAME", JCO.TYPE_CHAR, 30);
        fields.addInfo("OFFSET", JCO.TYPE_NUM, 6);
        fields.addInfo("LENGTH", JCO.TYPE_NUM, 6);
        fields.addInfo("TYPE", JCO.TYPE_CHAR, 1);
        JCO.MetaData data = new JCO.MetaData("TAB512");
        data.addInfo("WA", JCO.TYPE_CHAR, 512);
        JCO.MetaData tab = new JCO.MetaData("RFC_READ_TABLE.TABLES");
        tab.addInfo("OPTIONS", JCO.TYPE_TABLE, 0, 0, options);
        tab.addInfo("FIELDS", JCO.TYPE_TABLE, 0, 0, fields);
        tab.addInfo("DATA", JCO.TYPE_TABLE, 0, 0, data);
        addFunction(new JCO.FunctionTemplate("RFC_READ_TABLE", imp, null, tab), new Handler() {
            public void execute(JCO.Function f) { readTable(f); }
        });
    }

    /** A table of this system; fill it with appendRow()/setValue(). */
    public JCO.Table addTable(String name, JCO.MetaData fields) {
        JCO.Table t = new JCO.Table(fields);
        tables.put(name.toUpperCase(), t);
        return t;
    }

    public void addFunction(IFunctionTemplate template, Handler handler) {
        templates.put(template.getName().toUpperCase(), template);
        handlers.put(template.getName().toUpperCase(), handler);
    }

    void execute(JCO.Function f) {
        Handler h = f == null ? null : (Handler) handlers.get(f.getName().toUpperCase());
        if (h == null) throw new JCO.AbapException("FU_NOT_FOUND", "Function module " + (f == null ? null : f.getName()) + " not found");
        h.execute(f);
    }

    private static final String TYPE_CHARS = "CDPTXdNFIsb";
    private static final Pattern COND = Pattern.compile("\\s*(\\w+)\\s*(=|EQ|<>|NE)\\s*'([^']*)'\\s*", Pattern.CASE_INSENSITIVE);

    void readTable(JCO.Function f) {
        JCO.ParameterList in = f.getImportParameterList(), tp = f.getTableParameterList();
        String name = in.getString("QUERY_TABLE").trim().toUpperCase();
        JCO.Table src = (JCO.Table) tables.get(name);
        if (src == null) throw new JCO.AbapException("TABLE_NOT_AVAILABLE", "Table " + name + " not available");
        IMetaData m = src.getMetaData();
        JCO.Table fields = tp.getTable("FIELDS"), options = tp.getTable("OPTIONS"), data = tp.getTable("DATA");
        if (fields.getNumRows() == 0)
            for (int k = 0; k < m.getFieldCount(); k++) { fields.appendRow(); fields.setValue(m.getName(k), "FIELDNAME"); }
        int[] cols = new int[fields.getNumRows()];
        for (int i = 0, off = 0; i < cols.length; i++) {
            fields.setRow(i);
            cols[i] = ((JCO.MetaData) m).indexOf(fields.getString("FIELDNAME").trim().toUpperCase());
            if (cols[i] < 0) throw new JCO.AbapException("FIELD_NOT_VALID", "Field " + fields.getString("FIELDNAME") + " not valid");
            int t = m.getType(cols[i]);
            fields.setValue(off, "OFFSET");
            fields.setValue(m.getLength(cols[i]), "LENGTH");
            fields.setValue(t < TYPE_CHARS.length() ? TYPE_CHARS.substring(t, t + 1) : "C", "TYPE");
            off += m.getLength(cols[i]);
        }
        StringBuffer where = new StringBuffer();
        for (int i = 0; i < options.getNumRows(); i++) { options.setRow(i); where.append(options.getString("TEXT")).append(' '); }
        String[] conds = where.toString().trim().equals("") ? new String[0] : where.toString().trim().split("(?i)\\s+AND\\s+");
        // DELIMITER is never read, so DATA rows get no separator and OFFSET counts none, unlike
        // the real RFC_READ_TABLE, which puts the delimiter between fields.
        int skip = in.getInt("ROWSKIPS"), count = in.getInt("ROWCOUNT");
        rows:
        for (int r = 0; r < src.getNumRows(); r++) {
            src.setRow(r);
            for (int c = 0; c < conds.length; c++) {
                // Each condition must be one field compared by =, EQ, <> or NE with a quoted
                // literal, and anything else (LIKE, OR, parentheses) is rejected, whereas the real
                // function module accepts a general ABAP WHERE clause.
                Matcher mt = COND.matcher(conds[c]);
                if (!mt.matches()) throw new JCO.AbapException("OPTION_NOT_VALID", "Option not valid: " + conds[c]);
                boolean eq = src.getString(mt.group(1).toUpperCase()).trim().equals(mt.group(3).trim());
                if (eq != (mt.group(2).equals("=") || mt.group(2).equalsIgnoreCase("EQ"))) continue rows;
            }
            if (skip-- > 0) continue;
            StringBuffer wa = new StringBuffer();
            for (int i = 0; i < cols.length; i++) {
                String v = src.getString(cols[i]);
                int len = m.getLength(cols[i]);
                wa.append(v.length() > len ? v.substring(0, len) : v);
                for (int p = v.length(); p < len; p++) wa.append(' ');
            }
            data.appendRow();
            // A work area longer than the 512-character WA field is silently cut by setValue,
            // where the real function module raises DATA_BUFFER_EXCEEDED.
            data.setValue(wa.toString(), "WA");
            if (count > 0 && data.getNumRows() >= count) break;
        }
    }
}
