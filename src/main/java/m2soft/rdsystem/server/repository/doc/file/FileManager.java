package m2soft.rdsystem.server.repository.doc.file;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.file.Path;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.StringTokenizer;
import java.util.Vector;

import m2soft.rdsystem.server.RDOutputStream;
import m2soft.rdsystem.server.core.rddbagent.rdfile.RdmrdFile;
import m2soft.rdsystem.server.core.rddbagent.util.RDUtil;
import m2soft.rdsystem.server.core.rddbagent.util.RdProperties;
import m2soft.rdsystem.server.log.l.RdLog;
import m2soft.rdsystem.server.repository.doc.MrdDesc;

/**
 * This class manages a mrd file. A .inf file is intermediately produced so that it manages the mrd file temporarily.
 */
public class FileManager {
    public static boolean debug = false;
    public final static int CREATED = 0;
    public final static int CHECKOUT = 1;
    public final static int CHECKIN = 2;
    final String defaultUser = "admin";
    final String defaultGroup = "Administrator";
    final String historyDelim = "@";
    final String hKey = "mrd.history";
    String dateFormat = "yyyy-MM-dd HH:mm:ss a";
    SimpleDateFormat sf = new SimpleDateFormat(dateFormat, Locale.ENGLISH);
    String[] keys = {"mrd.mrdID", "mrd.filename", "mrd.checkOut",
                "mrd.checkoutee",
                "mrd.abortCheckOutBy", "mrd.abortCheckoutee",
                "mrd.abortCheckOutDate", "mrd.relPath", "mrd.reqip",
                "mrd.creator", "mrd.created",
                "mrd.modifier", "mrd.modified",
                "mrd.group", "mrd.enabledGroups", "mrd.description"
    };
    static ArrayList historyTable = null; //a historyTable shared by all FileManager instances
    int limit = 5; //the limit limits the size of the history records of a document.
    int historyTableSize = 100; //the historyTable stores the 100 recent history regardless of a document
    String absPath = null;
    String backupPath = null;
    static SimpleDateFormat checkin_dateFormat = new SimpleDateFormat("yyyyMMddHHmmssSSS");
    SimpleDateFormat defaultMrdId = new SimpleDateFormat("ssSSS");


    public FileManager(String absPath, String backupPath) {
        this.absPath = absPath;
        this.backupPath = backupPath;

        if (debug) System.out.println("FileManager: Absolute Path: " + absPath);
        historyTable = new ArrayList();
    }


    /**
     * Set the history record limit.
     *
     * @param limit history record limit number
     */
    public void setHistoryRecordLimit(int limit) {
        this.limit = limit;
    }


    /**
     * Upload a mrd. <br>
     *
     * @param dirPath  relative dir path
     * @param mrd      a MrdDesc object that contains document description
     * @param tempFile a temporary file holding the uploaded mrd
     * @return the total uploaded bytes of the mrd, or -1 when it could not be stored
     */
    public int upload(String dirPath, MrdDesc mrd, File tempFile) {

        int savedSize = 0;

        savedSize = addMrd(dirPath, mrd, CREATED, tempFile);
        if (savedSize < 0) return savedSize;

        //create a description for the mrd
        saveInf(dirPath, mrd, CHECKIN);

        return savedSize;
    }

    /**
     * download a mrd. the absolute path must be equal to the one in the server
     * where the servlet is running
     *
     * @param dirPath relative dir path
     * @param mrdName target document id
     * @param rdOut   OutputStream to write data downloaded
     */
    public void download(String dirPath, String mrdName, RDOutputStream rdOut) {
        download(dirPath, mrdName, rdOut, false);
    }

    /**
     * download a mrd. the absolute path must be equal to the one in the server
     * where the servlet is running
     *
     * @param dirPath    relative dir path
     * @param mrdName    target document id
     * @param rdOut      OutputStream to write data downloaded
     * @param isfull_path If it is true then fullPath(absolute path)
     *                    is used to download a file, or the file is downloaded
     *                    by a relative path from the absolute path of FileManager.
     */
    public void download(String dirPath, String mrdName, RDOutputStream rdOut,
                         boolean isfull_path) {
        String fullPath = "";
        if (isfull_path) {
            fullPath = dirPath;
        } else {
            fullPath = getAbsolutePath(dirPath + "/" + mrdName);
        }

        BufferedInputStream in = null;

        try {
            in = new BufferedInputStream(new FileInputStream(fullPath));

            int r = 0;
            byte buff[] = new byte[1024];

            while ((r = in.read(buff)) != -1) {
                rdOut.write(buff, 0, r);
            }

        } catch (FileNotFoundException fne) {
            System.out.println("FileManager: download: FileNotFoundException reported: " +
                        fne.getMessage());

            if (debug) fne.printStackTrace();
        } catch (IOException ie) {
            System.out.println("FileManager: download: IOException reported: " +
                        ie.getMessage());

            if (debug) ie.printStackTrace();
        } catch (Exception e) {
            System.out.println("FileManager: download: Exception reported: " +
                        e.getMessage());

            if (debug) e.printStackTrace();
        } finally {
            try {
                if (in != null) in.close();
            } catch (Exception ee) {
                ee.printStackTrace();
            }

            rdOut.flush();
        }
    }

