/*
 * BcqreAgent prepares a report form and its data on disk and turns them into a matrix file through
 * EzIssuerJava, then loads the result into memory. getParameters must run first, since it sets
 * rdID and the script and save-URL flags that every later step reads. saveFile or saveAsFile, plus
 * backUpMrd when the form is given by URL, stage files under a per-request directory and set
 * mrdPath, dataPath and matrixPath. getMatrix reads those paths and fills matrixBytes or errMsg,
 * and deleteFiles removes the same rdID directory afterwards.
 */
package m2soft.rdsystem.server.core.rddbagent.cert;

import com.bcqre.lib.EzIssuerJava;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;

import m2soft.rdsystem.server.RDHttpRequest;
import m2soft.rdsystem.server.RDHttpResponse;
import m2soft.rdsystem.server.RDOutputStream;
import m2soft.rdsystem.server.core.rddbagent.rdfile.RdFileGenarator;
import m2soft.rdsystem.server.core.rddbagent.util.RDUtil;
import m2soft.rdsystem.server.log.l.RdLog;
import m2soft.rdsystem.server.logger.RdFileLogger;
import m2soft.rdsystem.server.logger.RdLogManager;
import m2soft.rdsystem.server.resource.ErrorMessage;

/**
 * This class is implementation for BcqreAgent.<br>
 * actual processing of EzIssuer is here.<br>
 */

public class BcqreAgent extends CertAgent {

    public BcqreAgent(RDOutputStream out, RDHttpResponse response,
                      RDHttpRequest request, boolean iencoding, boolean oencoding) {
        super(out, response, request, iencoding, oencoding);
    }

    /**
     * Parse the request parameters
     */
    void getParameters() throws Exception {
        mrdUrl = req.getParameter("mrdurl");
        dataUrl = req.getParameter("dataurl");
        saveUrl = req.getParameter("saveurl");
        param = req.getParameter("param");
        rdata = req.getParameter("rdata");
        serviceType = req.getParameter("ServiceType");
        rpost = req.getParameter("rpost");
        rpostType = req.getParameter("rposttype");
        docNo = req.getParameter("docno");
        // The millisecond timestamp names the per-request staging directory that saveFile,
        // saveAsFile and deleteFiles all rebuild from this same value.
        rdID = Long.toString(System.currentTimeMillis());

        if (!(mrdUrl == null || mrdUrl.equals(""))) {
            // Backslashes become forward slashes so the name after the last '/' is taken; with no
            // slash at all lastIndexOf gives -1 and mrdName is the whole string.
            mrdUrl = RDUtil.replace(mrdUrl, "\\", "/");
            mrdName = mrdUrl.substring(mrdUrl.lastIndexOf('/') + 1);
        }
        // Only the exact value "1" turns on URL sources; any other value leaves the flag as it
        // was.
        if (saveUrl != null && saveUrl.equals("1")) isSaveUrl = true;

        // "/rfaiscript25" is tested first because it also contains "/rfaiscript", so a param with
        // "/RFAIScript25" sets only isAiscript25; the match ignores case.
        if (!(param == null || param.toLowerCase().indexOf("/rfaiscript25") < 0)) isAiscript25 = true;
        else if (!(param == null || param.toLowerCase().indexOf("/rfaiscript") < 0)) isAiscript = true;
    }

