/*
 * Stand-in for SAP Java Connector 2.x (com.sap.mw.jco.IFunctionTemplate), which cannot be had here.
 * Only the members RDServer calls.
 */
package com.sap.mw.jco;

public interface IFunctionTemplate {
    String getName();
    JCO.Function getFunction();
    IMetaData getImportParameterList();
    IMetaData getExportParameterList();
    IMetaData getTableParameterList();
}
