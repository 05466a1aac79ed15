/*
 * Stand-in for SAP Java Connector 2.x (com.sap.mw.jco.JCO), which cannot be had here.
 * Only the members RDServer calls, plus the client-pool calls RDSAPConManager makes.
 * Clients connect to an in-memory SAP system (SapSystem) registered under the pool's ashost/sysnr;
 * values are converted to the field types on setValue as JCo does.
 */
package com.sap.mw.jco;

import java.math.BigDecimal;
import java.util.Hashtable;
import java.util.Vector;

public class JCO {
    public static final int TYPE_CHAR = 0, TYPE_DATE = 1, TYPE_BCD = 2, TYPE_TIME = 3, TYPE_BYTE = 4,
            TYPE_NUM = 6, TYPE_FLOAT = 7, TYPE_INT = 8, TYPE_INT2 = 9, TYPE_INT1 = 10,
            TYPE_STRUCTURE = 17, TYPE_STRING = 29, TYPE_XSTRING = 30, TYPE_TABLE = 99;
    public static final int IMPORT_PARAMETER = 1, EXPORT_PARAMETER = 2, OPTIONAL_PARAMETER = 4;

    /** Unchecked, as RDSAPAgent calls execute() where no exception is declared. */
    public static class Exception extends RuntimeException {
        private final String key;
        public Exception(String key, String message) { super(message); this.key = key; }
        public String getKey() { return key; }
        public String toString() { return "com.sap.mw.jco.JCO$Exception: (" + key + ") " + getMessage(); }
    }

    public static class AbapException extends Exception {
        public AbapException(String key, String message) { super(key, message); }
    }

    public static class MetaData implements IMetaData {
        private final String name;
        private final Vector fields = new Vector(); // Object[]{name, type, length, flags, sub meta}

        public MetaData(String name) { this.name = name; }
        public void addInfo(String name, int type, int length) { addInfo(name, type, length, 0, null); }
        public void addInfo(String name, int type, int length, int flags, IMetaData sub) {
            fields.add(new Object[]{name, Integer.valueOf(type), Integer.valueOf(length), Integer.valueOf(flags), sub});
        }
        private Object[] f(int i) { return (Object[]) fields.get(i); }
        private int n(int i, int k) { return ((Integer) f(i)[k]).intValue(); }
        int indexOf(String field) {
            for (int i = 0; i < fields.size(); i++)
                if (f(i)[0].equals(field)) return i;
            return -1;
        }
        public String getName() { return name; }
        public int getFieldCount() { return fields.size(); }
        public String getName(int i) { return (String) f(i)[0]; }
        public int getType(int i) { return n(i, 1); }
        public int getLength(int i) { return n(i, 2); }
        public boolean isStructure(int i) { return getType(i) == TYPE_STRUCTURE; }
        public boolean isTable(int i) { return getType(i) == TYPE_TABLE; }
        public boolean isImport(int i) { return (n(i, 3) & IMPORT_PARAMETER) != 0; }
        public boolean isExport(int i) { return (n(i, 3) & EXPORT_PARAMETER) != 0; }
        public boolean isOptional(int i) { return (n(i, 3) & OPTIONAL_PARAMETER) != 0; }
        public IMetaData getMetaData(int i) { return (IMetaData) f(i)[4]; }
        public String getTypeAsString(int i) {
            switch (getType(i)) {
                case TYPE_DATE: return "DATE"; case TYPE_BCD: return "BCD"; case TYPE_TIME: return "TIME";
                case TYPE_BYTE: return "BYTE"; case TYPE_NUM: return "NUM"; case TYPE_FLOAT: return "FLOAT";
                case TYPE_INT: return "INT"; case TYPE_INT2: return "INT2"; case TYPE_INT1: return "INT1";
                case TYPE_STRUCTURE: return "STRUCTURE"; case TYPE_STRING: return "STRING";
                case TYPE_XSTRING: return "XSTRING"; case TYPE_TABLE: return "TABLE"; default: return "CHAR";
            }
        }
        /**
         * Gives the field name again, whereas real JCo returns the field's description text here.
         */
        public String getDescription(int i) { return getName(i); }
        /**
         * Always empty, whatever was defined; in real JCo this returns the parameter's default
         * value.
         */
        public String getDefault(int i) { return ""; }
    }

    /** Fields of one or more rows (a Structure or ParameterList has one row, a Table any number). */
    public static class Record {
        final IMetaData meta;
        final Vector rows = new Vector();
        int row = 0;

