/*
 * Copies a report definition file entry by entry into a new file, replacing each dataset's column
 * list with descriptions built from prepared query column info and pointing the main dataset at a
 * text data file. Entries have the form "(XX:len){data}": getHeader reads the "(XX:len)" part,
 * getToken reads the braced data, and _skip moves past unwanted data. All three read from the one
 * stream opened by _open, so the order of calls fixes the position in the file. isUnicodeVersion
 * decides whether field query text is decrypted with byteDecryption or byteDecryptionToUnicode,
 * and whether output text is written as UTF-16LE with byte-length prefixes.
 */
package m2soft.rdsystem.server.core.rddbagent.rdfile;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.StringTokenizer;
import java.util.Vector;

import m2soft.rdsystem.server.core.install.Message;
import m2soft.rdsystem.server.core.rddbagent.jdbc.ColInfo;
import m2soft.rdsystem.server.core.rddbagent.jdbc.RDJDBCHelper;
import m2soft.rdsystem.server.core.rddbagent.jdbc.RdmrdDBAgent;
import m2soft.rdsystem.server.core.rddbagent.util.RDUtil;
import m2soft.rdsystem.server.log.l.RdLog;
import m2soft.rdsystem.server.logger.RdLogManager;

public class RdmrdFileToSave {
	/**
	 * R_ codes are the two-letter types returned by getHeader and compared in _SaveToMrd; S_
	 * strings are written to the output verbatim as bytes.
	 */
	public final String R_RWSERVICE				   ="RS";			
	public final String R_ENCRYPTIONFLAG		       ="EG";			
	public final String R_SUBPAGEQUERY			       ="SQ";			
	public final String R_DATASET				 ="DA";			
	public final String R_SELECT			         ="SL";
	public final String R_NUM_FIELDQUERY		       ="QA";			
	public final String R_FIELDQUERYNAME		       ="QB";			
	public final String R_FIELDQUERY			       ="QC";			
	public final String R_NUM_TOPN			       ="TN";
	public final String R_FIELDDSINDEX                 	="QS";			
	public final String R_FILESTRT				       ="FZ";			
	/**
	 * A fragment that ends in ':' without ')' is only the start of a header; the caller appends a
	 * byte length and ")" before the braced data.
	 */
	public final String S_JANGBOO				 ="(RD:)";		
	public final String S_JANGBOO_U			 ="(RU:)";		
	/**
	 * Whatever value the input's RS entry holds, the output always carries this fixed value in
	 * braces.
	 */
	public final String S_RWSERVICE			 ="(RS:){4}";	
	public final String S_ENCRYPTIONFLAG		       ="(EG:){0}";	
														
	public final String S_RWFLAGFILE			 ="(FF:){1}";	
	public final String S_RWFILENAME			 ="(FN:";		
	public final String S_FILESTRT			       ="(FZ:)";		
	public final String S_FILEFIELD			 ="(FD:)";		
	public final String S_FILEFIELD_U			 ="(FD:";		
	public final String S_TEXTFILEUSE			 ="(FU:){1}";	
	public final String S_FIELDSPRT  			 ="(TS:3){^@^}";	
	public final String S_DATASET 		      ="(DA:)";		
	public final String S_SELECT 		            ="(SL:";
	public final String S_NUM_TOPN    			  ="(TN:)";
	public final String S_SUBPAGEQUERY			 ="(SQ:)";
	public final String S_SCHEDULERFILE		 ="(SH:){1}";	

	/**
	 * Written in place of the input's QA entry, so the output always declares zero field queries.
	 */
	public final String S_NUM_FIELDQUERY		       ="(QA:){0}";	
			
	public final String R_INQUERY					="IQ"; //query정보
	public final String R_INQUERY_QUERY				="IR";
	public final String R_CINQUERY_QUERY				="ZR";
	public final String R_INQUERY_COLNAMESHOW		="IS";
	public final String R_INQUERY_COLNAMEINQUERY	="IT";
	public final String R_INQUERY_TOOPTIP			="IU";
	public final String R_INQUERY_ITEM              ="IW";
	public final String R_INQUERY_VARNAME          ="IX";
	public final String R_INQUERY_ADDITEMTYPE      ="IY";
	public final String R_INQUERY_COMBOWIDTH       ="IZ";
	public final String R_INQUERY_USERINPUT  		    ="ZQ";
	
	public final String R_CDATASET				  ="CQ";			
			
	public final String S_INQUERY				  ="(IQ:)";	
	public final String S_INQUERY_QUERY           ="(IR:";	//(IR:길이){Query} 형식
	public final String S_CINQUERY_QUERY           ="(ZR:";
	public final String S_INQUERY_COLNAMESHOW     ="(IS:";	
	public final String S_INQUERY_COLNAMEINQUERY  ="(IT:";	
	public final String S_INQUERY_TOOPTIP         ="(IU:";	
	public final String S_INQUERY_ITEM              ="(IW:)";	
	public final String S_INQUERY_VARNAME          ="(IX:)";	
	public final String S_INQUERY_ADDITEMTYPE       ="(IY:)";	
	public final String S_INQUERY_COMBOWIDTH         ="(IZ:)";	
	public final String S_INQUERY_USERINPUT       ="(ZQ:)";	
	
	public final String  S_CDATASET				  ="(CQ:)";			
	
