/*
 * Parses an MRD report file tag by tag. _Execute opens the file, reads a header tag and its token,
 * and dispatches on the two-letter type until a header reads "0". Scalar tags fill inherited
 * fields such as dbName, serviceType and formType, and the count tags IQ, SQ and QA size the query
 * arrays. DA hands the reader itself to a new Select_Object, which restores one query from the
 * bytes that follow. Name and query-text tags are first unscrambled in place by byteDecryption,
 * then turned into strings by getEncodeString as UTF-16 little-endian, and the file is closed
 * whatever the outcome.
 */
package m2soft.rdsystem.server.core.rddbagent.rdfile;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.UnsupportedEncodingException;

import m2soft.rdsystem.server.logger.RdLogManager;

/**
 * a type of RdmrdFile
 * @see     RdmrdFile
 */
public class RdmrdFileUnicode extends RdmrdFile {
    
    public RdmrdFileUnicode(String mrdFilepath)
    {
        super(mrdFilepath);
    }
     /**************************************************
      * Reads the MRD file and restores its queries.
      *
      * @return boolean  true if the file could be opened
      ***************************************************/
    @Override
    public boolean _Execute() throws Exception
    {
        boolean ret = false;
        int    len=0;
        byte[] data =null;
        ByteArrayOutputStream bdata = new ByteArrayOutputStream();
        // fStruct receives every getHeader call, and after each call its dlen[0] sizes the buffer
        // used for that tag's value.
        FileData fStruct = new FileData(255);
        try{
            // A failed open skips parsing and returns false; ret stays true only when the open
            // succeeds and the loop ends without an exception.
            if(ret =_open()){
                //-- read : 여기서는 파일 포멧의 유효성을 체크한다. --//
                String type = getHeader(fStruct.d, fStruct.dlen);
                // A "0" as the first header means the file has no tags, so it is rejected as a
                // format error; otherwise dataFilename is cleared so only an FN tag can set it.
                if(type.equals("0")){
                    throw new Exception(getFileName()+"- file format exception");
                }else{
                    dataFilename="";
                }
                // Each pass skips a sub header, reads the next tag and stops on "0", breaking
                // before a value buffer is built for the terminator.
                while(! type .equals("0")){
                    _skip(); // sub header 건너뛰기.. 
                    type = getHeader(fStruct.d, fStruct.dlen);
                    if(type.equals("0")){
                        break;
                    }
                    FileData headerData = null;
                    // A zero length falls back to a 255-byte buffer, but dlen[0] is still copied
                    // as zero, which steers unknown tags to the stream branch below.
                    if(fStruct.dlen[0] == 0){
                        headerData = new FileData(255);
                    }else{
                        headerData = new FileData(fStruct.dlen[0]);
                    }
                    headerData.dlen[0] = fStruct.dlen[0];
                    // VD carries its value behind a second header, so one more sub header is
                    // skipped and that header's length is used with a default-sized buffer.
                    if(type.equals("VD")) {
                        headerData = null;
                        _skip(); // sub header 건너뛰기.. 
                        type = getHeader(fStruct.d, fStruct.dlen);
                        headerData = new FileData();
                        headerData.dlen[0] = fStruct.dlen[0];
                        len = getToken(headerData.d, headerData.dlen);
                    } else if(type.equals("EG")) {
                        len = getToken(headerData.d, headerData.dlen);
                    } else if(type.equals("DN")) {
                        getToken(headerData.d, headerData.dlen);
                        // The token length is discarded: byteDecryption walks dlen[0] bytes, and
                        // its returned length bounds the UTF-16 string.
                        len = byteDecryption(headerData.d, headerData.dlen[0]);
                        dbName = getEncodeString(headerData.d, len);
                    } else if(type.equals("FN")) {
                        len = getToken(headerData.d, headerData.dlen);
                        dataFilename = new String(headerData.d, 0, len);
                    } else if(type.equals("RS")) {
                        len = getToken(headerData.d, headerData.dlen);
                        // The whole buffer is decoded in the platform charset and cut to len
                        // characters, which matches the byte count for single-byte digits; a
                        // non-numeric value throws NumberFormatException, and the file is closed
                        // before it leaves _Execute.
                        serviceType = Integer.parseInt((new String(headerData.d)).substring(0,len));
                    } else if(type.equals("RF")) {
                        len = getToken(headerData.d, headerData.dlen);
                        formType = Integer.parseInt((new String(headerData.d)).substring(0,len));
                    } else if(type.equals("US")) {
                        len = getToken(headerData.d, headerData.dlen);
                        useScript = Integer.parseInt((new String(headerData.d)).substring(0,len));
                    } else if(type.equals("IQ")) {
                        len = getToken(headerData.d, headerData.dlen);
                        inQueryNum= Integer.parseInt((new String(headerData.d)).substring(0,len));
                        // A count of zero or less leaves inQuery as it was.
                        if(inQueryNum > 0){
                            inQuery = new Select_Object[inQueryNum];
                        }
                    } else if(type.equals("SQ")) {
                        // From here on, DA tags not flagged by IW fill subQuery instead of
                        // mainQuery.
                        usesubQuery = true;
                        len = getToken(headerData.d, headerData.dlen);
                        subPageNum = Integer.parseInt((new String(headerData.d)).substring(0,len));
                        if(subPageNum > 0){
                            subQuery = new Select_Object[subPageNum];
                        }
                    } else if(type.equals("DA")) {
                        // An IW tag routes only the next DA into inQuery, and the flag is cleared
                        // after that one restore; the index is advanced before use, and
                        // _RestoreYou reads from this reader's current position.
                        if(isinQuery){
                            inQueryInx++;
                            inQuery[inQueryInx] = new Select_Object();
                            inQuery[inQueryInx].setUnicode(true);
                            inQuery[inQueryInx]._RestoreYou(this);
                            isinQuery = false;
                        }else{
                            // Without an earlier SQ tag each DA replaces mainQuery, so a later DA
                            // overwrites an earlier one.
                            if( ! usesubQuery ){
                                mainQuery = new Select_Object();
                                mainQuery.setUnicode(true);
                                mainQuery._RestoreYou(this);
                            }else{
                                subQueryInx++;
                                subQuery[subQueryInx]  = new Select_Object();
                                subQuery[subQueryInx].setUnicode(true);
                                subQuery[subQueryInx]._RestoreYou(this);
                            }
                        }
                    } else if(type.equals("QB")) {
                        //--QB정보는 Unicode로 수신됨
                        len = getToken(headerData.d, headerData.dlen);
                        len = byteDecryption(headerData.d, headerData.dlen[0]);
                        // Each QB opens the next field-query slot; if the slot already holds an
                        // object, continue skips the rest of the pass, and following QC and QS
                        // tags apply to that existing entry.
                        fieldQueryInx++;
                        if(fieldQuery[fieldQueryInx] == null){
                            fieldQuery[fieldQueryInx] = new FieldQuery();
                        }else{
                            continue;
                        }
                        try{
                            fieldQuery[fieldQueryInx].pName = getEncodeString(headerData.d, len);
                        }catch(StringIndexOutOfBoundsException ex1){
                            // On a StringIndexOutOfBoundsException the whole buffer is decoded in
                            // the platform charset instead.
                            fieldQuery[fieldQueryInx].pName = new String(headerData.d);
                        }
                    } else if(type.equals("QC")) {
                        //--QC정보는 Unicode로 수신됨
                        len = getToken(headerData.d, headerData.dlen);
                        len = byteDecryption(headerData.d, headerData.dlen[0]);
                        // QC text goes to the current slot only; if that slot is empty, the text
                        // is read and dropped.
                        if(fieldQuery[fieldQueryInx] != null){
                            try{
                                fieldQuery[fieldQueryInx].pQuery= getEncodeString(headerData.d, len);
                            }catch(StringIndexOutOfBoundsException ex1){
                                fieldQuery[fieldQueryInx].pQuery = new String(headerData.d);
                            }
                        }
                    } else if(type.equals("QS")) {
                        len = getToken(headerData.d, headerData.dlen);
                        fieldQuery[fieldQueryInx]._DSnameInx = Integer.parseInt((new String(headerData.d)).substring(0,len));
                    } else if(type.equals("QA")) {
                        len = getToken(headerData.d, headerData.dlen);
                        // QA allocates the array that later QB, QC and QS tags index into.
                        fieldQueryNum = Integer.parseInt((new String(headerData.d)).substring(0,len));
                        if( fieldQueryNum > 0){
                            fieldQuery = new FieldQuery[fieldQueryNum];
                        }
                    } else if(type.equals("IW")) {
                        isinQuery = true;
                    } else{
                        // Any other tag is read only to move past its value; a zero-length value
                        // goes through the growable bdata stream, which is reset so it keeps no
                        // bytes.
                        if(headerData.dlen[0] == 0){
                            len = getToken(bdata,headerData.dlen);
                            bdata.reset();
                        }else{
                            len = getToken(headerData.d, headerData.dlen);
                        }
                    }
                    // Dropping the buffer on each pass lets a large value be garbage collected
                    // before the next tag is read.
                    headerData.d = null; //이전 데이터는 지워준다. 
                    headerData = null;
                }//end while
            }
        }catch(Exception e){
            ret=false;
            throw e;        
        }finally{
            // The close runs after success and failure alike, and errors from _close are swallowed
            // so they neither replace a thrown exception nor change ret.
            try{
                _close();
            }catch(Exception ex){ /* skip */}
        }
        return ret;
    }
    