        Record(IMetaData meta, boolean table) {
            this.meta = meta;
            if (!table) rows.add(newRow());
        }
        Object[] newRow() {
            Object[] r = new Object[meta.getFieldCount()];
            for (int i = 0; i < r.length; i++) {
                if (meta.isStructure(i)) r[i] = new Structure(meta.getMetaData(i));
                else if (meta.isTable(i)) r[i] = new Table(meta.getMetaData(i));
            }
            return r;
        }
        Object[] cur() {
            if (row < 0 || row >= rows.size())
                throw new Exception("JCO_ERROR_INDEX_OUT_OF_BOUNDS", "Row " + row + " of " + meta.getName() + " does not exist");
            return (Object[]) rows.get(row);
        }
        int index(String field) {
            int i = ((MetaData) meta).indexOf(field);
            if (i < 0) throw new Exception("JCO_ERROR_FIELD_NOT_FOUND", "Field " + field + " not a member of " + meta.getName());
            return i;
        }
        Object get(int i) { return cur()[i]; }

        public void setValue(Object value, String field) { setValue(value, index(field)); }
        public void setValue(int value, String field) { setValue(Integer.valueOf(value), index(field)); }
        public void setValue(double value, String field) { setValue(Double.valueOf(value), index(field)); }
        public void setValue(Object value, int i) {
            if (value == null || value instanceof Record) { cur()[i] = value; return; }
            try {
                switch (meta.getType(i)) {
                    case TYPE_INT: case TYPE_INT1: case TYPE_INT2:
                        cur()[i] = Integer.valueOf(value instanceof Number ? ((Number) value).intValue() : Integer.parseInt(value.toString().trim()));
                        break;
                    case TYPE_FLOAT:
                        cur()[i] = Double.valueOf(value instanceof Number ? ((Number) value).doubleValue() : Double.parseDouble(value.toString().trim()));
                        break;
                    case TYPE_BCD:
                        cur()[i] = new BigDecimal(value.toString().trim());
                        break;
                    case TYPE_BYTE: case TYPE_XSTRING:
                        cur()[i] = value instanceof byte[] ? value : value.toString().getBytes();
                        break;
                    default:
                        String s = value instanceof byte[] ? new String((byte[]) value) : value.toString();
                        int len = meta.getLength(i);
                        cur()[i] = (meta.getType(i) == TYPE_STRING || len <= 0 || s.length() <= len) ? s : s.substring(0, len);
                }
            } catch (NumberFormatException e) {
                throw new Exception("JCO_ERROR_CONVERSION", "Cannot convert '" + value + "' to the type of field " + meta.getName(i));
            }
        }
        public String getString(int i) {
            Object v = get(i);
            if (v == null) return "";
            if (v instanceof byte[]) {
                StringBuffer b = new StringBuffer();
                byte[] a = (byte[]) v;
                for (int k = 0; k < a.length; k++) b.append(Integer.toHexString((a[k] & 0xff) | 0x100).substring(1).toUpperCase());
                return b.toString();
            }
            String s = v.toString();
            if (meta.getType(i) == TYPE_CHAR) {
                int e = s.length();
                while (e > 0 && s.charAt(e - 1) == ' ') e--;
                s = s.substring(0, e);
            }
            return s;
        }
        public String getString(String field) { return getString(index(field)); }
        public byte[] getByteArray(int i) {
            Object v = get(i);
            return v == null ? null : v instanceof byte[] ? (byte[]) v : v.toString().getBytes();
        }
        public char getChar(String field) {
            Object v = get(index(field));
            String s = v == null ? "" : v.toString();
            return s.length() > 0 ? s.charAt(0) : ' ';
        }
        public int getInt(String field) {
            Object v = get(index(field));
            if (v instanceof Number) return ((Number) v).intValue();
            String s = v == null ? "" : v.toString().trim();
            return s.equals("") ? 0 : Integer.parseInt(s);
        }
        public Structure getStructure(int i) { return (Structure) get(i); }
        public Structure getStructure(String field) { return getStructure(index(field)); }
        public boolean isStructure(int i) { return meta.isStructure(i); }
        public int getFieldCount() { return meta.getFieldCount(); }
        public int getNumFields() { return meta.getFieldCount(); }
        public IMetaData getMetaData() { return meta; }
        public FieldIterator fields() { return new FieldIterator(this); }
    }

    public static class Structure extends Record {
        public Structure(IMetaData meta) { super(meta, false); }
    }

    public static class Table extends Record {
        public Table(IMetaData meta) { super(meta, true); }
        public void appendRow() { rows.add(newRow()); row = rows.size() - 1; }
        public int getNumRows() { return rows.size(); }
        public void setRow(int row) { this.row = row; }
    }

    public static class ParameterList extends Record {
        public ParameterList(IMetaData meta) { super(meta, false); }
        public Table getTable(String field) { return (Table) get(index(field)); }
    }

    public static class Field {
        private final Record record;
        private final int index;
        Field(Record record, int index) { this.record = record; this.index = index; }
        public String getName() { return record.meta.getName(index); }
        public int getType() { return record.meta.getType(index); }
        public int getLength() { return record.meta.getLength(index); }
        public String getString() { return record.getString(index); }
    }

    public static class FieldIterator {
        private final Record record;
        private int next = 0;
        FieldIterator(Record record) { this.record = record; }
        public boolean hasMoreFields() { return next < record.getFieldCount(); }
        public Field nextField() { return new Field(record, next++); }
    }