    /**
     * Check-in a mrd. <br>
     * To check-in, a MrdDesc instance of the target mrd must be provided.
     *
     * @param dirPath     relative dir path
     * @param mrd         MrdDesc describing the mrd to be checked-in
     * @param modifier    the user checking in, or null to keep the current modifier
     * @param description the check-in description, or null to keep the current one
     * @param tempFile    a temporary file holding the check-in mrd
     * @return the total uploaded bytes of the check-in mrd, or -1 when it could not be stored
     */
    public int checkIn(String dirPath, MrdDesc mrd, String modifier,
                String description, File tempFile) {

        boolean isCheckedOut = mrd.isCheckedOut();

        //if the mrd is really checked-out as noted in the .inf
        int savedSize = 0;

        if (isCheckedOut == true) {

            Calendar cr = Calendar.getInstance();
            Date modifiedDate = cr.getTime();

            //set the chek-in info
            mrd.setCheckedOut(false);
            if (modifier != null) mrd.setModifier(modifier);
            if (description != null) {
                mrd.setDescription(setFormattedDescription(description));
            }
            mrd.setModifiedDate(modifiedDate);

            //write the checked-in mrd to the repository
            savedSize = addMrd(dirPath, mrd, CHECKIN, tempFile);
            if (savedSize < 0) mrd.setCheckedOut(true); // not stored: still checked out

            return savedSize;
        }

        return savedSize;
    }


    /**
     * Check out the mrd from the repository.For the latest version's check out.<br>
     * To check out the mrd, a checkoutee needs to be also required. <br>
     * The checkoutee would be the user requesting the check-out.
     *
     * @param dirPath     relative directory path in the repositor
     * @param mrdName     mrd name to find the mrd in the repository in the absolute
     * @param checkoutee  the user id checking out
     * @param rdOut       an OutputStream to be written to download the checked-out mrd
     * @param downloadFile if true the desired mrd will be downloaded
     * @return File It will be returned if it is checked out from DB and the file
     * is saved into the File successfully
     */
    public File checkOut(String dirPath,
                         String mrdName,
                         String checkoutee,
                         RDOutputStream rdOut,
                         boolean downloadFile) {

        MrdDesc mrd = getMrdDesc(dirPath, mrdName);
        if (mrd == null) {
            return null;
        }
        boolean isCheckedOut = mrd.isCheckedOut();

        //proceed checking out only when it is not checked out.
        if (isCheckedOut == false) {
            //establish the latest check out
            mrd.setCheckedOut(true);
            mrd.setCheckoutee(checkoutee);

            //send the checked-out mrd to the user
            if (downloadFile) {
                download(dirPath, mrdName, rdOut, false);
            }

            //write back the .inf
            saveInf(dirPath, mrd, CHECKOUT);

            Object obj = mrd.getObject();

            if (obj instanceof File) {
                File file = (File) obj;
                return file;
            } else {
                return null;
            }
        }

        return null;
    }


    /**
     * Cancel the checking out of the mrd. <br>
     *
     * @param dirPath relative dir path
     * @param mrd     MrdDesc of the checked-out mrd
     * @return boolean true if success or false when it fails.
     */
    public boolean undoCheckOut(String dirPath, MrdDesc mrd) {
        //get mrd description
        boolean isCheckedOut = mrd.isCheckedOut();


        if (isCheckedOut == true) {
            //set as not checked-out
            mrd.setCheckedOut(false);

            //write the .inf getting back to the not-checked-out status
            setMrdDesc(dirPath, mrd);

            return true;
        }

        return false;
    }

    /**
     * @param mrd desc
     * @return true: success, false: fail
     */
    public boolean deleteFile(MrdDesc mrd) {
        //delete the mrd file
        boolean ret = false;
        if (mrd != null) {
            Object obj = mrd.getObject();
            if (obj instanceof File) {
                File file = (File) obj;

                String fullFilePath = file.getAbsolutePath();
                // *** delete the mrd file
                ret = file.delete();
                if (!ret) return false;

                // *** delete the .inf file (history)
                File infFile = new File(fullFilePath + ".inf");
                ret = infFile.delete();

                historyTable.remove(mrd);
            }
        }
        return ret;
    }


    /**
     * Get a MrdDesc of the specified mrd.
     *
     * @param dirPath relative dir path
     * @param mrdName mrdName name
     */
    public MrdDesc getInf(String dirPath, String mrdName) {
        return getMrdDesc(dirPath, mrdName);
    }


    /**
     * Set the MrdDesc of the specified mrd. <br>
     * In order to set the fields of the mrd, the mrd must be identified by a path and a user given mrd name all together.
     *
     * @param dirPath relative dir path
     * @param md      MrdDesc of the mrd
     */
    public void setInf(String dirPath, MrdDesc md) {
        setMrdDesc(dirPath, md);
    }


    /**
     * Add a mrd file into the repository. <br>
     *
     * @param dirPath relative dir path
     * @param mrd     MrdDesc instance of the added mrd
     * @param state   status of the mrd add
     * @return the total uploaded bytes of the mrd, or -1 (and no .inf) when it could not be stored
     */
    public int addMrd(String dirPath, MrdDesc mrd, int state, File tempFile) {
        int savedSize = 0;

        savedSize = saveMrd(dirPath, mrd, tempFile);
        if (savedSize < 0) return savedSize;
        // *** Save the info as a temporary .inf
        saveInf(dirPath, mrd, state);

        return savedSize;
    }