    /**********************************
     * byteDecryption 
     * Decodes the bytes in place and returns the decoded length
     * (stops at the second consecutive zero byte).
     */
    public int byteDecryption(byte pByte[] ,int iLength) {
	// chkValue is false right after a zero byte, so a second zero in a row ends the loop.
	boolean chkValue = true;
	char  tmp;
	int  mod;
	int  shift;
	int  i;
	for(i=0;i<iLength;i++)
	{
	  // Position i mod 28 picks the rotation: 0 gives 1 bit, 1-2 give 2, 3-5 give 3, 6-9 give 4,
	  // 10-14 give 5, 15-20 give 6 and 21-27 give 7, and each mask keeps that many top bits.
	  mod = i%28;

	  if    (mod >= 21){
	     shift = 7;
	     tmp   = 0xfe;
	     tmp &= pByte[i];
	     }
	  else if(mod >= 15){ 
	    shift = 6;
	    tmp   = 0xfc;
	    tmp &= pByte[i];
	    }
	  else if(mod >= 10){
	    shift = 5;
	    tmp   = 0xf8;
	    tmp &= pByte[i];
	    }
	  else if(mod >= 6){
	    shift = 4;
	    tmp   = 0xf0;
	    tmp &= pByte[i];
	    }
	  else if(mod >= 3){
	    shift = 3;
	    tmp   = 0xe0;
	    tmp &= pByte[i];
	    }
	  else if(mod >=1){
	    shift = 2;
	    tmp   = 0xc0;
	    tmp &= pByte[i];
	    }
	  else             {
    	    shift = 1;
	    tmp   = 0x80;
	    tmp &= pByte[i];
	  }
	  
	  // The masked top bits move to the bottom while the byte shifts left, a left rotation within
	  // 8 bits; then 100+mod is subtracted with byte wrap-around. Example at i=0: 0x81 rotates by
	  // 1 to 0x03, and 3-100 gives 0x9F.
	  tmp >>= (8-shift); 
	  pByte[i] <<= shift;
	  pByte[i] |= tmp;

	  pByte[i] -= (char)(100+mod);
	  if (pByte[i] == 0)
	  {
	   if(!chkValue) break;
	   if(chkValue) chkValue=false;
	  }
	  else 
	  {
	   chkValue=true;
	  }
	  
	} //end for
	// i is where the loop stopped, and bytes after it stay undecoded. Decoded bytes 'A',0,0 break
	// at i=2 and return 2, which keeps the UTF-16LE pair for 'A' whole; without a double zero the
	// result is iLength.
	return i;
   }
    
    /**********************************
     * getEncodeString
     */
    public String getEncodeString(byte[] bytesData, int len){
        String retStr;
        // Null or empty input yields an empty string before len is used.
        if(bytesData == null || bytesData.length == 0) return "";
        //원래 데이터를 가지고 있는 배열이 있을 경우 그 배열에서 값을 끊어서 복사해 넣는다
        ByteArrayInputStream bin = new ByteArrayInputStream(bytesData, 0, len);
        // Only the first len bytes are copied; if len exceeds the array, the copy stops at its end
        // and the rest of b stays zero.
        byte[] b = new byte[len];
        bin.read(b, 0, len);
        
        //-- Output Format을 UnicodeLittleUnmarked 형식으로 출력한다.
        try{
            // UnicodeLittleUnmarked is the JDK name for UTF-16 little-endian without a byte-order
            // mark, so the bytes 'A',0 give "A".
            retStr = new String(b, "UnicodeLittleUnmarked");
        }catch(java.io.UnsupportedEncodingException ex){
            RdLogManager.getInstance().getScheduleLog().log(ex, ex.toString());
            // If the charset is unavailable, the error is logged and the platform default charset
            // is used.
            retStr = new String(b);
        }
        
        return retStr;
    }
}