	/**
	 * Unlike the codes above, these are static, so they can be read without an instance.
	 */
	public static final String R_SAP_QUERY =  "GV";
	public static final String R_SAP_QUERY_CONTYPE = "GL"; // 커넥션타입
	public static final String R_SAP_TABLE =  "GH";
	public static final String R_SAP_TABLE_NAME =  "GI";
	public static final String R_SAP_TABLE_COLUMNS =  "GJ";
	public static final String R_SAP_TABLE_WHERE =  "GK";
	public static final String R_SAP_TABLE_ROWSKIP =  "GU";
	public static final String R_SAP_TABLE_ROWCOUNT =  "aa";
	public static final String R_SAP_RFC =  "ab"; 
	public static final String R_SAP_RFC_NAME =  "ac";
	public static final String R_SAP_RFC_IMPORT_NUM =  "ad";
	public static final String R_SAP_RFC_IMPORT =  "ae";
	public static final String R_SAP_RFC_EXPORT_NUM="af";
	public static final String R_SAP_RFC_EXPORT =  "ag";
	public static final String R_SAP_RFC_TABLE_NUM =  "ah";
	public static final String R_SAP_RFC_TABLE =  "ai";
	public static final String R_SAP_RFC_PARAM =  "aj";	
	public static final String R_SAP_RFC_IMPORT_VALUE =  "ak";
	public static final String R_SAP_RFC_COLUMN =  "al";
	public static final String R_SAP_RFC_TABLE_COLUMN_NUM =  "am";
	public static final String R_SAP_RFC_COLUMN_DECIMALS =  "an";
	public static final String R_SAP_RFC_TABLE_ENTRY =  "ao";
	public static final String R_SAP_RFC_TABLE_USE =  "ap";
	public static final String R_SAP_RFC_COLUMN_EXID =  "aq";
	public static final String R_SAP_RFC_PARAM_PARAMETER =  "ar";
	public static final String R_SAP_RFC_PARAM_TABLENAME =  "as";
	public static final String R_SAP_RFC_PARAM_FIELDNAME =  "at";
	public static final String R_SAP_RFC_PARAM_PARAMTEXT =  "au";
	public static final String R_SAP_RFC_PARAM_POSITION =  "av";
	public static final String R_SAP_RFC_PARAM_OFFSET =  "aw";
	public static final String R_SAP_RFC_PARAM_LENGTH =  "ax";
	public static final String R_SAP_RFC_PARAM_DEFAULT =  "ay";
	public static final String R_SAP_RFC_PARAM_PARAMCLASS =  "az";
	public static final String R_SAP_RFC_PARAM_EXID =   "ba";
	public static final String R_SAP_RFC_PARAM_OPTIONAL =   "bb";
	public static final String R_SAP_RFC_COLUMN_TABLENAME =  "bc";
	public static final String R_SAP_RFC_COLUMN_FIELDNAME =  "bd";
	public static final String R_SAP_RFC_COLUMN_POSITION =   "be";
	public static final String R_SAP_RFC_COLUMN_OFFSET =  "bf";
	public static final String R_SAP_RFC_COLUMN_LENGTH =  "bg";	

	/**
	 * Path of the input file; set once by the constructor and opened by _open.
	 */
	private String mrdName						    = "";			
	/**
	 * The single input stream that getHeader, _skip and getToken all advance; it is null until
	 * _open succeeds.
	 */
	private FileInputStream is						= null;			
	/**
	 * Lets _close skip closing when _open never succeeded, so the stream is never closed while
	 * still null.
	 */
	private boolean isOpened						    = false;		
	private Select_Object_Save mainQuery					    = null;			
	/**
	 * Sized from the SQ entry's count and filled in order, one element per DA entry seen after SQ.
	 */
	private Select_Object_Save[] subQuery					    = null;			
	/**
	 * Sized from the QA entry's count; each QB entry fills the next slot and the following QC
	 * entry adds its query text to that slot.
	 */
	private FieldQuery[] fieldQuery					    = null;			
	private int fieldQueryNum;			
	private int subPageNum;
	/**
	 * Both indexes start at -1 (see constructor) because they are incremented before use, so the
	 * first entry lands at index 0.
	 */
	private int fieldQueryInx;				
	private int subQueryInx;
	/**
	 * Once any SQ entry has been read, every later DA entry is treated as a sub query rather than
	 * the main one.
	 */
	private boolean usesubQuery						= false; //subquery를 사용하고 있는가???
	private String dbName                        = null;

	public final String FALSE			    ="0";			
	public final String TRUE			            ="1";			
	
/////////////////////////////////////////////////////////////////////////////////////////
	public String getdbName()
	{        
	    return dbName;
	}
	public boolean _open() //FileInputStream을 초기화하고 열어주는 함수.
	{
		// A missing file returns false and leaves isOpened false; the caller then writes only the
		// fixed header and closing brace.
		try{
			is = new FileInputStream(mrdName);  
			isOpened = true; 
			return isOpened;
		}catch(FileNotFoundException e){
			return false; 
		}
	}
	public void _close(){
		try{
			// Any IOException from closing is ignored, so _close never throws.
			if(isOpened)
				is.close();
		}catch(IOException e){
		}
	}
	/**
	 * Must be set through setUnicode before _SaveToMrd runs, since it selects the decryption
	 * routine, how decrypted bytes become a String, and the output encoding.
	 */
	boolean isUnicodeVersion = false;
	
	/**
	 * Builds "name,rdType,length,type" from one column, e.g. name AMT, type string N, length 10,
	 * type 3 gives "AMT,N,10,3"; a null column gives "". _SaveToMrd takes the first comma token as
	 * the name it matches against field query names.
	 */
	public String SelectColumninfoToString(ColInfo col)
	{
	    if(col == null) return "";
	    
	    StringBuffer ret = new StringBuffer();
	    if(isUnicodeVersion){
			ret.append(col.colName+',');
	    }else{
	            ret.append(col.colName+',');
	    }
	    ret.append(col.rdTypeToString+',');
	    // The empty string turns the expression into string concatenation, so the comma is
	    // appended as text rather than added to a numeric length.
	    ret.append(col.length+""+',');
	    ret.append(col.type);
	    return ret.toString();
	}
	
/////////////////////////////////////////////////////////////////////////////////////////
	public RdmrdFileToSave(String srcmrdFile) 
	{ 
		// Only stores the path; no file is opened until _SaveToMrd calls _open.
		mrdName = srcmrdFile;
		fieldQueryNum=0; 
		subPageNum=0;
		fieldQueryInx=-1; 
		subQueryInx=-1; 
	}
///////////////////////////////////////////////////////////////////////////////////////////////

  public void setUnicode(boolean unicode) { 
	  // Call before _SaveToMrd; changing it midway would mix the two output encodings in one file.
	  isUnicodeVersion = unicode; 
	  }
	/**
	 * Static, so enabling it prints column and field query progress to standard output for every
	 * instance.
	 */
	public static boolean debug = false;
	