    public void setMrdDesc(String dirPath, MrdDesc md) {
        saveInf(dirPath, md, CREATED);
    }

    public void setMrdDescByFilePath(String filePath, MrdDesc md) {
        saveInfByFilePath(filePath, md, CREATED);
    }


    /**
     * Get all the MrdDesc instances in a directory.
     *
     * @param dirPath a dir path where those mrd are all located.
     * @return an array of MrdDesc
     */
    public MrdDesc[] getMrdDesc(String dirPath) {
        String absPath = getAbsolutePath(dirPath);

        File direc = new File(absPath);

        if (direc.isDirectory()) {
            //get the files of the dir
            File[] list = direc.listFiles();

            //read all the .inf files
            //e.g. the most recent info file of sample.mrd
            //is sample.mrd.inf
            File file = null;
            String fileName = null;
            String filePath = null;
            Vector mrdList = new Vector();
            MrdDesc mrdDesc = null;

            for (int i = 0; i < list.length; i++) {
                file = list[i];
                fileName = file.getName();
                filePath = null;

                //filter only the file end with .inf
                if (fileName.endsWith(".inf")) {
                    if (file.isFile()) //must be a file
                    {
						//not to consider an access.inf
						if(fileName.equals("access.inf")) {
							continue;
						}
						
                        filePath = dirPath + "/" + fileName;

                        if (debug) {
                            System.out.println("FileManager: getMrdDesc: reading " +
                                        filePath);
                        }

                        //read the corresponding .inf
                        //where the mrd description
                        //are saved
                        fileName = fileName.substring(0, fileName.indexOf(".inf"));

                        mrdDesc = getMrdDesc(dirPath, fileName);
                        mrdList.addElement(mrdDesc);
                    }
                }
            }

            //change Vector as an array of MrdDesc
            MrdDesc[] mrdDescList = new MrdDesc[mrdList.size()];

            for (int i = 0; i < mrdList.size(); i++) {
                mrdDescList[i] = (MrdDesc) mrdList.elementAt(i);
            }

            return mrdDescList;
        } else {
            System.out.println(
                        "FileManager: getMrdDesc: The specified dirPath " +
                        absPath + " is not a directory.."
            );

            RdLog.Log("FileManger", "getMrdDesc()", "FileManager: getMrdDesc: The specified dirPath " +
                         absPath + " is not a directory..", 0);

            return null;
        }
    }


    /**
     * Get the latest MrdDesc of the specified mrd. <br>
     *
     * @param dirPath relative dir path
     * @param mrdName target mrd
     */
    public MrdDesc getMrdDesc(String dirPath, String mrdName) {
        //is there any MrdDesc corresponding to the specified file in memory?

        MrdDesc mrd = getMrdDescFromMemory(dirPath, mrdName);

        if (mrd != null) {
            return mrd;
        }

        //read from the .inf
        String filePath = dirPath + "/" + mrdName;

        return getMrdDescByFilePath(filePath);
    }


    public MrdDesc getMrdDescByFilePath(String filePath) {

        String aFilePath = getAbsolutePath(filePath);
        String aInfPath = aFilePath + ".inf";

        if (!exists(aInfPath)) {
            if (!mrdExists(filePath)) {
                return null;
            }

            createDefaultInf(filePath);
        }

        RdProperties inf = new RdProperties();
        inf.loadFromFile(aInfPath);

        File mrdFile = new File(aFilePath);

        return getMrdDesc(inf, mrdFile);
    }


    /**
     * determine whether the specified absolute file path really exists.
     *
     * @param absFilePath the absolute file path
     * @return boolean true if so or false if not
     */
    public boolean exists(String absFilePath) {
        File file = new File(absFilePath);

        if (file.exists()) {
            return true;
        }
        return false;
    }


    /**
     * create a default inf for the specified path that is,
     * filePath, where the mrd itself exists but has no inf.
     *
     * @param filePath the file path for creating a info
     */
    public void createDefaultInf(String filePath) {
        String absFilePath = getAbsolutePath(filePath);
        File file = new File(absFilePath);

        if (!file.exists()) {
            System.out.println(
                        "FileManager: createDefaultInf: Error reported while creating a default inf: " +
                        absFilePath + " does not exist.");
        }

        String fileName = file.getName();
        fileName = fileName.substring(0,
                    fileName.indexOf(".mrd"));

        String mrdID = fileName + "_rdtemp" + getDefaultMrdId(); //make temp DocID

        Calendar cd = Calendar.getInstance();
        Date current = cd.getTime();

        //get the parent of the mrd
        String dirPath = filePath.substring(0, filePath.indexOf(file.getName()));

        MrdDesc mrd = new MrdDesc(file.getName(), //mrd name
                    file, //java.io.File
                    dirPath, //dir path
                    defaultUser,
                    current, defaultGroup, //group
                    defaultGroup,
                    "", ""); //description

        mrd.setMrdID(mrdID);

        //save and process as checked-in status
        saveInfByFilePath(filePath, mrd, CREATED);
        saveInfByFilePath(filePath, mrd, CHECKIN);
    }