    /**
     * Get a Matrix
     *
     * @throws Exception
     */
    void getMatrix() throws Exception {
        // Without a profile path no matrix is attempted and errMsg gets message 00211.
        String strXmlFilePath = rp.getProperty("bcqre.xmlpath");
        if (strXmlFilePath != null && !strXmlFilePath.equals("")) {
            String ret = EzIssuerJava.LoadProfile1(strXmlFilePath);
            if (debug) RdLog.Log("", "", "LoadProfile1 : " + ret, 0);
            // The library replies with a status string, and success is any reply starting with
            // "ok" in any case; otherwise errMsg names the profile path.
            if (ret.toLowerCase().startsWith("ok")) {
                // append the parameters to the data file
                if (!(param == null || param.trim().equals("")) && !(isAiscript) && !(isAiscript25)) {
                    // The writer opens in append mode, so the staged data is kept and the param
                    // line is added after it, preceded by a line break.
                    FileWriter fw = new FileWriter(dataPath, true);
                    BufferedWriter bw = new BufferedWriter(fw);
                    PrintWriter fout = new PrintWriter(bw);
                    fout.println("");           // next line
                    fout.println("//PARAM//" + param);
                    fout.close();
                }
                // The source is two "prefix%path$" entries, first the form and then the data; for
                // example, with no save URL, a plain script, mrdPath "/t/a.mrd" and dataPath
                // "/t/d.txt" it becomes "M2F%/t/a.mrd$M2D%/t/d.txt$".
                String source = null;
                if (isSaveUrl) {
                    if (isAiscript)
                        source = "M2U%" + mrdUrl + "$" + "M2S1%" + dataPath + "$";
                    else if (isAiscript25)
                        source = "M2U%" + mrdUrl + "$" + "M2S2%" + dataPath + "$";
                    else
                        source = "M2U%" + mrdUrl + "$" + "M2D%" + dataPath + "$";
                } else {
                    if (isAiscript)
                        source = "M2F%" + mrdPath + "$" + "M2S1%" + dataPath + "$";
                    else if (isAiscript25)
                        source = "M2F%" + mrdPath + "$" + "M2S2%" + dataPath + "$";
                    else
                        source = "M2F%" + mrdPath + "$" + "M2D%" + dataPath + "$";
                }
                // The output path carries the same trailing "$" as each source entry.
                String result = matrixPath + "$";
                if (debug) {
                    RdLog.Log("", "", "[DEBUG BcqreAgent] source = " + source, 0);
                    RdLog.Log("", "", "[DEBUG BcqreAgent] result = " + result, 0);
                }

                // Both script modes go through CreateMultiMatrix, and the plain case through
                // CreateMatrix1.
                if (isAiscript || isAiscript25)
                    ret = EzIssuerJava.CreateMultiMatrix("default", "default", "default$", source, result);
                else
                    ret = EzIssuerJava.CreateMatrix1("default", "default", "default$", source, result);

                if (debug) {
                    if (isAiscript || isAiscript25)
                        RdLog.Log(getClass().getName(), "getMatrix()", "CreateMultiMatrix : " + ret, 0);
                    else
                        RdLog.Log(getClass().getName(), "getMatrix()", "CreateMatrix1 : " + ret, 0);
                }

                // The buffer is sized to the file, and the loop reads at most 10 bytes at a time,
                // shrinking the request to the remainder; for a 25-byte file it reads 10, 10 and
                // 5, then asks for 0, gets 0 and stops.
                if (ret.toLowerCase().startsWith("ok")) {
                    File mtFile = new File(matrixPath);
                    matrixBytes = new byte[(int) mtFile.length()];
                    FileInputStream fis = new FileInputStream(matrixPath);
                    int pos = 0;
                    int size = 10;
                    while ((size = (fis.read(matrixBytes, pos, size))) > 0) {
                        pos += size;
                        int temp = matrixBytes.length - pos;
                        if (temp < 10) size = temp;
                    }
                    fis.close();
                } else {
                    // On failure the library's own reply text becomes the error message.
                    errMsg = ret;
                }
            } else {
                errMsg = ErrorMessage.get("00212") + " : " + strXmlFilePath;
            }
        } else {
            errMsg = ErrorMessage.get("00211");
        }
    }

