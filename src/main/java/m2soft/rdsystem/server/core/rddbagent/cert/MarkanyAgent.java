/*
 * Builds a matrix-code file for a report from request parameters, a report design (mrd) and its
 * data, using the MaMakeCode library. getParameters fills the shared fields inherited from
 * CertAgent and sets rdID, which names the temporary directory that saveFile, saveAsFile,
 * getMatrix and deleteFiles all use, so it has to run before them. saveFile or saveAsFile stores
 * the design and data under that directory and sets mrdPath, dataPath, mrdBytes and dataBytes.
 * getMatrix packs them into original.mtx, lets the library write result.mtx and loads it into
 * matrixBytes, or sets errMsg. deleteFiles then removes the directory's files and the directory
 * itself.
 */
package m2soft.rdsystem.server.core.rddbagent.cert;

import com.markany.EPageSafer.MaMakeCode;

import java.io.BufferedWriter;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.PrintWriter;
import java.util.StringTokenizer;

import m2soft.rdsystem.server.RDHttpRequest;
import m2soft.rdsystem.server.RDHttpResponse;
import m2soft.rdsystem.server.RDOutputStream;
import m2soft.rdsystem.server.core.rddbagent.jdbc.L;
import m2soft.rdsystem.server.core.rddbagent.rdfile.RdFileGenarator;
import m2soft.rdsystem.server.core.rddbagent.rdfile.RdFileGenaratorSap;
import m2soft.rdsystem.server.core.rddbagent.util.RDUtil;
import m2soft.rdsystem.server.log.l.RdLog;
import m2soft.rdsystem.server.logger.RdFileLogger;
import m2soft.rdsystem.server.logger.RdLogManager;
import m2soft.rdsystem.server.resource.ErrorMessage;

/**
 * 마크에니 인증제품 연결 Agent
 */
public class MarkanyAgent extends CertAgent {

    /**
     * isMultipage is set when rmultipage is "1" and isPageMatrix when pageMatrix is non-empty;
     * isDocNo is set only by saveFilesByDocNo and makes getMatrix also write a copy of the packed
     * input.
     */
    boolean isMultipage = false;
    boolean isDocNo     = false;
    boolean isPageMatrix = false;

    public MarkanyAgent(RDOutputStream out, RDHttpResponse response, RDHttpRequest request,
                        boolean iencoding, boolean oencoding) {

        super(out, response, request, iencoding, oencoding);
    }