    /**
     * Read the mrd description from a .inf. <br>
     * The .inf should be placed in the same directory where the mrd itself exists.
     *
     * @param inf property object
     * @return MrdDesc
     */
    public MrdDesc getMrdDesc(RdProperties inf, File mrdFile) {
        String[] values = new String[keys.length];

        for (int i = 0; i < keys.length; i++) {
            values[i] = inf.getProperty(keys[i], "");
        }

        MrdDesc m = null;

        try {

            m = new MrdDesc();
            setValues(m, values);
            m.setObject(mrdFile);
        } catch (Exception e) {
            System.out.println("FileManager: getMrdDesc: Exception reported " +
                        e.getMessage());

            if (debug) e.printStackTrace();

            RdLog.Log("FileManger", "getMrdDesc(RdProperties inf, File mrdFile)", e, 0);
        }

        return m;
    }

    /**
     * @param dirPath
     * @param mrdName
     * @return array of MrdDesc - the oldest desc is at index 0
     */
    public MrdDesc[] getMrdDescHistory(String dirPath, String mrdName) {
        ArrayList hList = new ArrayList();

        //read from the .inf
        MrdDesc md = null;
        MrdDesc hmd = null;

        String historyKey = null;
        String historyValue = null;

        //attempt to read history records up to history limit
        for (int i = 0; i < limit; i++) {
            //first we create a default MrdDesc based on the .inf
            md = getMrdDescByFilePath(dirPath + "/" + mrdName);

            //Historical inf values
            historyKey = hKey + i;

            historyValue = getValue(dirPath + "/" + mrdName, historyKey);

            if (historyValue != null) {
                //if there's any history data
                //create an MrdDesc with data of the history record.
                hmd = getMrdDescHistoryRecord(md, historyValue);
                hList.add(hmd);
            }
        }

        //convert the arraylist to an array of MrdDesc
        MrdDesc[] hDesc = new MrdDesc[hList.size()];

        for (int i = 0; i < hList.size(); i++) {
            hDesc[i] = (MrdDesc) hList.get(i);
        }

        return hDesc;
    }


    /**
     * modify an MrdDesc based on a history record
     *
     * @param md
     * @param record a history record: modified date, modifier and description delimited by historyDelim
     * @return
     */
    public MrdDesc getMrdDescHistoryRecord(MrdDesc md, String record) {
        //read items from the specified historical record
        //using StringTokenizer
        StringTokenizer tokenizer = new StringTokenizer(record, historyDelim);
        String values[] = new String[3]; //array to hold history values
        int i = 0;
        String value = null;

        while (tokenizer.hasMoreTokens()) {
            value = tokenizer.nextToken();
            if (i < values.length) values[i] = value;
            else values[2] += historyDelim + value; // the description holds the delimiter
            i++;
        }

        //set the modified date
        md.setModifiedDate(parseDate(values[0]));

        //set the modifier
        md.setModifier(values[1]);

        //set the description of the mrd
        String desc = values[2]; //is description null?

        if (desc == null) {
            desc = "";
        }

        desc = getUnformattedDescription(desc);

        md.setDescription(desc);

        return md;
    }


    /**
     * Retrive the MrdDesc having a specified path and mrd name
     * from a history that is recently stored in memory
     *
     * @param dirPath
     * @param mrdName
     * @return
     */
    public MrdDesc getMrdDescFromMemory(String dirPath, String mrdName) {
        MrdDesc md = null;
        String mn = null;
        String p = null;

        for (int i = historyTable.size() - 1; i >= 0; i--) {
            //retrieve an MrdDesc object from the history
            Object obj = historyTable.get(i);

            if (obj != null) {
                if ((obj instanceof MrdDesc) != true) {
                    continue;
                }

                md = (MrdDesc) obj;

                //Control for the mrd name
                mn = md.getName();

                //if it's matched with the specified mrd name
                //go ahead to check ...
                if (mn.equals(mrdName) == true) {
                    p = md.getRelativePath();

                    //if the correct mrd has been found
                    //return the corresponding MrdDesc
                    if (p.equals(dirPath) == true) {
                        return md;
                    }
                }
            }
        }

        //no corresponding mrd in the memory
        return null;
    }

    /**
     * @param dirPath
     * @param fileName
     */
    public void deleteMrdDescFromMemory(String dirPath, String fileName) {

        if (dirPath.endsWith("/")) {
            dirPath = dirPath.substring(0, dirPath.length() - 1);
        }

        MrdDesc md = null;
        String mn = null;
        String p = null;

        for (int i = historyTable.size() - 1; i >= 0; i--) {
            //retrieve an MrdDesc object from the history
            md = (MrdDesc) historyTable.get(i);

            //Control for the mrd name
            mn = md.getName();

            //if it's matched with the specified mrd name
            //go ahead to check ...
            if (mn.equals(fileName)) {
                p = md.getRelativePath();

                if (p.equals(dirPath)) {
                    historyTable.remove(i);
                }
            }
        }
    }