    /**
     * Save a file to temporary directory of server to make a Matrix
     *
     * @param data
     * @param fileName
     * @throws Exception
     */
    void saveFile(byte[] data, String fileName) throws Exception {
        String reportAbsPath = rp.getProperty("server.webpath") + "/"
                + rp.getProperty("server.mrdpath");
        // Files go to webpath/mrdpath/bcqre/<rdID>, the directory that deleteFiles later empties.
        String tempMrdPath = (reportAbsPath + "/bcqre/" + rdID);
        // Canonical checking rejects a fileName such as "../x.mrd" before any directory is made or
        // file written.
        checkInside(tempMrdPath, tempMrdPath + "/" + fileName);
        RDUtil.checkingMakeDirectory(tempMrdPath);
        // The ".mrd" suffix decides which path is set, so one call for the form and one for the
        // data fill both paths that getMatrix uses.
        if (fileName.endsWith(".mrd"))
            mrdPath = tempMrdPath + "/" + fileName;
        else
            dataPath = tempMrdPath + "/" + fileName;
        matrixPath = tempMrdPath + "/" + matrixName;

        FileOutputStream fos = new FileOutputStream(tempMrdPath + "/"
                + fileName);
        fos.write(data);
        fos.close();
    }

    /**
     * Save a Files to temporary directory of server to make a Matrix.
     *
     * @param path
     * @return true if success
     * @throws Exception
     */
    boolean saveAsFile(String path) throws Exception {
        // save mrd and data with new File Name - Temp use
        String reportAbsPath = rp.getProperty("server.webpath") + "/" +
                rp.getProperty("server.mrdpath");
        String tempMrdPath = (reportAbsPath + "/bcqre/" + rdID);
        RDUtil.checkingMakeDirectory(tempMrdPath);
        // All three paths point into the rdID directory, where the generator writes the converted
        // form and data files.
        this.mrdPath = tempMrdPath + File.separator + conversionMrdName;
        this.dataPath = tempMrdPath + File.separator + dataName;
        this.matrixPath = tempMrdPath + File.separator + matrixName;
        RdFileGenarator mrd = null;
        try {
            boolean ret = false;
            RdFileLogger logger = RdLogManager.getInstance().getCertLog();
            mrd = new RdFileGenarator(null, path, tempMrdPath, "", logger, param);
            // If generation fails, an error is written to the response and false tells the caller
            // to stop; exceptions are rethrown after the finally block closes the generator.
            ret = mrd._GenDataFile(conversionMrdName, dataName);
            if (!ret) {
                this.writeError(ErrorMessage.get("00213"));
                return false;
            }
            mrd.closeFile();

        } catch (Exception e) {
            throw e;
        } finally {
            if (mrd != null) mrd.closeFile();
        }

        FileInputStream fis = null;
        try {
            File mrdFile = new File(mrdPath);
            // The generated form is read back in the same way as the matrix, in chunks of up to 10
            // bytes until the remaining count reaches 0.
            mrdBytes = new byte[(int) mrdFile.length()];
            fis = new FileInputStream(mrdPath);
            int pos = 0;
            int size = 10;
            while ((size = (fis.read(this.mrdBytes, pos, size))) > 0) {
                pos += size;
                int temp = mrdBytes.length - pos;
                if (temp < 10) size = temp;
            }
        } catch (Exception e) {
            throw e;
        } finally {
            if (fis != null)
                fis.close();
        }

        fis = null;
        try {
            File dataFile = new File(dataPath);
            // The data file is read one byte per call; an empty file leaves a zero-length array
            // and no stream is opened, and a 3-byte file takes three reads of 1 and then a read of
            // 0.
            dataBytes = new byte[(int) dataFile.length()];
            if (dataFile.length() > 0) {
                fis = new FileInputStream(dataPath);
                int pos = 0;
                int size = 1;
                while ((size = (fis.read(this.dataBytes, pos, size))) > 0) {
                    pos += size;
                    int temp = dataBytes.length - pos;
                    if (temp < 1) size = temp;
                }
            }
        } catch (Exception e) {
            throw e;
        } finally {
            if (fis != null)
                fis.close();
        }

        return true;
    }