	/**
	 * Writes the output header, then reads input entries until getHeader returns "0" and, for each
	 * one, rewrites, drops, delegates or copies it; finally it closes the outer brace. Returns
	 * true only when the input opened and no exception escaped the loop; maincolinfo supplies the
	 * main dataset's columns, subcolinfo one element per sub query in order, and mrdFile the field
	 * queries and database name used for '#' columns.
	 */
	public boolean _SaveToMrd(String sFIlename
	            ,String dataFile
	            ,PreparedQuery maincolinfo
	            ,PreparedQuery[] subcolinfo
		    , RdmrdFile mrdFile
	            ) throws Exception 
	{
	      // sFIlename -> Query정보를 저장할 파일 이름.
	    
		boolean ret	= false;				
		// Created before the input is opened, so even when the input is missing the output still
		// receives the header, "{", the scheduler entry and "}".
		FileOutputStream out = new FileOutputStream(sFIlename);
		// Reusable header buffer; getHeader gives up on headers longer than about 14 bytes, so 255
		// bytes is ample, and dlen[0] receives the declared data length.
		FileData fStruct = new FileData(255);	
		FileData headerData;
		int len = 0;
		String type;
		
			// The output starts with one of two fixed marker entries, chosen by isUnicodeVersion.
			if(isUnicodeVersion) out.write(S_JANGBOO_U.getBytes());
			else				 out.write(S_JANGBOO.getBytes());
			out.write('{');					//전체보고서의 정보 영역(스케줄분산)		
			out.write(S_SCHEDULERFILE.getBytes());

			try{
				if (ret=_open()) // is에 읽으려는 mrd파일을 열어놓음.
				{
					// The first header is read but never copied; inside the loop _skip then
					// consumes up to the next '(' so each getHeader call starts at an entry's type
					// letters.
					type = getHeader(fStruct.d,fStruct.dlen); // file의 header를 받아서 타입과 데이터 길이를 분류함.
					while(!type.equals("0")) // 파일끝에 도달하지 않았다는 뜻.
					{
						// Whether _skip stopped at '(', '}' or end of file is not checked; end of
						// file shows up as "0" from the following getHeader.
						_skip(); // mrd file에서 data를 skip하기위해 사용하는 함수. 
						type = getHeader(fStruct.d,fStruct.dlen);
						if(type.equals("0")) break;	// 더 읽을 헤더가 없으면 끝.
						// With no declared length, getToken scans for the matching closing brace,
						// so a fixed 256-byte buffer is used; otherwise the buffer is exactly the
						// declared length.
						if(fStruct.dlen[0] == 0) {
							headerData = new FileData(256);
						}
						else {
							headerData = new FileData(fStruct.dlen[0]);
						}
						// getToken uses this value to choose between reading exactly dlen[0] bytes
						// and scanning for the matching brace.
						headerData.dlen[0] = fStruct.dlen[0];
						 
						
						if(type.equals(R_RWSERVICE))
						{
							// The value is only checked as an integer; a non-numeric value throws,
							// which ends the whole run through the outer catch with false.
							len = getToken(headerData.d,headerData.dlen); 
							Integer.parseInt(new String(headerData.d).substring(0,len));

							out.write(S_RWSERVICE.getBytes());  
						}	
						else if(type.equals(R_FIELDDSINDEX)) 
						{
							// The QS data is read and discarded, so this entry never appears in
							// the output.
							len = getToken(headerData.d,headerData.dlen);
						}
						else if(type.equals(R_SUBPAGEQUERY))
						{
							// From here on, DA entries go to the sub query branch; a count of 0
							// leaves subQuery null, and the count is written back as "(SQ:){n}".
							usesubQuery = true;
							len = getToken(headerData.d,headerData.dlen);
							subPageNum = Integer.parseInt(new String(headerData.d).substring(0,len));
							if(subPageNum > 0) subQuery = new Select_Object_Save[subPageNum];
							out.write(S_SUBPAGEQUERY.getBytes());
							out.write('{');
							out.write(Integer.toString(subPageNum).getBytes());
							out.write('}');

						}
						else if(type.equals(R_FIELDQUERY))
						{
							// getToken returns the raw length, but the value kept is the one from
							// decryption: the offset of the terminating zero, or dlen[0] if none.
							// With no declared length, dlen[0] is 0, nothing is decrypted and the
							// length is 0.
							len = getToken(headerData.d,headerData.dlen);
							if(isUnicodeVersion)
								len = byteDecryptionToUnicode(headerData.d ,headerData.dlen[0]);
							else
								len = byteDecryption(headerData.d ,headerData.dlen[0]);
							
							// Attaches the query to the slot created by the latest QB entry, so a
							// QB must come before its QC; if the computed length exceeds the
							// string, the whole buffer is used.
							if(fieldQuery[fieldQueryInx] != null)
								try{
								
								if(isUnicodeVersion){
									fieldQuery[fieldQueryInx].pQuery = getEncodeString(headerData.d,len); 
								}else{
									fieldQuery[fieldQueryInx].pQuery = new String(headerData.d).substring(0,len);
								}
							}catch(StringIndexOutOfBoundsException ioobe){
								fieldQuery[fieldQueryInx].pQuery = new String(headerData.d);
							}
								
						}
						else if(type.equals(R_FIELDQUERYNAME))
						{
							// Requires a QA entry earlier in the file, since it writes into the
							// array that QA allocated.
							len = getToken(headerData.d,headerData.dlen);
							
							if(isUnicodeVersion)
								len = byteDecryptionToUnicode(headerData.d ,headerData.dlen[0]);
							else
								len = byteDecryption(headerData.d ,headerData.dlen[0]);
							
							// The index moves forward before the lookup, so the first name goes
							// into slot 0 and an already-filled slot is left unchanged.
							fieldQueryInx++;
							if(fieldQuery[fieldQueryInx] == null) {
								fieldQuery[fieldQueryInx] = new FieldQuery();
								
								try{
									if(isUnicodeVersion){									
										fieldQuery[fieldQueryInx].pName = getEncodeString(headerData.d,len); 
									}else{
										fieldQuery[fieldQueryInx].pName = new String(headerData.d).substring(0,len);
									}
								}catch(StringIndexOutOfBoundsException ioobe){
									fieldQuery[fieldQueryInx].pName = new String(headerData.d);
								}
							}//if		
						}
						else if(type.equals(R_NUM_FIELDQUERY))
						{
							// The count only sizes the array; a count of 0 leaves fieldQuery null.
							len = getToken(headerData.d,headerData.dlen);
							fieldQueryNum = Integer.parseInt(new String(headerData.d).substring(0,len));
							if(fieldQueryNum > 0) fieldQuery = new FieldQuery[fieldQueryNum];
							
							// 필드쿼리 개수는 항상 0으로 기록한다.
							out.write(S_NUM_FIELDQUERY.getBytes());
						}
						else if(type.equals(R_DATASET))
						{
							// The main branch also writes the data file name, the column count,
							// the column entries and the text file separator; the sub query branch
							// writes only the count and the columns.
							if(!usesubQuery){ // main Query
								mainQuery =  new Select_Object_Save();
								// Receives this object and the same output stream, so its dataset
								// entries land in the output just before the FN entry written
								// below.
								mainQuery._kDatasetSaveYou(this,out,maincolinfo,
										0);
								// this -> 자기자신(RdmrdFileToSave의 객체)
								
								//////////////////////////////////////////////////////

								out.write(S_RWFILENAME.getBytes());
								// The length is the name's byte length in the output encoding:
								// "a.txt" gives "(FN:5){a.txt}" in single-byte mode, while
								// UTF-16LE gives 10.
								String fnamelen;

								if(isUnicodeVersion) 
									fnamelen = Integer.toString(dataFile.getBytes("UnicodeLittleUnmarked").length);
								else
									fnamelen = Integer.toString(dataFile.getBytes().length);
								
								out.write(fnamelen.getBytes());
								out.write(')'); 
								out.write('{');
								if(isUnicodeVersion)  
									out.write(dataFile.getBytes("UnicodeLittleUnmarked"));
								else
									out.write(dataFile.getBytes());
								out.write('}');
								
								out.write(S_FILESTRT.getBytes()); 
								// ( FZ : )
								out.write('{');
								
								// Column count: the statement columns plus, for each field query
								// whose name contains '#', the number of comma-separated tokens in
								// its query minus one. For example, 3 columns and one "F#" query
								// of "a,b,c" give 3 + 3 - 1 = 5.
								if(maincolinfo.statementColInfo != null) {
								    int num = maincolinfo.statementColInfo.size();
								    // This local array hides the field and comes from mrdFile, not
								    // from the field queries parsed from this object's input.
								    FieldQuery[] fieldQuery = mrdFile.getFieldQuery();
								if(fieldQuery != null)
									{
								    for(int i = 0 ; i < fieldQuery.length; i++)
									{
								    if(fieldQuery[i].pName.indexOf("#") != -1)
									    {
								    	    StringTokenizer t =  new StringTokenizer(new String(fieldQuery[i].pQuery) , ",");
								        int c = t.countTokens();
								        num = num + c -1;
									    }
								
									}
							    	}
								
								    out.write(Integer.toString(num).getBytes());

								}
								else {
								
								out.write('0');
								
								}
								// 칼럼 개수를 적는다.									
								out.write('}');

								
								////////////////////////////////////////////////////////////////
								if(maincolinfo.statementColInfo != null){
									// A column whose description contains '#' is expanded through
									// the matching field query; any other column becomes one FD
									// entry.
									for(int jj=0; jj < maincolinfo.statementColInfo.size(); jj++){

									if(maincolinfo.statementColInfo != null){
								if(isUnicodeVersion) {
									
								if(SelectColumninfoToString((ColInfo) maincolinfo.statementColInfo.get(jj)).indexOf("#") != -1)
								{
								    FieldQuery[] fieldQuery = mrdFile.getFieldQuery();
	
								    
								    // Replaces this object's own count with mrdFile's, so the loop
								    // below bounds the index by mrdFile's array.
								    fieldQueryNum = mrdFile.getfieldQueryNum();
								    
								    if(debug)
								    System.out.println("The fieldQueryNum is "+ fieldQueryNum);
								
								    String serviceName = mrdFile.getdbName();
	    
							if(fieldQueryNum > 0)
								   {
						    for(int i = 0 ; i < fieldQueryNum; i++)
						    	    {
								        StringTokenizer t = null;
										if(debug)
											System.out.println("The i is "+ i +fieldQuery[i].pName);
	
							      // Only the first comma token, the column name, is compared, and
							      // it must match the field query name exactly, including the '#'.
							      t = new StringTokenizer(new String(SelectColumninfoToString((ColInfo) maincolinfo.statementColInfo.get(jj))),
								      ","); 
								     
								     
								      String compare = null ;
								 	
								      if(t.hasMoreTokens())
								        compare= t.nextToken();
								
								        if(compare.equals(fieldQuery[i].pName))
								        {
								    
								            String fieldName = fieldQuery[i].pName;
								    
								            RDJDBCHelper jdbcHelper = null;
								            RdmrdDBAgent agent = null;
								
								            // Runs the field query on the database named by
								            // mrdFile through a prepared statement helper, then
								            // uses the result set's column metadata.
								            try{
								   		        agent = new RdmrdDBAgent(serviceName);
								 		        jdbcHelper = agent.createHelper(RdmrdDBAgent.HELPER_PREPARED_STATEMENT);
								    
								 		        jdbcHelper.select(fieldQuery[i].pQuery);
								        	    jdbcHelper.execute();
								        	
								        	    Vector maincolinf = jdbcHelper.getSelectColumninfo();
								       	        if(maincolinf != null) 
									            {
									                int maincolCount = maincolinf.size();
									    
									                String fieldInfo = null;
									    
									                StringBuffer plusString = new StringBuffer();
									    
									                
												// For every returned row, writes one entry per
												// result column, replacing "#" in the name with the
												// 1-based column number. A name "AMT#" with 2 result
												// columns gives "AMT1,..." and "AMT2,...", and the
												// same pair is written again for each further row.
												while(jdbcHelper.next())
									                {
									                  
									                   for(int w= 1; w <= maincolCount; w++)
									                       {
										                  	   
								  							String temp = new StringBuffer().append("").append(w).toString();
												            fieldInfo = RDUtil.replace(fieldName, "#", temp);
												    
												           plusString.setLength(0);
												           plusString.append(fieldInfo);
														   plusString.append(",");
													       plusString.append(((ColInfo)maincolinf.get(w-1)).rdTypeToString);
														   plusString.append(",");
													       plusString.append(((ColInfo)maincolinf.get(w-1)).length);
														   plusString.append(",");
													       plusString.append(((ColInfo)maincolinf.get(w-1)).type);
														   
														   fieldInfo= plusString.toString(); 
													       if(debug)
													    	   System.out.println("The fieldInfo is "+ fieldInfo);
													    
													   // In Unicode mode each entry is "(FD:n){bytes}",
													   // where n is the UTF-16LE byte length, so a reader
													   // can take n bytes without scanning for a brace.
													   byte[]  colinfoToUnicodeBytes = fieldInfo.toString().getBytes("UnicodeLittleUnmarked");
														   
													   out.write(S_FILEFIELD_U.getBytes());
													   out.write(String.valueOf(colinfoToUnicodeBytes.length).getBytes());
													   out.write(')');  
													   
													   out.write('{');
													   out.write((colinfoToUnicodeBytes));
													   out.write('}');	
													    
												       }//for(w)
									    
										        } // while jdbcHelper
													   
									    
									} // if(maincolinf != null) 
								
								
								            } // try
								            catch(Exception e)
								            {
								    	        // A database error is printed and not rethrown; the
								    	        // column then adds no entries and writing carries on
								    	        // with the next field query.
								    	        e.printStackTrace(); 
								            } 
											finally
											{
												try
												{
													jdbcHelper.close();
													agent.disconnect();
												}
												catch(Exception dbe)
												{
													dbe.printStackTrace();
												} // 접속끊기
											}
											
								        }//if compare.equals(fieldQuery[i].pName))    
								     
							    }//for(i) fieldQueryNum만큼						   
								   
							  } //if(fieldQueryNum > 0)   

	
							}
								else    // #이 없는 일반 컬럼
								{
									    // A plain column in Unicode mode: a single length-prefixed
									    // FD entry holding its description.
									    byte[]  colinfoToUnicodeBytes = SelectColumninfoToString((ColInfo) maincolinfo.statementColInfo.get(jj)).getBytes("UnicodeLittleUnmarked");
									    out.write(S_FILEFIELD_U.getBytes());
									    out.write(String.valueOf(colinfoToUnicodeBytes.length).getBytes());
									    out.write(')');  
									    out.write('{');
									    out.write((colinfoToUnicodeBytes));
									    out.write('}');	 
								}
								} //if(isUnicodeVersion)
									
								else {
									
								// Mirrors the Unicode branch above, but entries are "(FD:){text}"
								// in the default encoding with no length, so a reader finds the
								// end by brace matching.
								if(debug)
									System.out.println("The value is "+ SelectColumninfoToString((ColInfo) maincolinfo.statementColInfo.get(jj)));
								if(SelectColumninfoToString((ColInfo) maincolinfo.statementColInfo.get(jj)).indexOf("#") != -1)
								{
									
								    FieldQuery[] fieldQuery = mrdFile.getFieldQuery();
	
								    
								    fieldQueryNum = mrdFile.getfieldQueryNum();
								    
								    if(debug)
								        System.out.println("The fieldQueryNum is "+ fieldQueryNum);
								
								        String serviceName = mrdFile.getdbName();
	    
							if(fieldQueryNum > 0)
								   {
						    for(int i = 0 ; i < fieldQueryNum; i++)
						    	    {
								        StringTokenizer t = null;
								        if(debug)
											System.out.println("The i is "+ i +fieldQuery[i].pName);
									    t = new StringTokenizer(new String(SelectColumninfoToString((ColInfo) maincolinfo.statementColInfo.get(jj))),
								      ","); 
								     
								     
								      String compare = null ;
								 	
								      if(t.hasMoreTokens())
								        compare= t.nextToken();
								
								        if(compare.equals(fieldQuery[i].pName))
								        {
								    
								            String fieldName = fieldQuery[i].pName;
								    
								            RDJDBCHelper jdbcHelper = null;
								            RdmrdDBAgent agent = null;
								
								            try{
								   		        agent = new RdmrdDBAgent(serviceName);
								 		        jdbcHelper = agent.createHelper(RdmrdDBAgent.HELPER_PREPARED_STATEMENT);
								    
								 		        jdbcHelper.select(fieldQuery[i].pQuery);
								        	    jdbcHelper.execute();
								        	
								        	    Vector maincolinf = jdbcHelper.getSelectColumninfo();
								       	        if(maincolinf != null) 
									            {
									                int maincolCount = maincolinf.size();
									    
									                String fieldInfo = null;
									    
									                StringBuffer plusString = new StringBuffer();
									    
									                
												while(jdbcHelper.next())
									                {
									                  
									                   for(int w= 1; w <= maincolCount; w++)
									                       {
										                  	   
								  							String temp = new StringBuffer().append("").append(w).toString();
												            fieldInfo = RDUtil.replace(fieldName, "#", temp);													    
												           plusString.setLength(0);
												           plusString.append(fieldInfo);
														   plusString.append(",");
													       plusString.append(((ColInfo)maincolinf.get(w-1)).rdTypeToString);
														   plusString.append(",");
													       plusString.append(((ColInfo)maincolinf.get(w-1)).length);
														   plusString.append(",");
													       plusString.append(((ColInfo)maincolinf.get(w-1)).type);
														   fieldInfo= plusString.toString(); 
													       if(debug)
													           System.out.println("The fieldInfo is "+ fieldInfo);	    
												
												          // Unlike the Unicode branch, no length is written;
												          // the reader relies on the closing brace.
												          out.write(S_FILEFIELD.getBytes());												  
												          out.write('{');
												          out.write((fieldInfo.getBytes()));
												          out.write('}');	
													    
												       }//for(w)
									    
										        } // while jdbcHelper
													   
										
									} // if(maincolinf != null)		
								
								            } // try
								            catch(Exception e)
								            {
								    	        e.printStackTrace(); 
								            } 
											finally
											{
												try
												{
													jdbcHelper.close();
													agent.disconnect();
												}
												catch(Exception dbe)
												{
													dbe.printStackTrace();
												} // 접속끊기
											}
											
								        }//if compare.equals(fieldQuery[i].pName))    
								     
							    }//for(i) fieldQueryNum만큼						   
								   
							  } //if(fieldQueryNum > 0)   

	
							}
								else    // #이 없는 일반 컬럼
								{
									if(debug)
									    System.out.println(SelectColumninfoToString((ColInfo) maincolinfo.statementColInfo.get(jj)));
									out.write(S_FILEFIELD.getBytes()); 
									out.write('{');
									out.write(SelectColumninfoToString((ColInfo) maincolinfo.statementColInfo.get(jj)).getBytes());
									out.write('}');
								}
								
								} //else
									
								} // statementColInfo != null
									}//for 
											
								}	// colinfo != null
								
								    
										// The FU entry is followed by the separator entry,
										// "(TS:n){sep}" with n in bytes: a "," separator gives
										// "(TS:1){,}" in single-byte mode and n = 2 in UTF-16LE.
										out.write(S_TEXTFILEUSE.getBytes()); 
										String sep = RdFileGenarator.getFileSeparator();
								         // TEXTFILE 구분자는 {}(중괄호) 안에 넣는다.
										if(isUnicodeVersion) {
										out.write(("(TS:"+sep.getBytes("UnicodeLittleUnmarked").length+")"+"{").getBytes() );
										out.write((sep).getBytes("UnicodeLittleUnmarked"));
										out.write('}');
										}
								         else
								         out.write(("(TS:"+sep.length()+")"+"{"+sep+"}").getBytes() );
								
							} // if(!usesubQuery) main table
							else { 
							//////////////////////////////////////////////////////////////////////////////////		
							//////////////////	sub Query start		//////////////////////////////////////
							//////////////////////////////////////////////////////////////////////////////////
								subQueryInx++;
								// The k-th DA entry after SQ uses subcolinfo[k], so subcolinfo
								// must list the sub queries in the order their DA entries appear
								// in the file.
								subQuery[subQueryInx] = new Select_Object_Save();
								subQuery[subQueryInx]._kDatasetSaveYou(this ,out ,subcolinfo[subQueryInx],
											0);
                                                                //////////////////////////////////////////
							out.write(S_FILESTRT.getBytes()); 
							out.write('{');
							// The sub query count is the plain column total; no '#' expansion is
							// done for sub queries.
							if(subcolinfo[subQueryInx].statementColInfo != null){
 									out.write(Integer.toString(subcolinfo[subQueryInx].statementColInfo.size()).getBytes());
 							}
 							else out.write('0');
 							//	FZ field size
 							out.write('}');
 							
							/////////////////////////////////////////////////////////////////////////
 							if(subcolinfo[subQueryInx].statementColInfo != null){
								for(int jj=0; jj< subcolinfo[subQueryInx].statementColInfo.size(); jj++){
									
									if(subcolinfo[subQueryInx].statementColInfo != null){
										// Here each column is written whole, with no '#'
										// expansion; the closing brace for both branches is
										// written after the if/else.
										if(isUnicodeVersion) {
										  byte[]  colinfoToUnicodeBytes = SelectColumninfoToString((ColInfo) subcolinfo[subQueryInx].statementColInfo.get(jj)).getBytes("UnicodeLittleUnmarked");
										  out.write(S_FILEFIELD_U.getBytes());
										  out.write(String.valueOf(colinfoToUnicodeBytes.length).getBytes());
										  out.write(')');  
										  out.write('{');
										  out.write((colinfoToUnicodeBytes));
											   
										}
										else {
												
											out.write(S_FILEFIELD.getBytes()); 
											out.write('{');
									        out.write(SelectColumninfoToString((ColInfo) subcolinfo[subQueryInx].statementColInfo.get(jj)).getBytes());
											}
										} // statementColInfo != null 
										  
									    // Closes the FD entry opened in whichever branch ran
									    // above.
									    out.write('}');
									  
						            }
										 
									}// statementColInfo != null
							    
					    }
						}	// 여기서 else가 끝나
					          else if(type.equals(R_INQUERY_ITEM)) // 조회조건 정보
							{
								// IW entries go to Select_Object_Save together with this object
								// and the output stream instead of being copied here.
								Select_Object_Save inquery = new Select_Object_Save();
								inquery.cInqueryAttr_RestoreYou(this ,out); 
							}
						else
						{
							// Any other type is copied as "(TYPE:len){data}", with len written
							// only when the input declared one, and "FF" always written with the
							// value 1.
							len = getToken(headerData.d,headerData.dlen);
							out.write('(');
							out.write(type.getBytes());
							out.write(':');

							// Keeping the declared length lets a reader of the output still read
							// this entry by length rather than by brace matching.
							if(headerData.dlen[0] > 0) out.write(Integer.toString(headerData.dlen[0]).getBytes());

							out.write(')');
							out.write('{');
							if(type.equals("FF"))
								// 파일 플래그는 항상 1로 기록
								out.write(Integer.toString(1).getBytes());
							else
								out.write(headerData.d, 0, len);
							out.write('}');
						}
						// Drops this entry's buffer before the next one is read; a new buffer is
						// sized for each entry.
						headerData.d = null;
						headerData = null;
					}
				}
				// Closes the brace written after the header; the catch block writes the same
				// brace, so the output ends with it either way.
				out.write('}');	//하단의 보고서 정보 영역 닫음.(스케줄분산)
			}
			catch (Exception e) 
			{
				// Any exception during reading or writing ends the loop early; what was already
				// written stays in the file and the method returns false.
				e.printStackTrace();
				ret = false;
				out.write('}');
				RdLog.Log(this.getClass().getName(),"_SaveToMrd", e, 2);
			}
			finally{
				// Both streams are closed on every path; a failure while closing is only logged.
				try{
					_close();
					out.close();
				}catch(Exception e){
					RdLog.Log(this.getClass().getName(),"_SaveToMrd", e, 2);
				}
			}

		return ret;		
	}
	