    /**
     * 요청으로 넘어온 매개변수들을 파싱한다.
     */
    void getParameters() throws Exception{

    	// Parameters that are absent stay null, so every check below tests for null before
    	// comparing.
    	mrdUrl            = req.getParameter("mrdurl");
        dataUrl           = req.getParameter("dataurl");
        saveUrl           = req.getParameter("saveurl");
        param             = req.getParameter("param");
        rdata             = req.getParameter("rdata");
        serviceType       = req.getParameter("ServiceType");
        WCWidth           = req.getParameter("WCWidth");
        WCHeight          = req.getParameter("WCHeight");
        rpost             = req.getParameter("rpost");
        rpostType         = req.getParameter("rposttype");
        docNo             = req.getParameter("docno");
        rmultipage        = req.getParameter("rmultipage");
        pageMatrix        = req.getParameter("pageMatrix");
        xsldata           = req.getParameter("xsldata");
        base64data        = req.getParameter("base64data");
        // The current time in milliseconds becomes the request id and the name of the temporary
        // directory; two requests in the same millisecond would share that directory.
        rdID              = new Long(System.currentTimeMillis()).toString();

        if(debug) {

            RdLog.Log("", "", "[DEBUG MarkanyAgent] mrdUrl     = " + mrdUrl, 0);
            RdLog.Log("", "", "[DEBUG MarkanyAgent] dataUrl    = " + dataUrl, 0);
            RdLog.Log("", "", "[DEBUG MarkanyAgent] RDID       = " + rdID, 0);
            RdLog.Log("", "", "[DEBUG MarkanyAgent] saveUrl    = " + saveUrl, 0);
            RdLog.Log("", "", "[DEBUG MarkanyAgent] param      = " + param, 0);
            RdLog.Log("", "", "[DEBUG MarkanyAgent] rdata      = " + rdata, 0);
            RdLog.Log("", "", "[DEBUG MarkanyAgent] servicetype= " + serviceType, 0);
            RdLog.Log("", "", "[DEBUG MarkanyAgent] WCWidth    = " + WCWidth, 0);
            RdLog.Log("", "", "[DEBUG MarkanyAgent] WCHeight   = " + WCHeight, 0);
            RdLog.Log("", "", "[DEBUG MarkanyAgent] rpost      = " + rpost, 0);
            RdLog.Log("", "", "[DEBUG MarkanyAgent] rpostType  = " + rpostType, 0);
            RdLog.Log("", "", "[DEBUG MarkanyAgent] docNo  \t\t= "  + docNo, 0);
            RdLog.Log("", "", "[DEBUG MarkanyAgent] rmultipage\t= " + rmultipage, 0);
            RdLog.Log("", "", "[DEBUG MarkanyAgent] pageMatrix = " + pageMatrix, 0);
            RdLog.Log("", "", "[DEBUG MarkanyAgent] xsldata = "     + xsldata, 0);
            RdLog.Log("", "", "[DEBUG MarkanyAgent] base64data = "  + base64data, 0);
        }

        if(!(mrdUrl == null || mrdUrl.equals(""))) {

            // Backslashes are turned into slashes first, so the name after the last slash also
            // works for Windows paths: "c:\rep\a.mrd" becomes "c:/rep/a.mrd" and mrdName becomes
            // "a.mrd".
            mrdUrl  = RDUtil.replace(mrdUrl, "\\", "/");
            mrdName = mrdUrl.substring(mrdUrl.lastIndexOf((int)'/') + 1);
        }

        // The double negation reads as "saveUrl equals 1"; any other value, or none, leaves
        // isSaveUrl false.
        if(!(saveUrl == null || !saveUrl.equals("1"))) {

            isSaveUrl = true;
        }

        if(!(WCWidth == null || WCWidth.equals(""))) {

            // A non-numeric WCWidth or WCHeight throws NumberFormatException out of getParameters.
            width = Integer.parseInt(WCWidth);

        } else {

            // With no size given, the code is 16 wide and 1 high; setBarcodeSize uses the same
            // default when the design has no size entry.
            width = 16;
        }

        if(!(WCHeight == null || WCHeight.equals(""))) {

            height = Integer.parseInt(WCHeight);

        } else {

            height = 1;
        }


        // The "/rfaiscript25" test must come first because "/rfaiscript" is a prefix of it and
        // would also match, so at most one of the two flags is set.
        if(!(param == null || param.toLowerCase().indexOf("/rfaiscript25") < 0)) {

            isAiscript25 = true;

        } else if(!(param == null || param.toLowerCase().indexOf("/rfaiscript") < 0)) {

            isAiscript = true;
        }

        if(!(rmultipage == null || !rmultipage.equals("1"))) {

            isMultipage = true;
        }

        if(!(pageMatrix == null || pageMatrix.equals(""))) {

            isPageMatrix = true;
        }
    }