    /**
     * Save the mrd file into the repository
     *
     * @param dirPath
     * @param mrd
     */
    public int saveMrd(String dirPath, MrdDesc mrd, File tempFile) {


        //save the mrd
        String filePath = getAbsolutePath(dirPath + "/" + mrd.getName());

        return copyMrd(tempFile, filePath);
    }
    /**
     * Copy a File to a specified File path.
     * @return the copied bytes, or -1 when the copy failed
     */
    public int copyMrd(File file, String absoluteFilePath) {
        BufferedInputStream in = null;
        BufferedOutputStream out = null;

        try
        {
            if (debug)
                System.out.println("FileManager: saveMrd: File path: " +
                            file.getAbsolutePath());

            if (debug)
                System.out.println("FileManager: saveMrd: Target file path: " + absoluteFilePath);

            File targetFile = new File(absoluteFilePath);

            if (!file.exists()) file.createNewFile();

            if (!targetFile.exists()) {

                File pDir = new File(targetFile.getParent());

                if (!pDir.exists()) pDir.mkdirs();

                targetFile.createNewFile();
            }

            in = new BufferedInputStream(new FileInputStream(file));
            out = new BufferedOutputStream(new FileOutputStream(absoluteFilePath));

            byte buff[] = new byte[1024];
            int r = 0;

            while ((r = in.read(buff)) != -1) {
                out.write(buff, 0, r);
            }

            in.close();
            out.close();

            File mrdFile = new File(absoluteFilePath);

            return (int) mrdFile.length();
        } catch (FileNotFoundException ne) {
            System.out.println("FileManager: saveMrd: FileNotFoundException reported: " +
                        ne.getMessage());

            if (debug) ne.printStackTrace();

            RdLog.Log(this.getClass().getName(), "saveMrd", ne, 0);
            return -1;
        } catch (IOException ie) {
            System.out.println("FileManager: saveMrd: IOException reported: " +
                        ie.getMessage());

            if (debug) ie.printStackTrace();

            RdLog.Log(this.getClass().getName(), "saveMrd", ie, 0);
            return -1;
        } finally {
            try {
                if (in != null) in.close();

                if (out != null) out.close();
            } catch (IOException ioe) {
                ioe.printStackTrace();
            }
        }
    }


    /**
     * @param dirPath
     * @param mrd
     * @param state
     */
    public void saveInf(String dirPath, MrdDesc mrd, int state) {
        String filePath = dirPath + "/" + mrd.getName();

        //save the desc
        saveInfByFilePath(filePath, mrd, state);
    }


    public void saveInfByFilePath(String filePath, MrdDesc mrd, int state) {
        //auto create an default .inf if there's no inf
        filePath = filePath + ".inf";

        String absFilePath = getAbsolutePath(filePath);

        //write in the corresponding .inf
        RDUtil.checkingMakeFile(absFilePath);
        RdProperties inf = new RdProperties();
        inf.loadFromFile(absFilePath);

        //get mrd data
        String[] values = getValues(mrd);

        if (state == CREATED) {
            //write the mrd description
            for (int i = 0; i < keys.length; i++) {
                inf.put(keys[i], values[i]);
            }

            inf.saveToFile(absFilePath);
        } else if (state == CHECKIN) {
            //write check-in info such as modifier
            //status, modifiedDate, desc

            setStatus(mrd, inf);
            setModifier(mrd, inf);

            setModifiedDate(mrd, inf);

            setDesc(mrd, inf);

            //save the history
            int hIndex = 0;
            hIndex = getLastestHistoryKeyNumber(inf);

            StringBuffer buffer = new StringBuffer();
            buffer.append(getDateString(mrd.getModifiedDate()));
            buffer.append(historyDelim);
            buffer.append(mrd.getModifier());
            buffer.append(historyDelim);
            buffer.append(mrd.getDescription());

            addHistoryRecord(inf, buffer.toString(), hIndex);

            inf.saveToFile(absFilePath);

            //save this history in memory
            addHistoryRecordToMemroy(mrd);
        } else {
            //write check-out info such as status, checkout_userID

            setStatus(mrd, inf);
            setCheckoutee(mrd, inf);
            inf.saveToFile(absFilePath);
        }
    }


    /**
     * set the status of this mrd: check-in or check-out
     *
     * @param mrd
     * @param inf
     */
    public void setStatus(MrdDesc mrd, RdProperties inf) {
        String checkOutKey = getCheckOutKeyName();

        inf.put(checkOutKey, "" + mrd.isCheckedOut());
    }


    /**
     * @param mrd
     * @param inf
     */
    public void setCheckoutee(MrdDesc mrd, RdProperties inf) {
        String checkOutKey = getCheckoutee();
        inf.put(checkOutKey, mrd.getCheckoutee());
    }


    /**
     * @param mrd
     * @param inf
     */
    public void setModifiedDate(MrdDesc mrd, RdProperties inf) {
        String mKey = getModifiedDateKeyName();
        inf.put(mKey, getDateString(mrd.getModifiedDate()));
    }


    /**
     * @param mrd
     * @param inf
     */
    public void setDesc(MrdDesc mrd, RdProperties inf) {
        String key = getDescKeyName();
        inf.put(key, mrd.getDescription());
    }


    /**
     * @param mrd
     * @param inf
     */
    public void setModifier(MrdDesc mrd, RdProperties inf) {
        String key = getModifierUserIDKeyName();
        inf.put(key, mrd.getModifier());
    }


    /**
     * add a new history record to the corresponding .inf.
     *
     * @param inf     in which the history is saved
     * @param newRecord for a new history record
     * @param hIndex  keyName index
     */
    public void addHistoryRecord(RdProperties inf, String newRecord, int hIndex) {
        //save the new history record into the .inf
        String record = null;
        //when the history record limit is reached, every record is shifted
        //to its preceding index so that the oldest (index 0) is dropped
        if (hIndex == (limit - 1)) {
            for (int i = 1; i <= hIndex; i++) {
                //copy the ith to its preceding (index-1).ith
                record = inf.getProperty(hKey + i);
                inf.put(hKey + (i - 1), record);
            }
        }
        //store a new history record at least n+1
        else {
            hIndex = hIndex + 1;
        }

        inf.put(hKey + hIndex, newRecord);
    }