	/**
	 * Reads "(XX:len)", or "XX:len)" when _skip has already consumed '(', into header and returns
	 * "XX" with the digits in len[0], or 0 when there are none. For example, "(FN:12)" returns
	 * "FN" with len[0] = 12. It returns "0" at end of input, on a read error or when the header
	 * runs past index 13.
	 */
	public String getHeader(byte[] header ,int[] len){
		int i = 0;
		try{
			if((header[i] = (byte)is.read()) == -1) return "0";		
			// A leading '(' is overwritten by the next read, so the type letters always start at
			// index 0.
			if(header[i]!='(') i++;								
			while(true){											
				if((header[i] = (byte)is.read()) == -1) return "0";	
				if(header[i++] == ':') break;						
			}	
			int j = i;						
			while(true){											
				// Stops at the closing ')' and counts it; a header too long for the scan returns
				// "0", which the caller treats as end of input.
				if((header[i] = (byte)is.read()) == -1 || i>13) return "0";
				if(header[i++] == ')') break;						
			}														

			// j is the index just after ':' and i - 1 is the index of ')', so the length digits
			// are header[j .. i-2].
			if(i > j + 1){ // ':'와 ')' 사이에 길이가 있는 경우
				header[i-1] = ' ';								
				String strlen = new String(header);					
				len[0] = Integer.valueOf(strlen.substring(j,i-1));			
				 header[i-1] = ')';								
			}												
			else len[0] = 0;									
			// Blanks the buffer up to index 11, so leftovers from a longer earlier header do not
			// remain.
			for(;i <= 11; i++) header[i] = ' ';
			
			return (new String(header)).substring(0,2); 
		}
		catch(IOException e){
			RdLog.Log(this.getClass().getName(),"getHeader", e, 2);
			return "0";
		}
	}
	

