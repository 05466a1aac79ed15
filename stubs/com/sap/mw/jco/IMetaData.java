/*
 * Stand-in for SAP Java Connector 2.x (com.sap.mw.jco.IMetaData), which cannot be had here.
 * Only the members RDServer calls.
 */
package com.sap.mw.jco;

public interface IMetaData {
    int getFieldCount();
    String getName();
    String getName(int index);
    int getType(int index);
    int getLength(int index);
    boolean isStructure(int index);
    boolean isTable(int index);
    boolean isImport(int index);
    boolean isExport(int index);
    boolean isOptional(int index);
    IMetaData getMetaData(int index);
    String getTypeAsString(int index);
    String getDescription(int index);
    String getDefault(int index);
}