    //add a history record into the history table
    public void addHistoryRecordToMemroy(MrdDesc mrd) {
        if (historyTable.size() > historyTableSize) {
            historyTable.remove(0); //delete the oldest
            historyTable.add(mrd);
        }
        else {
            historyTable.add(mrd);
        }
    }


    /**
     * @param filePath
     * @param hID
     */
    public void rollbackHistory(String filePath, int hID) {
        //filePath is relative
        int lastID = getLastestHistoryKeyNumber(filePath);

        String infAbsolutePath = getAbsolutePath(filePath) + ".inf";

        RdProperties infFile = new RdProperties();
        infFile.loadFromFile(infAbsolutePath);

        for (int i = lastID; i > hID; i--) {
            infFile.remove(hKey + i);
        }

        infFile.saveToFile(infAbsolutePath);
        //delete the corresponding in the Memory
        File tFile = new File(filePath);
        String dirPath = tFile.getParent();
        dirPath = dirPath.replace('\\', '/');
        String fileName = tFile.getName();
        deleteMrdDescFromMemory(dirPath, fileName);
    }

    /**
     * print the contents of the history table to check its contents
     */
    public void printHistoryRecords() {
        MrdDesc mrd = null;

        for (int i = 0; i < historyTable.size(); i++) {
            mrd = (MrdDesc) historyTable.get(i);
            printHistoryRecord(mrd);
        }
    }


    /**
     * print the values of a history record
     */
    public void printHistoryRecord(MrdDesc mrd) {
        String[] values = getValues(mrd);
        for (int j = 0; j < keys.length; j++) {
            System.out.println("FileManager: printHistoryTable: " + keys[j] +
                        "=" + values[j]);
        }
    }


    /**
     * setEnabledGroup method is to set the enabled group for a mrd whose locaiton with filePath.
     * Group names are comma delimited.
     *
     * @param filePath          a mrd file path
     * @param enabledGroupNames a set of enabled group names
     * @return boolean true if so or false if not.
     */
    public boolean setEnabledGroup(String filePath,
                String enabledGroupNames) {
        boolean ret = false;

        MrdDesc md = this.getMrdDescByFilePath(filePath);

        if (md != null) {
            ret = true;
            md.setEnabledGroups(enabledGroupNames);
            setMrdDescByFilePath(filePath, md);
        }

        return ret;
    }


    /**
     * isEnabledGroup method determines if the specified group is or not contained within a set of enabled groups.
     *
     * @param ralative_mrd_relFilePath relative path of the mrd that is to be tested
     * @param enabledGroupNames        the group to look for
     * @return true if the specified group is one of the enabled groups.
     */
    public boolean isEnabledGroup(String ralative_mrd_relFilePath, String enabledGroupNames) {
        boolean ret = false;
        String rel_info_path = ralative_mrd_relFilePath;
        String full_info_path = getAbsolutePath(rel_info_path);

        if (!new File(full_info_path).exists()) {
            if (debug) {
                System.out.println(
                            "RepositoryAgent: isEnabledGroup File " + "\"" +
                            full_info_path + "\"" + " is dose not exist");
            }

            return ret;
        }

        MrdDesc md = this.getMrdDescByFilePath(rel_info_path);

        if (md != null) {
            StringTokenizer tokens = new StringTokenizer(md.getEnabledGroups(),
                        ",");

            while (tokens.hasMoreElements()) {
                String aGroupName = (String) tokens.nextElement();

                if (aGroupName.equals(enabledGroupNames) == true) {
                    return true;
                }
            }
        }
        else {
            if (debug) {
                System.out.println(
                            "FileManger: isEnabledGroup: the file is not " +
                            "found at the specified relPath directed by" +
                            " the document manager: " +
                            ralative_mrd_relFilePath);
            }
        }

        return ret;
    }


    public String getValue(String filePath, String key) {
        filePath = getAbsolutePath(filePath) + ".inf";

        RdProperties file = new RdProperties();
        file.loadFromFile(filePath);

        return file.getProperty(key);
    }


    /**
     * Get the absolute path of the dir where all mrd repository files are located in the server site.
     *
     * @return the absolute path of the repository files.
     */
    public String getAbsolutePath() {
        return absPath;
    }


    /**
     * get the full path from the relative path
     *
     * @param relPath String
     * @return String Full path.
     */
    public String getAbsolutePath(String relPath) {
        return resolveUnder(absPath, relPath);
    }

    private static String resolveUnder(String basePath, String relPath) {
        String joined = basePath + "/" + relPath;
        Path base = new File(basePath + "/").getAbsoluteFile().toPath().normalize();
        Path target = new File(joined).getAbsoluteFile().toPath().normalize();
        if (!target.startsWith(base)) {
            throw new IllegalArgumentException("Path is outside of the base directory: " + relPath);
        }
        return joined;
    }

    /**
     * Get the absolute path of the dir where all backup files are anteroposterior-checkin mrd files are to be placed.
     *
     * @return the absolute path of the backup file directory.
     */
    public String getBackupPath() {
        return backupPath;
    }