	/**
	 * Reads up to the next '(' and returns true, or returns false on '}', end of input or an
	 * error; the '(' is consumed either way.
	 */
	public boolean _skip(){
		int oneChar = -1;
		try{
			while(true){
				if((oneChar=is.read()) == -1) return false;
				if(oneChar=='}') return false;
				if(oneChar=='(') return true;
			}
		}catch(IOException e){
			RdLog.Log(this.getClass().getName(),"_skip()", e, 2);
			return false;
		}
	}
	/**
	 * When buf is given, reads one entry's braced data after getHeader and returns its data
	 * length; with buf null, it skips data instead by counting brace depth.
	 */
	public int getToken(byte[] buf,int[] len)
	{
		int i = 0;
		int val = 1;
		int ch = -1;
		try{
			// Skip mode: a declared length is skipped in one step, nested headers are parsed and
			// their opening brace consumed, and any other byte skips to the next '}'.
			if(buf == null){
				byte depth = 1;
				ch = is.read(); 

				while(depth != 0){ 
					if(len[0] > 0){ 
						is.skip(len[0] + 1); 
						len[0] = 0;
						depth--;
					}
					else{
						ch = is.read();
						if(ch == '('){ 
							getHeader(buf, len); 
							is.read(); 
							depth++;
						}
						else if(ch == '}'){
							depth--; 
						}
						else if(ch == '{'){
							depth++;
						}
						else{
							while(is.read() != '}'){}
							depth--; 
						}
					}
				}
				return 1;
			}
			else{
				// This first byte is normally the '{' after the header; the data then overwrites
				// the buffer from index 0, and a '}' here means empty data, giving 0.
				buf[0] = (byte)is.read(); 

				if(buf[0] == '}') return 0;

				// Brace counting starts at 1 for the brace already read; "{abc}" leaves "abc}" in
				// buf, i reaches 4 and 3 is returned.
				if(len[0] == 0){
					do{
						buf[i] = (byte)is.read();
						if(buf[i] == '{')
							val++;
						else if(buf[i] == '}')
							val--;
						i++;
					}while(val != 0);
				}
				else{ 
					// Reads exactly len[0] bytes, then discards everything up to the next '}'; i
					// is set one past len, so the return value equals len[0].
					i = len[0];

					is.read(buf,0,i); 
					i++;
					do{ 
						ch = is.read();
					}while(ch != '}');
				}
			}
		}catch(IOException e){
			RdLog.Log(this.getClass().getName(),"getToken", e, 2);
			return 0;
		}
		// Returns the data length without the closing brace: i counts the closing '}' in brace
		// mode and is len + 1 in length mode.
		return i-1;
	}
	/**
	 * Same reading rules as the buffer version, but bytes are copied to out, including the first
	 * byte read and, in brace mode, the closing '}'.
	 */
	public int getToken(ByteArrayOutputStream out,int[] len)
	{
		int i = 0;
		int val = 1;
		int ch = -1;
		int compstr =-1;
		byte[] buf=new byte[255];
		int [] strlen =new int[1];
		try{
			if(out == null){
				byte depth = 1;
				ch = is.read(); 

				while(depth != 0){ 
					if(len[0] > 0){
						// getToken과 getHeader함수를 이용해서 data를 skip한다.
						is.skip(len[0] + 1); 
						len[0] = 0;
						depth--;
					}
					else{
						ch = is.read(); 
						if(ch == '('){ 
							getHeader(buf, strlen); 
							is.read(); 
							depth++;
						}
						else if(ch == '}'){
							depth--; 
						}
						else if(ch == '{'){
							depth++;
						}
						else{
							while(is.read() != '}'){}
							depth--; 
						}
					}
				}
				return 1;
			}
			else{
				// The first byte, normally '{', goes to out before the empty-data check, so even
				// an empty entry leaves one byte in out.
				compstr = is.read(); 
				out.write(compstr);
				if(compstr == '}') return 0;

				if(len[0] == 0){ 
					do{ 
						compstr= is.read();
						// End of input inside the braces prints a message and returns -1, which
						// the buffer version has no way to report.
						if(compstr==-1) {
							System.out.println(Message.get("RDmrdFileToSave_getToken_01"));
							return -1; 
						} 
						out.write(compstr);
						if(compstr == '{') 
							val++;
						else if(compstr == '}') 
							val--;
						i++; 
					}while(val != 0); 
					out.flush();

				}
				else{ 
					// Copies only the len[0] data bytes; the closing brace is read past but not
					// written to out.
					i = len[0]; 
					byte[] str1=new byte[i]; 
					is.read(str1,0,i);
					out.write(str1,0,i);

					i++;
					do{ 
						ch = is.read();
					}while(ch != '}');
				}
			}
			if(out !=null)out.flush();

		}catch(IOException e){
			RdLog.Log(this.getClass().getName(),"getToken", e, 2);
			return 0;
		}
		return i-1;
	}
	