    public static class Function {
        private final String name;
        private ParameterList imports, exports, tables;
        Function(String name, ParameterList imports, ParameterList exports, ParameterList tables) {
            this.name = name; this.imports = imports; this.exports = exports; this.tables = tables;
        }
        public String getName() { return name; }
        public ParameterList getImportParameterList() { return imports; }
        public ParameterList getExportParameterList() { return exports; }
        public ParameterList getTableParameterList() { return tables; }
        public void setTableParameterList(ParameterList tables) { this.tables = tables; }
    }

    public static class FunctionTemplate implements IFunctionTemplate {
        private final String name;
        private final IMetaData imports, exports, tables;
        public FunctionTemplate(String name, IMetaData imports, IMetaData exports, IMetaData tables) {
            this.name = name; this.imports = imports; this.exports = exports; this.tables = tables;
        }
        public String getName() { return name; }
        public Function getFunction() {
            return new Function(name, imports == null ? null : new ParameterList(imports),
                    exports == null ? null : new ParameterList(exports), tables == null ? null : new ParameterList(tables));
        }
        public IMetaData getImportParameterList() { return imports; }
        public IMetaData getExportParameterList() { return exports; }
        public IMetaData getTableParameterList() { return tables; }
    }

    public static class Client {
        final SapSystem system;
        final String pool;
        Client(SapSystem system, String pool) { this.system = system; this.pool = pool; }
        public void execute(Function function) { system.execute(function); }
    }

    public static class Repository {
        private final Client client;
        /**
         * The repository name is dropped, and templates and table definitions are read straight
         * from the client's in-memory SapSystem maps, whereas real JCo fetches them from the SAP
         * system's dictionary over RFC.
         */
        public Repository(String name, Client client) { this.client = client; }
        public IFunctionTemplate getFunctionTemplate(String name) { return name == null ? null : (IFunctionTemplate) client.system.templates.get(name.toUpperCase()); }
        public IMetaData getTableDefinition(String name) {
            Table t = name == null ? null : (Table) client.system.tables.get(name.toUpperCase());
            return t == null ? null : t.getMetaData();
        }
        public IMetaData getFunctionInterface(String name) {
            IFunctionTemplate t = getFunctionTemplate(name);
            if (t == null) return null;
            MetaData m = new MetaData(name);
            IMetaData[] parts = {t.getImportParameterList(), t.getExportParameterList(), t.getTableParameterList()};
            int[] flags = {IMPORT_PARAMETER, EXPORT_PARAMETER, 0};
            for (int p = 0; p < parts.length; p++)
                for (int i = 0; parts[p] != null && i < parts[p].getFieldCount(); i++)
                    m.addInfo(parts[p].getName(i), parts[p].getType(i), parts[p].getLength(i), flags[p], parts[p].getMetaData(i));
            return m;
        }
    }

    // ---- client pools: name -> {max, client, user, passwd, lang, ashost, sysnr, in use}
    private static final Hashtable pools = new Hashtable();

    public static synchronized void addClientPool(String name, int max, String client, String user, String passwd,
                                                  String lang, String ashost, String sysnr) {
        if (pools.containsKey(name))
            throw new Exception("JCO_ERROR_RESOURCE", "Pool " + name + " already exists");
        // Client, user, password and language are stored but never checked when getClient
        // connects, so any logon data succeeds, whereas real JCo logs on and fails on bad
        // credentials.
        pools.put(name, new Object[]{Integer.valueOf(max), client, user, passwd, lang, ashost, sysnr, new int[1]});
    }

    public static synchronized Client getClient(String name) {
        Object[] p = (Object[]) pools.get(name);
        if (p == null) throw new Exception("JCO_ERROR_RESOURCE", "Pool " + name + " does not exist");
        int[] used = (int[]) p[7];
        // A full pool fails at once here, while a real JCo pool waits up to its maximum wait time
        // for a released connection before throwing.
        if (used[0] >= ((Integer) p[0]).intValue())
            throw new Exception("JCO_ERROR_RESOURCE", "Pool " + name + " is exhausted");
        SapSystem s = SapSystem.find((String) p[5], (String) p[6]);
        if (s == null)
            throw new Exception("JCO_ERROR_COMMUNICATION", "Connect to SAP gateway failed (ashost=" + p[5] + " sysnr=" + p[6] + ")");
        used[0]++;
        return new Client(s, name);
    }

    public static synchronized void releaseClient(Client client) {
        Object[] p = client == null ? null : (Object[]) pools.get(client.pool);
        // Only lowers the pool's in-use count; getClient always builds a new Client, so nothing is
        // kept for reuse, unlike a real JCo pool, which hands pooled connections out again.
        if (p != null && ((int[]) p[7])[0] > 0) ((int[]) p[7])[0]--;
    }

    public static synchronized void removeClientPool(String name) {
        pools.remove(name);
    }
}