    /**
     * get the full path of the backup directory from the backup base path.
     *
     * @return String Backup directory's full path.
     */
    public String getBackupPath(String relPath) {
        return resolveUnder(backupPath, relPath);
    }


    /**
     * Get the lastest history Key integer number.
     *
     * @param filePath for the .inf
     * @return lastest integer number
     */
    public int getLastestHistoryKeyNumber(String filePath) {
        //get the corresponding .inf
        String aFilePath = getAbsolutePath(filePath) + ".inf";

        RdProperties inf = new RdProperties();
        inf.loadFromFile(aFilePath);

        //get the lastest history key number
        return getLastestHistoryKeyNumber(inf);
    }


    public int getLastestHistoryKeyNumber(RdProperties inf) {
        String value = null;
        int counter = 0;

        for (int i = 0; i <= limit; i++) {
            value = inf.getProperty(hKey + i);

            if (value == null) {
                counter--;

                break;
            } else {
                counter++;
            }
        }

        return counter;
    }


    /**
     * convert a Date object into  date/time-String according to a pre-set date format
     *
     * @param date
     * @return a formatted date/time String
     */
    public String getDateString(Date date) {
        return sf.format(date);
    }


    /**
     * Parse a date/time string into a date/time object.
     *
     * @param source date/time string in the form of dateFormat
     * @return date/time object
     */
    public Date parseDate(String source) {
        Date date = null;

        if (source.equals("")) {
            Date now = new Date();
            source = getDateString(now);
        }

        try {
            date = sf.parse(source);
        } catch (ParseException pe) {
            System.out.println("FileManager: parseDate: ParseException reported: " +
                        pe.getMessage());

            if (debug) pe.printStackTrace();
        }

        return date;
    }


    /**
     * @return String
     */
    public String getCheckOutKeyName() {
        return keys[2];
    }

    /**
     * @return String
     */
    public String getCheckoutee() {
        return keys[3];
    }

    /**
     * @return String
     */
    public String getModifierUserIDKeyName() {
        return keys[11];
    }

    /**
     * @return String
     */
    public String getModifiedDateKeyName() {
        return keys[12];
    }

    /**
     * @return String
     */
    public String getDescKeyName() {
        return keys[15];
    }

    /**
     * @param mrd
     * @param values
     * @throws Exception
     */
    public void setValues(MrdDesc mrd, String[] values) throws Exception {
        if (values.length != keys.length) {
            System.out.println(
                        "FileManager: Error reported: a value array has to be synchronized with the key array");

            Exception e = new Exception(
                        "a value array has to be synchronized with the key array");

            throw e;
        }

        String descrip = null;

        //Follows the values order loaded from .inf
        mrd.setMrdID(values[0]);

        mrd.setName(values[1]);
        mrd.setCheckedOut((new Boolean(values[2])).booleanValue());
        mrd.setCheckoutee(values[3]);
        mrd.setAbortCheckOutBy(values[4]);
        mrd.setAbortCheckoutee(values[5]);
        mrd.setAbortCheckOutDate(parseDate(values[6]));
        mrd.setRelativePath(values[7]);
        mrd.setReqip(values[8]);
        mrd.setUserID(values[9]);
        mrd.setCreatedDate(parseDate(values[10]));
        mrd.setModifier(values[11]);
        mrd.setModifiedDate(parseDate(values[12]));
        mrd.setGroup(values[13]);
        mrd.setEnabledGroups(values[14]);
        descrip = getUnformattedDescription(values[15]);
        mrd.setDescription(descrip);
    }

    /**
     * @param mrd
     * @return
     */
    public String[] getValues(MrdDesc mrd) {
        String values[] = new String[keys.length];
        values[0] = mrd.getMrdID();
        values[1] = mrd.getName();
        values[2] = "" + mrd.isCheckedOut();
        values[3] = mrd.getCheckoutee();
        values[4] = mrd.getAbortCheckOutBy();
        values[5] = mrd.getAbortCheckoutee();

        Date d = mrd.getAbortCheckOutDate();

        if (d != null) {
            values[6] = getDateString(d);
        }else {
            values[6] = "";
        }

        values[7] = mrd.getRelativePath();
        values[8] = mrd.getUploadIP();
        values[9] = mrd.getUserID();
        values[10] = getDateString(mrd.getCreatedDate());
        values[11] = mrd.getModifier();
        values[12] = getDateString(mrd.getModifiedDate());
        values[13] = mrd.getGroup();
        values[14] = mrd.getEnabledGroups();
        values[15] = mrd.getDescription();

        return values;
    }

    /**
     * @param filePath
     * @return
     */
    public boolean mrdExists(String filePath) {
        String absFilePath = getAbsolutePath(filePath);
        File file = new File(absFilePath);

        if (file.exists()) {
            return true;
        }

        return false;
    }

    public String setFormattedDescription(String desc) {
        desc = RDUtil.replace(desc, "\r", "\\r");
        desc = RDUtil.replace(desc, "\n", "\\n");

        return desc;
    }

    public String getUnformattedDescription(String desc) {
        desc = RDUtil.replace(desc, "\\r", "\r");
        desc = RDUtil.replace(desc, "\\n", "\n");

        return desc;
    }