	// 복호화하고, 처음 0이 나온 위치(없으면 iLength)를 돌려준다.
	public int byteDecryption(byte[] pByte ,int iLength)
	{
		// Each byte is rotated left by a shift that depends on its position, then 100 plus its
		// position modulo 28 is subtracted. Shifts by position modulo 28: 0 gives 1, 1-2 give 2,
		// 3-5 give 3, 6-9 give 4, 10-14 give 5, 15-20 give 6 and 21-27 give 7.
		int i=0;
		int mod;
		char tmp;
		byte shift;

		boolean first = true;
		
		for(i=0; i<iLength; i++){

			// The 28-position cycle must line up with byteEncryption, so data has to be decrypted
			// from the same starting offset at which it was encrypted.
			mod = i%28;

			if(mod >= 21){ 									

				shift = 7; 							
				tmp = (char)0xFE;	 							
				tmp &= pByte[i];	 							
			}												
			else if(mod >= 15){ 							
				shift = 6; 									
				tmp = (char)0xFC;							
				tmp &= pByte[i]; 								
			}												
			else if(mod >= 10){ 							
				shift = 5; 									
				tmp = (char)0xF8; 							
				tmp &= pByte[i]; 								
			}												
			else if(mod >= 6){ 								
				shift = 4; 									
				tmp = (char)0xF0; 							
				tmp &= pByte[i]; 								
			}												
			else if(mod >= 3){ 								
				shift = 3; 									
				tmp = (char)0xE0;	 						
				tmp &= pByte[i]; 								
			}												
			else if(mod >= 1){ 								
				shift = 2; 									
				tmp = 0xC0;			 						
				tmp &= pByte[i]; 
			}												
			else{ 											
				shift = 1; 									
				tmp = (char)0x80;	 							 	
				tmp &= pByte[i]; 	
			}	

			// The mask kept the top shift bits; moving them to the bottom after the left shift
			// completes the rotation. At position 0, 0xD2 becomes 0xA5, and subtracting 100 gives
			// 65, 'A'.
			tmp = (char)((int)tmp >> (8 - shift)); 	
			pByte[i] = (byte)((int)pByte[i] << shift); 
			pByte[i] |= tmp; 								
			pByte[i] -= 100 + mod; 	

			// first is still true whenever this check runs, so decryption stops at the first zero
			// and returns its index as the text length.
			if((pByte[i] == 0) && first){
				first = false;
				break;
			}
			
		}

		return i;
		
	}
	