    /**
     * MRD파일쪽 폭/높이값을 찾아 저장한다.
     */
    void setBarcodeSize() {

        // The design bytes are decoded with the platform's default charset so the size marker can
        // be found with indexOf.
        String strMrd = new String(mrdBytes);

        int index  = strMrd.indexOf("(el:){(PO:){");
        int index2 = 0;

        // Without the marker, the size falls back to 16 by 1.
        if(index == -1) {

            width  = 16;
            height = 1;

        } else {

            // The marker is 12 characters long, so adding 11 puts index on its last "{"; the size
            // text starts one character after that.
            index += 11;

            index2  = strMrd.indexOf("}", index);
            // For "(el:){(PO:){20,3}..." the marker is at 0, index becomes 11, index2 is the "}"
            // at 16, and sizeStr is "20,3".
            String sizeStr = strMrd.substring(index + 1, index2);

            StringTokenizer st = new StringTokenizer(sizeStr, ",");

            // The first two comma-separated tokens give width and height, 20 and 3 in that
            // example; fewer than two tokens or non-numeric text throws.
            width  = Integer.parseInt(st.nextToken());
            height = Integer.parseInt(st.nextToken());
        }
    }

    /**
     * Markany 매트릭스코드를 얻는다.
     */
    void getMatrix() throws Exception {

        // 리포트 절대 경로
        String reportAbsPath = rp.getProperty("server.webpath") + "/" + rp.getProperty("server.mrdpath");
        // Uses the same directory as saveFile and saveAsFile, so the rdID from getParameters must
        // be in place.
        String tempMrdPath   = reportAbsPath + "/markany/" + rdID;

        // Mrd파일 임시저장 Directory가 없으면 만든다.
        RDUtil.checkingMakeDirectory(tempMrdPath);

        // markany 설정 파일 경로
        String configPath = rp.getProperty("markany.confpath");

        // Without a configuration path the method stops before any file is written and reports the
        // problem only through errMsg.
        if(configPath == null || configPath.equals(""))
        {
            errMsg = ErrorMessage.get("00214");
            return;
        }
        // -------------------------------------------------------------
        // 가공된 결과 데이터를 저장됨
        // -------------------------------------------------------------
        String docPath = null;
        FileOutputStream doc_fos = null;
        DataOutputStream doc_dos = null;

        // The copy is written only when saveFilesByDocNo has run and markany.docpath is set;
        // otherwise doc_dos stays null and every copy step below is skipped.
        if(isDocNo) {

            docPath = rp.getProperty("markany.docpath");

            if(!(docPath == null || docPath.equals("")))
            {
                // getName keeps only the last path element of docNo, so "a/b/123" becomes
                // "123.txt" inside docPath.
                doc_fos = new FileOutputStream(docPath + "/" + new File(docNo).getName() + ".txt");
                doc_dos = new DataOutputStream(doc_fos);

                if(debug)
                    RdLog.Log("", "", "[DEBUG MarkanyAgent] docpath= " + docPath + "/" + docNo + ".txt", 0);
            }
        }

        // original.mtx is the input file for the library call below and has to be closed before
        // that call.
        FileOutputStream fos = new FileOutputStream(tempMrdPath + "/original.mtx");
        DataOutputStream dos = new DataOutputStream(fos);

        if(debug && isSaveUrl) {

            RdLog.Log("", "", "[DEBUG MarkanyAgent] mrdUrl= " + mrdUrl, 0);
            RdLog.Log("", "", "[DEBUG MarkanyAgent] width= "  + width, 0);
            RdLog.Log("", "", "[DEBUG MarkanyAgent] height= " + height, 0);
        }

        byte tempDataBytes[] = null;
        boolean isExistParam = false;

        // When there is a plain parameter string and no aiscript mode, "//PARAM//" plus the
        // parameters is appended to the data file on disk, and the grown file is read back as the
        // data to pack.
        if(param != null && !param.trim().equals("") && !isAiscript && !isAiscript25) {

            isExistParam = true;

            // dataPath must already be set by saveFile or saveAsFile; the writer opens in append
            // mode, so the existing data is kept and the parameter text follows it.
            FileWriter fw = new FileWriter(dataPath, true);
            BufferedWriter bw = new BufferedWriter(fw);
            PrintWriter fout = new PrintWriter(bw);

            String paramInfo = "//PARAM//"+ param;

            // In the Unicode build, the text is first encoded as little-endian UTF-16 without a
            // byte-order mark and rebuilt as a String with the default charset before it is
            // printed.
            if(L.isUnicodeVersion()) {

                paramInfo = new String(paramInfo.getBytes( "UnicodeLittleUnmarked" ));
            }

            fout.print(paramInfo);
            fout.close();

            FileInputStream fis = null;

            try {

                File dataFile = new File(dataPath);
                // The buffer is sized to the file length. For an empty file the read is skipped
                // and a zero-length array is used.
                tempDataBytes = new byte[(int)dataFile.length()];

                if(dataFile.length() > 0) {

                    fis = new FileInputStream(dataPath);

                    int pos  = 0;
                    int size = 1;

                    // Reads one byte per call; once no bytes remain, size becomes 0, read returns
                    // 0 and the loop ends.
                    while ((size = fis.read(tempDataBytes, pos, size)) > 0) {

                        pos += size;

                        int temp = tempDataBytes.length - pos;
                        if (temp < 1) size = temp;
                    }
                }

            }  catch (Exception e) {

                throw e;
            } finally {

                if (fis != null) {
                    fis.close();
                }
            }

        } else {

            // Without the parameter step, the data loaded by saveFile or saveAsFile is packed
            // unchanged.
            tempDataBytes = dataBytes;
        }

        // Page-matrix mode writes one record per page instead of one record for the whole report.
        if(isPageMatrix) {

            int mrdKind = 0;

            // The kind byte is 3 for aiscript, 4 for aiscript25, 1 when a URL is sent instead of
            // the design, and 0 when the design bytes are embedded.
            if(isAiscript)         mrdKind = 3;
            else if(isAiscript25)  mrdKind = 4;
            else if(isSaveUrl)     mrdKind = 1;

            String pageDelim = "//EOP//\n";

            if(L.isUnicodeVersion()) {

                pageDelim = new String(pageDelim.getBytes( "UnicodeLittleUnmarked" ));
            }

            // The pages are split from dataBytes on the page delimiter; tempDataBytes is not used
            // here, and any parameter text is appended again to each page below.
            BytesToken bt = new BytesToken(dataBytes, pageDelim);
            byte[][] splitDataBytes = bt.getTokens();

            String paramInfo = "";

            if(isExistParam) {

                paramInfo = "//PARAM//"+ param;

            } else {

                paramInfo = "";
            }

            if(L.isUnicodeVersion()) {

                paramInfo = new String(paramInfo.getBytes( "UnicodeLittleUnmarked" ));
            }

            // Each record has a kind byte, a 4-byte big-endian length and the URL or design bytes,
            // then a 4-byte length and the page bytes followed by the parameter text and the
            // delimiter.
            if(isSaveUrl) {

                byte mrdUrlBytes[];

                if(L.isUnicodeVersion()) {

                    mrdUrlBytes = mrdUrl.getBytes("UnicodeLittleUnmarked");
                } else {

                    mrdUrlBytes = mrdUrl.getBytes();
                }

                for(int i=0; i < bt.countToken(); i++) {

                    dos.writeByte(mrdKind);
                    dos.writeInt(mrdUrlBytes.length);
                    dos.write(mrdUrlBytes);
                    // The length covers all three parts. With a 100-byte page, a 15-byte parameter
                    // string and the 8-byte delimiter, it is 123.
                    dos.writeInt(splitDataBytes[i].length+paramInfo.getBytes().length+pageDelim.getBytes().length);
                    dos.write(splitDataBytes[i]);
                    dos.write(paramInfo.getBytes());
                    dos.write(pageDelim.getBytes());
                }

                // The copy receives exactly the same records as original.mtx.
                if(isDocNo && doc_dos != null) {

                    for(int i=0; i < bt.countToken(); i++) {

                        doc_dos.writeByte(mrdKind);
                        doc_dos.writeInt(mrdUrlBytes.length);
                        doc_dos.write(mrdUrlBytes);
                        doc_dos.writeInt(splitDataBytes[i].length+paramInfo.getBytes().length+pageDelim.getBytes().length);
                        doc_dos.write(splitDataBytes[i]);
                        doc_dos.write(paramInfo.getBytes());
                        doc_dos.write(pageDelim.getBytes());
                    }
                }

            } else {

                // Without saveurl, every page record embeds the whole design, so the design is
                // repeated once per page.
                for(int i=0; i < bt.countToken(); i++) {

                    dos.writeByte(mrdKind);
                    dos.writeInt(mrdBytes.length);
                    dos.write(mrdBytes);
                    dos.writeInt(splitDataBytes[i].length+paramInfo.getBytes().length+pageDelim.getBytes().length);
                    dos.write(splitDataBytes[i]);
                    dos.write(paramInfo.getBytes());
                    dos.write(pageDelim.getBytes());
                }

                if(isDocNo && doc_dos != null) {

                    for(int i=0; i < bt.countToken(); i++) {

                        doc_dos.writeByte(mrdKind);
                        doc_dos.writeInt(mrdBytes.length);
                        doc_dos.write(mrdBytes);
                        doc_dos.writeInt(splitDataBytes[i].length+paramInfo.getBytes().length+pageDelim.getBytes().length);
                        doc_dos.write(splitDataBytes[i]);
                        doc_dos.write(paramInfo.getBytes());
                        doc_dos.write(pageDelim.getBytes());
                    }
                }
            }

        } else {

            // Without page matrix there is a single record holding the whole data, with the
            // parameter text included if the earlier step appended it.
            if(isSaveUrl) {

                byte mrdUrlBytes[];

                if(L.isUnicodeVersion()) {

                    mrdUrlBytes = mrdUrl.getBytes("UnicodeLittleUnmarked");
                } else {

                    mrdUrlBytes = mrdUrl.getBytes();
                }

                // Same kind byte rule as mrdKind above, with 1 for the URL form.
                if(isAiscript) {

                    dos.writeByte(3);

                } else if(isAiscript25) {

                    dos.writeByte(4);

                } else {

                    dos.writeByte(1);
                }

                dos.writeInt(mrdUrlBytes.length);
                dos.write(mrdUrlBytes);

                // tempDataBytes is the parameter-extended data or plain dataBytes, as chosen
                // above.
                dos.writeInt(tempDataBytes.length);
                dos.write(tempDataBytes);

                if(isDocNo && doc_dos != null) {

                    if(isAiscript) {

                        doc_dos.writeByte(3);

                    } else if(isAiscript25) {

                        doc_dos.writeByte(4);

                    } else {

                        doc_dos.writeByte(1);
                    }

                    // The URL length and bytes in this copy come from getBytes() with the default
                    // charset, so in the Unicode build they differ from the record in
                    // original.mtx.
                    doc_dos.writeInt(mrdUrl.getBytes().length);
                    doc_dos.write(mrdUrl.getBytes()); // url
                    doc_dos.writeInt(tempDataBytes.length);
                    doc_dos.write(tempDataBytes);
                }

            } else {

                if(isAiscript) {

                    dos.writeByte(3);

                } else if(isAiscript25) {

                    dos.writeByte(4);

                } else {

                    // Kind 0 marks a record that carries the design bytes themselves.
                    dos.writeByte(0);
                }

                dos.writeInt(mrdBytes.length);
                dos.write(mrdBytes);
                dos.writeInt(tempDataBytes.length);
                dos.write(tempDataBytes);

                if(isDocNo && doc_dos != null) {

                    if(isAiscript) {

                        doc_dos.writeByte(3);

                    } else if(isAiscript25) {

                        doc_dos.writeByte(4);

                    } else {

                        doc_dos.writeByte(0);
                    }

                    doc_dos.writeInt(mrdBytes.length);
                    doc_dos.write(mrdBytes);
                    doc_dos.writeInt(tempDataBytes.length);
                    doc_dos.write(tempDataBytes);
                }
            }
        }

        // Closing flushes all records before the library opens original.mtx.
        dos.close();

        if(isDocNo && doc_dos != null){
            doc_dos.close();
        }

        // --------------
        // MRD매트릭스
        // --------------
        int iRet = 0;
        MaMakeCode clMaMakeCode = new MaMakeCode();

        // Page matrix calls the multi-record function with mode 2, rmultipage calls it with mode
        // 1, and otherwise the single-record function is called with mode 1; every call receives
        // the same input, output, configuration path and size.
        if(isPageMatrix) {

            if(debug)
                RdLog.Log("", "", "[DEBUG MarkanyAgent] insert2DCodeDataFileMulti(\"" + tempMrdPath + "/original.mtx\", \"" + tempMrdPath + "/result.mtx\", 2, \"" + configPath + "\", " + width + ", " + height + ")", 0);

            iRet = clMaMakeCode.insert2DCodeDataFileMulti(tempMrdPath + "/original.mtx", tempMrdPath + "/result.mtx", 2, configPath, width, height);

        } else if(isMultipage) {

            if(debug)
                RdLog.Log("", "", "[DEBUG MarkanyAgent] insert2DCodeDataFileMulti(\"" + tempMrdPath + "/original.mtx\", \"" + tempMrdPath + "/result.mtx\", 1, \"" + configPath + "\", " + width + ", " + height + ")", 0);

            iRet = clMaMakeCode.insert2DCodeDataFileMulti(tempMrdPath + "/original.mtx", tempMrdPath + "/result.mtx", 1, configPath, width, height);

        } else {

            if(debug)
                RdLog.Log("", "", "[DEBUG MarkanyAgent] insert2DCodeDataFile(\"" + tempMrdPath + "/original.mtx\", \"" + tempMrdPath + "/result.mtx\", 1, \"" + configPath + "\", " + width + ", " + height + ")", 0);

            iRet = clMaMakeCode.insert2DCodeDataFile(tempMrdPath + "/original.mtx", tempMrdPath + "/result.mtx", 1, configPath, width, height);
        }

        // A return of 0 is success. Each listed nonzero code is turned into its own message, any
        // other code into a general one, and the code is appended in brackets; matrixBytes is then
        // left unchanged.
        if(iRet != 0) {
            if(iRet == 1331)
                errMsg = ErrorMessage.get("00232")+" 에러코드:["+iRet+"]";
            else if(iRet == 1332)
                errMsg = ErrorMessage.get("00233")+" 에러코드:["+iRet+"]";
            else if(iRet == 1340)
                errMsg = ErrorMessage.get("00234")+" 에러코드:["+iRet+"]";
            else if(iRet == 1341)
                errMsg = ErrorMessage.get("00235")+" 에러코드:["+iRet+"]";
            else if(iRet == 4524)
                errMsg = ErrorMessage.get("00236")+" 에러코드:["+iRet+"]";
            else if(iRet == 4531)
                errMsg = ErrorMessage.get("00237")+" 에러코드:["+iRet+"]";
            else if(iRet == 4602)
                errMsg = ErrorMessage.get("00238")+" 에러코드:["+iRet+"]";
            else if(iRet == 4603)
                errMsg = ErrorMessage.get("00239")+" 에러코드:["+iRet+"]";
            else if(iRet == 4616)
                errMsg = ErrorMessage.get("00240")+" 에러코드:["+iRet+"]";
            else if(iRet == 4632)
                errMsg = ErrorMessage.get("00241")+" 에러코드:["+iRet+"]";
            else if(iRet == 4637)
                errMsg = ErrorMessage.get("00242")+" 에러코드:["+iRet+"]";
            else if(iRet == 4642)
                errMsg = ErrorMessage.get("00243")+" 에러코드:["+iRet+"]";
            else if(iRet == -451)
                errMsg = ErrorMessage.get("00244")+" 에러코드:["+iRet+"]";
            else
                errMsg = ErrorMessage.get("00245")+" 에러코드:["+iRet+"]";

        } else {

            File matrixFile  = new File(tempMrdPath + "/result.mtx");
            // result.mtx is loaded whole into matrixBytes, sized to the file length.
            matrixBytes = new byte[(int)matrixFile.length()];
            FileInputStream fis = new FileInputStream(tempMrdPath + "/result.mtx");

            int pos  = 0;
            int size = 10;

            // Reads up to 10 bytes per call and shrinks the request to the remaining count near
            // the end; at 0 remaining, read returns 0 and the loop stops.
            while ((size = fis.read(matrixBytes, pos, size)) > 0) {

                pos += size;
                int temp = matrixBytes.length - pos;
                if (temp < 10) size = temp;
            }

            fis.close();
        }
    }