    /**
     * Save the result form and data under the document number directory.
     *
     * @param mrd
     * @param data
     * @throws Exception
     */
    void saveFilesByDocNo(byte[] mrd, byte[] data) throws Exception {
        String reportAbsPath = rp.getProperty("server.webpath") + "/" +
                rp.getProperty("server.mrdpath");
        // Results are kept under bcqre/DocNo/<docNo>, so a repeated document number overwrites
        // form.mrd and data.txt there.
        String tempMrdPath = (reportAbsPath + "/bcqre/"
                + "DocNo" + "/" + docNo);
        // This rejects a docNo such as "../x" that would resolve outside the DocNo directory.
        checkInside(reportAbsPath + "/bcqre/" + "DocNo", tempMrdPath);
        RDUtil.checkingMakeDirectory(tempMrdPath);

        if (debug) RdLog.Log("", "", "[DEBUG BcqreAgent] Result Mrd Path = " + tempMrdPath + "/form.mrd", 0);
        FileOutputStream fos_mrd = new FileOutputStream(tempMrdPath + "/form.mrd");
        fos_mrd.write(mrd);
        fos_mrd.close();

        if (debug) RdLog.Log("", "", "[DEBUG BcqreAgent] Result Data Path = " + tempMrdPath + "/data.txt", 0);
        FileOutputStream fos_data = new FileOutputStream(tempMrdPath + "/data.txt");
        fos_data.write(data);
        fos_data.close();
    }

    /**
     * Save the MRD file under the report path and set its URL
     * ([server ip + mrd path]) as the source for the Matrix.
     *
     * @param data
     * @param mrdName
     * @throws Exception
     */
    void backUpMrd(byte[] data, String mrdName) throws Exception {
        String reportAbsPath = rp.getProperty("server.webpath") + "/" +
                rp.getProperty("server.mrdpath");
        // The last four characters of mrdName are dropped to name the directory, so "form.mrd" is
        // stored in bcqre/form/form.mrd.
        String tempMrdPath = (reportAbsPath + "/bcqre/" + mrdName.substring(0, mrdName.length() - 4));
        // The first check keeps the derived directory under bcqre, and the second keeps the file
        // inside that directory.
        checkInside(reportAbsPath + "/bcqre", tempMrdPath);
        checkInside(tempMrdPath, tempMrdPath + "/" + mrdName);
        RDUtil.checkingMakeDirectory(tempMrdPath);

        String tempMrdUrl = "http://" + rp.getProperty("server.serverip") +
                "/" + rp.getProperty("server.mrdpath") + "/bcqre/" + mrdName.substring(0, mrdName.length() - 4);
        // The URL points at the file written below and becomes the "M2U" source in getMatrix when
        // save URLs are on.
        mrdUrl = tempMrdUrl + "/" + mrdName;
        if (debug) RdLog.Log("", "", "[DEBUG BcqreAgent] mrdUrl= " + mrdUrl, 0);

        FileOutputStream fos = new FileOutputStream(tempMrdPath + "/" + mrdName);
        fos.write(data);
        fos.close();
    }

    private static void checkInside(String base, String path) throws IOException {
        String baseDir = new File(base).getCanonicalPath();
        String target = new File(path).getCanonicalPath();
        // Canonical paths resolve ".." and links before the compare, and the separator is added so
        // that, for base "/a/b", the path "/a/bc" is refused while "/a/b/c" passes.
        if (!target.equals(baseDir) && !target.startsWith(baseDir.endsWith(File.separator) ? baseDir : baseDir + File.separator))
            throw new IOException("Invalid path: " + path);
    }

    /**
     * Delete a files in the temporary directory(files for making a Matrix)
     */
    void deleteFiles() {
        try {
            String reportAbsPath = rp.getProperty("server.webpath") + "/" +
                    rp.getProperty("server.mrdpath");
            String tempMrdPath = (reportAbsPath + "/bcqre/" + rdID);
            File tempDir = new File(tempMrdPath);
            // If the directory does not exist, list() returns null, and the resulting exception is
            // caught and logged rather than thrown.
            String files[] = tempDir.list();
            for (int i = 0; i < files.length; i++) {
                File tempFile = new File(tempMrdPath + "/" + files[i]);
                tempFile.delete();
            }
            // The directory can be removed only after its entries are gone, which is why the files
            // are deleted first.
            tempDir.delete();
        } catch (Exception e) {
            RdLog.Log(getClass().getName(), "deleteFiles", e, 2);
        }
    }
}