	/**
	 * The inverse of byteDecryption: adds 100 plus the position modulo 28, then rotates right by
	 * the same position-based shift. At position 0, 'A' (65) becomes 165, and rotating right by 1
	 * gives 0xD2.
	 */
	public void byteEncryption(byte[] pByte ,int iLength)
	{
		int i=0;
		int mod;
		byte shift;
		int tmp;
		int tmpbyte;

		for(i=0; i<iLength; i++){
			mod = i%28;
			
			// The sum is kept in an int, so the low bits saved below come from the full sum before
			// it is narrowed back to a byte.
			tmpbyte = (int)pByte[i] + (100 + mod);
			
			if(mod >= 21){ 									
				shift = 7; 										
				tmp = 0x7F; 								
				tmp &= tmpbyte; 								
			}												
			else if(mod >= 15){ 							
				shift = 6; 									
				tmp = 0x3F; 								
				tmp &= tmpbyte; 			
			}												
			else if(mod >= 10){ 							
				shift = 5; 									
				tmp = 0x1F; 								
				tmp &= tmpbyte; 				
			}												
			else if(mod >= 6){ 								
				shift = 4; 									
				tmp = 0x0F; 								
				tmp &= tmpbyte; 			
			}												
			else if(mod >= 3){ 								
				shift = 3; 								
				tmp = 0x07;	 								
				tmp &= tmpbyte; 								
			}												
			else if(mod >= 1){ 								
				shift = 2; 										
				tmp = 0x03;			 						
				tmp &= tmpbyte; 								
			}												
			else{ 											
				shift = 1; 									
				tmp = 0x01;	 								 	
				tmp &= tmpbyte; 	
			}	
			
			// The low shift bits move to the top and the rest shift down, which byteDecryption's
			// left rotation undoes.
			tmp = tmp << (8 - shift); 	
			tmpbyte = tmpbyte >> shift; 
			pByte[i] = (byte)(tmpbyte | tmp); 
		}
	}
	
	
/////////////////////////////////////////////////////////////////////////////////////////	
		public int byteDecryptionToUnicode(byte[] pByte ,int iLength)
	{
		// Same transform as byteDecryption, but it stops only at two zero bytes in a row, the end
		// mark for UTF-16 text. Bytes 41 00 42 00 00 00 stop at index 4 and return 4, so
		// getEncodeString reads the four bytes of "AB".
		int i=0;
		int mod;
		byte shift;
		char tmp;
		boolean first = true;

		for(i=0; i<iLength; i++){

			mod = i%28; 

			if(mod >= 21){ 		
				shift = 7; 										
				tmp = (char)0xFE	;  							
				tmp &= pByte[i]; 								
			}												
			else if(mod >= 15){ 							
				shift = 6; 									
				tmp = (char)0xFC; 								
				tmp &= pByte[i]; 								
			}												
			else if(mod >= 10){ 							
				shift = 5; 									
				tmp = (char)0xF8; 							
				tmp &= pByte[i];								
			}												
			else if(mod >= 6){ 								
				shift = 4; 									
				tmp = (char)0xF0; 							
				tmp &= pByte[i]; 								
			}												
			else if(mod >= 3){ 								
				shift = 3; 										
				tmp = (char)0xE0; 								
				tmp &= pByte[i]; 								
			}												
			else if(mod >= 1){ 								
				shift = 2; 									
				tmp = 0xC0;		 						
				tmp &= pByte[i];								
			}												
			else{ 											
				shift = 1; 									
				tmp = (char)0x80; 							 	
				tmp &= pByte[i]; 					
			}	
			tmp = (char)(tmp>> (8 - shift)); 	
			pByte[i] <<= shift; 						
			pByte[i] |= tmp; 							
			pByte[i] -= (char)(100 + mod); 	
			
			// 0이 두 번 연속으로 나오면 끝
			if(pByte[i] == 0 && !first){
				 // A second zero right after a zero ends the loop, and the index of that second
				 // zero is returned.
				 break; 
			}
			
			// first is false only right after a zero byte, so a single zero, such as the high byte
			// of an ASCII character, does not end decryption.
			if(pByte[i] == 0 && first){
				first = false; 
			}else{ 						
				first = true;
			}
	
		}
		return i;
	}
	