    public int getNumberOfSameNamedFiles(String filePath) {
        File file = new File(filePath);
        String fileName = file.getName();

        MrdDesc[] list = this.getMrdDesc(file.getParent());
        MrdDesc mrd = null;
        int counter = 0;

        for (int i = 0; i < list.length; i++) {
            mrd = list[i];

            if (fileName.equals(mrd.getName())) {
                counter++;
            }
        }

        return counter;
    }


    /**
     * @param relMrdPath
     * @param datelongValue
     * @return int
     * @throws Exception
     */
    public int checkFileVersion(String relMrdPath, long datelongValue) throws Exception {
        int ret = -1;

        String mrdabsPath = getAbsolutePath(relMrdPath);
        RdmrdFile mrd = new RdmrdFile(mrdabsPath);
        boolean success = mrd._Execute();

        if (success) {
            long file_checkin_time = mrd.getCheckinLongValue();
            if (file_checkin_time == datelongValue) {
                ret = 0;
            } else if (file_checkin_time > datelongValue) {
                ret = 2; //if client version is older
            } else if (file_checkin_time < datelongValue) {
                ret = 1; //if server version is older
            }
        }

        return ret;
    }


    public int checkFileVersion(String relMrdPath, String tmpClientMrdAbsPath) throws Exception {
        int ret = -1;

        String mrdabsPath = getAbsolutePath(relMrdPath);
        RdmrdFile mrd1 = new RdmrdFile(mrdabsPath);
        RdmrdFile mrd2 = new RdmrdFile(tmpClientMrdAbsPath);

        boolean success1 = mrd1._Execute();
        boolean success2 = mrd2._Execute();

        if (success1 && success2) {
            long file_checkin_time1 = mrd1.getCheckinLongValue();
            long datelongValue = mrd2.getCheckinLongValue();

            if (file_checkin_time1 == datelongValue) {
                ret = 0;
            } else if (file_checkin_time1 > datelongValue) {
                ret = 2; //if client version is older
            } else if (file_checkin_time1 < datelongValue) {
                ret = 1; //if server version is older
            }
        }

        return ret;
    }


    /**
     * @param relMrdPath
     * @throws Exception
     */
    public String getFileVersion(String relMrdPath) throws Exception {
        String fileVersion = "00000000000000000";
        String mrdabsPath = getAbsolutePath(relMrdPath);
        RdmrdFile mrd = new RdmrdFile(mrdabsPath);
        boolean success = mrd._Execute();

        if (success) {
            if (mrd.getCheckinLongValue() <= 0) {
                fileVersion = getCurrentChechkInDateFormat();
                updateCheckInDate(mrdabsPath, fileVersion);
            } else {
                fileVersion = String.valueOf(mrd.getCheckinLongValue());
            }
        }

        return fileVersion;
    }


    public String getCurrentChechkInDateFormat() {
        return checkin_dateFormat.format(new Date());
    }


    public String getDefaultMrdId() {
        return defaultMrdId.format(new Date());
    }


    /**
     * @param mrdPath
     * @param absPath true if mrdPath is already an absolute path
     * @throws Exception
     */
    public boolean saveToCheckInDate(String mrdPath, boolean absPath) throws Exception {
        String mrdabsPath = mrdPath;
        if (!absPath) {
            mrdabsPath = getAbsolutePath(mrdPath);
        }
        return updateCheckInDate(mrdabsPath, checkin_dateFormat.format(new Date()));
    }


    /**
     * @param sourcefile
     * @param currentLongStringValue
     * @throws Exception
     */
    public boolean updateCheckInDate(String sourcefile, String currentLongStringValue) throws Exception {
        boolean ret = false;
        RdmrdFile mrd = new RdmrdFile(sourcefile);
        boolean success = mrd._Execute();

        if (success) {
            if (mrd.getCheckinLongValue() >= 0) {
                RandomAccessFile ranf = new RandomAccessFile(sourcefile, "rw");
                try {
                    if (mrd.isCompressedFile()) {
                        ranf.skipBytes((int) (ranf.length() - 19)); // 19 : checkindatefromat(17) + frame( "{","}" str * 2 )
                        if (ranf.read() != '{')
                            throw new Exception("Compress File saved to ivaild format checkin date");
                    } else {
                        ranf.skipBytes(14);
                    }

                    ranf.write(currentLongStringValue.getBytes());
                    ret = true;
                } catch (Exception ex) {
                    throw ex;
                } finally {
                    if (ranf != null)
                        ranf.close();
                }
            } else {
                RandomAccessFile ranf = new RandomAccessFile(sourcefile, "rw");
                try {
                    if (mrd.isCompressedFile()) {
                        try {
                            ranf.skipBytes((int) ranf.length());
                            ranf.write(("(in:17){" + currentLongStringValue + "}").getBytes());
                            ret = true;
                        } catch (Exception ex) {
                            throw ex;
                        }
                    } else {
                        byte[] bodyDatas = new byte[(int) ranf.length() - 6];
                        ranf.skipBytes(6);
                        ranf.readFully(bodyDatas);
                        ranf.seek(6);
                        ranf.write(("(in:17){" + currentLongStringValue + "}").getBytes());
                        ranf.write(bodyDatas);
                        ret = true;
                    }
                } catch (Exception ex) {
                    throw ex;
                } finally {
                    if (ranf != null)
                        ranf.close();
                }
            }
        } else {
            throw new Exception("File not found - " + sourcefile);
        }
        return ret;
    }

}