    /**
     * 로컬에 mrd,data데이터 파일을 만든다.
     * @param data
     * @param fileName
     * @throws Exception
     */
    void saveFile(byte[] data, String fileName) throws Exception {

        // Markany 서비스 매니저로 넘어가는 값을 임시 저장할 경로
        String reportAbsPath = rp.getProperty("server.webpath") + "/" + rp.getProperty("server.mrdpath");
        String tempMrdPath   = reportAbsPath + "/markany/" + rdID;

        // Mrd파일 임시저장 Directory가 없으면 만든다.
        RDUtil.checkingMakeDirectory(tempMrdPath);

        // The file name decides the role: a ".mrd" name sets mrdPath and any other name sets
        // dataPath, which getMatrix later appends to and reads.
        if(fileName.endsWith(".mrd"))
            mrdPath = tempMrdPath + "/" + fileName;
        else
            dataPath= tempMrdPath + "/" + fileName;

        // An existing file with the same name in the directory is overwritten.
        FileOutputStream fos = new FileOutputStream(tempMrdPath + "/" + fileName);
        fos.write(data);
        fos.close();
    }

    /**
     * path의 정보로 Mrd,Data파일을 로컬에 남긴다.
     * @param path
     * @throws Exception
     */
    boolean saveAsFile(String path) throws Exception {

        // Markany 서비스 매니저로 넘어가는 값을 임시 저장할 경로
        String reportAbsPath = rp.getProperty("server.webpath") + "/" + rp.getProperty("server.mrdpath");
        String tempMrdPath   = reportAbsPath + "/markany/" + rdID;

        // Mrd파일 임시저장 Directory가 없으면 만든다.
        RDUtil.checkingMakeDirectory(tempMrdPath);

        // Both paths are fixed before generation so that the files written by the generator can be
        // read back below.
        mrdPath  = tempMrdPath + File.separator + conversionMrdName;
        dataPath = tempMrdPath + File.separator + dataName;

        RdFileGenarator mrd = null;

        try {

            boolean ret = false;
            RdFileLogger logger = RdLogManager.getInstance().getCertLog();

            // Service type 12 uses the plain generator and 16 the SAP variant; for any other value
            // no generator is created.
            if(realServiceType == 12) {

                mrd = new RdFileGenarator(null,  path, tempMrdPath, "", logger, param);

            } else if(realServiceType == 16) {

                mrd = new RdFileGenaratorSap(path, tempMrdPath, "", logger, param, false);
            }

            // With pageMatrix set, the generator also receives the pageMatrix value when it writes
            // the data file.
            if(isPageMatrix) {

                ret = mrd._GenDataFileForMatrix(conversionMrdName, dataName, pageMatrix);

            } else {

                ret = mrd._GenDataFile(conversionMrdName, dataName);
            }

            // A failed generation writes an error to the response and returns false; the finally
            // block still closes the generator.
            if(!ret){

                writeError(ErrorMessage.get("00229"));
                return false;
            }

            mrd.closeFile();

        } catch (Exception e) {

            throw e;
        } finally {

            if(mrd != null)
                mrd.closeFile();
        }

        FileInputStream fis = null;

        try {

          File mrdFile = new File(mrdPath);
          // mrdBytes is filled from the generated design, which setBarcodeSize and getMatrix use.
          mrdBytes     = new byte[(int)mrdFile.length()];
          fis          = new FileInputStream(mrdPath);

          int pos  = 0;
          int size = 10;

          while ((size = fis.read(mrdBytes, pos, size)) > 0) {

            pos += size;
            int temp = mrdBytes.length - pos;
            if (temp < 10) size = temp;
        }

        } catch (Exception e) {

            throw e;
          } finally {

              if (fis != null) {
                    fis.close();
              }
          }

        fis = null;

        try {

          File dataFile = new File(dataPath);
          // dataBytes is sized to the data file; an empty file gives a zero-length array and no
          // read.
          dataBytes     = new byte[(int)dataFile.length()];

          if(dataFile.length() > 0) {

              fis = new FileInputStream(dataPath);

              int pos  = 0;
              int size = 1;

            // Copies the data file one byte per read until size drops to 0.
            while ((size = fis.read(dataBytes, pos, size)) > 0) {

                pos += size;
                int temp = dataBytes.length - pos;
                if (temp < 1) size = temp;
            }
        }

         } catch (Exception e) {

             throw e;

           } finally {

                if (fis != null) {
                    fis.close();
                }
            }

        // true means both files were generated and loaded into memory.
        return true;
    }