		 public String changeStr(String mStr) {
		 	StringTokenizer strTokens = new StringTokenizer(mStr,"@");
		 	StringBuffer result = new StringBuffer("");
		 	while(strTokens.hasMoreTokens()){
		 		result.append(strTokens.nextToken());
		 		result.append(",");
		 	}
		 	result.deleteCharAt(result.length()-1);
		 	return  result.toString() ;
		 	
	 }
	 /**
	  * Decodes the first len bytes as UTF-16LE without a byte order mark; a null or empty array
	  * gives "".
	  */
	 public String getEncodeString(byte[] bytesData,int len) {
        if(bytesData == null || bytesData.length==0) return "";

        // The copy into b is limited to len bytes, so trailing bytes after the decrypted text are
        // never decoded.
        ByteArrayInputStream bin = new ByteArrayInputStream(bytesData,0,len);
        byte[] b = new byte[len];
        bin.read(b,0,len);
        String retStr;
        try{
            // If this charset is unavailable, the error is logged and the bytes are decoded with
            // the platform default charset instead.
            retStr = new String(b,"UnicodeLittleUnmarked");
        }catch(UnsupportedEncodingException ex){
            RdLogManager.getInstance().getScheduleLog().log(ex , ex.toString());
            retStr = new String(b);
        }        
        return retStr;
    }	

}
/////////////////////////////////////////////////////////////////////////////////////////