    /**
     * DocNo 저장 모드를 켠다.
     * @param mrd
     * @param data
     * @throws Exception
     */
    void saveFilesByDocNo(byte[] mrd, byte[] data) throws Exception {

        // Only sets the flag; the two arrays are not stored here.
        isDocNo = true;
    }

    /**
     * 임시 서버 디렉토리에 Mrd파일을 임시로 만든다.
     * @param data
     * @throws Exception
     */
    void backUpMrd(byte[] data, String mrdName) throws Exception {

        String reportAbsPath = rp.getProperty("server.webpath") + "/" + rp.getProperty("server.mrdpath");
        // The directory is named after the design file minus its last four characters, so "a.mrd"
        // is stored in markany/a; names shorter than four characters throw.
        String tempMrdPath   = reportAbsPath + "/markany/" + mrdName.substring(0, mrdName.length()-4);

        // Mrd파일 임시저장 Directory가 없으면 만든다.
        RDUtil.checkingMakeDirectory(tempMrdPath);

        // mrdUrl is rebuilt from the server.serverip and server.mrdpath properties to point at the
        // stored copy, and getMatrix sends it when saveurl is "1".
        String tempMrdUrl = "http://" + rp.getProperty("server.serverip") + "/" + rp.getProperty("server.mrdpath") + "/markany/" + mrdName.substring(0, mrdName.length()-4);
        mrdUrl       = tempMrdUrl + "/" + mrdName;

        FileOutputStream fos = new FileOutputStream(tempMrdPath + "/" + mrdName);
        fos.write(data);
        fos.close();
    }

    /**
     * 임시로 만든 mrd,data파일들을 일괄 삭제한다.
     */
    void deleteFiles() {

        try {

            String reportAbsPath = rp.getProperty("server.webpath") + "/" + rp.getProperty("server.mrdpath");
            String tempMrdPath   = reportAbsPath + "/markany/" + rdID;

            File tempDir = new File(tempMrdPath);

            // Each entry is deleted one by one because File.delete removes a directory only when
            // it is empty.
            String files[] = tempDir.list();

            for (int i=0; i < files.length; i++) {

                File tempFile = new File(tempMrdPath + "/" + files[i]);
                tempFile.delete();
            }

            // The directory is removed last, after its files are gone.
            tempDir.delete();

        } catch (Exception e) {

            // Any exception is only logged, including when the directory does not exist and list
            // returns null, so cleanup never fails the request.
            RdLog.Log(getClass().getName(), "deleteFiles", e, 2);
        }
    }
}
