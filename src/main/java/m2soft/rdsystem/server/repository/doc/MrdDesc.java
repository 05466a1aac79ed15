/*
 * Serializable bean for one repository document's description. It holds names, owner, groups,
 * check-out state, dates and the uploading IP, all exposed through getters and setters. The String
 * fields start as "" and the Date fields start as null, so a freshly made instance never returns a
 * null String.
 */
package m2soft.rdsystem.server.repository.doc;

import java.io.Serializable;
import java.util.Date;

/**
 * 저장소 문서(mrd) 한 건의 설명: .inf 의 mrd.* 값들
 */
public class MrdDesc implements Serializable
{
    private static final long serialVersionUID = 1L;

    /**
     * String fields default to "" instead of null, so code that concatenates or compares them
     * works on a bare instance.
     */
    private String name = "", mrdID = "", relativePath = "", userID = "", group = "", enabledGroups = "";
    private String description = "", modifier = "", checkoutee = "", abortCheckOutBy = "", abortCheckoutee = "", reqip = "";
    /**
     * These dates stay null until they are set, either by the full constructor or by the setters.
     */
    private Date createdDate, modifiedDate, abortCheckOutDate;
    private boolean checkedOut = false;
    /**
     * DocumentManagerImpl stores the document's File here; the field is typed Object, so callers
     * must cast it.
     */
    private Object object;

    /**
     * Leaves every String as "", every Date as null and checkedOut as false.
     */
    public MrdDesc()
    {
    }

    /**
     * A new document counts as modified by its creator at creation time: modifier copies userID
     * and modifiedDate copies created. The abort and checkout fields keep their defaults.
     */
    public MrdDesc(String name, Object object, String relativePath, String userID, Date created,
                   String group, String enabledGroups, String description, String reqip)
    {
        this.name = name;
        this.object = object;
        this.relativePath = relativePath;
        this.userID = userID;
        this.modifier = userID;
        this.createdDate = created;
        this.modifiedDate = created;
        this.group = group;
        this.enabledGroups = enabledGroups;
        this.description = description;
        this.reqip = reqip;
    }

    public String getName() { return name; }
    public void setName(String v) { name = v; }
    public String getMrdID() { return mrdID; }
    public void setMrdID(String v) { mrdID = v; }
    public String getRelativePath() { return relativePath; }
    public void setRelativePath(String v) { relativePath = v; }
    public String getUserID() { return userID; }
    public void setUserID(String v) { userID = v; }
    public String getGroup() { return group; }
    public void setGroup(String v) { group = v; }
    public String getEnabledGroups() { return enabledGroups; }
    public void setEnabledGroups(String v) { enabledGroups = v; }
    public String getDescription() { return description; }
    public void setDescription(String v) { description = v; }
    public String getModifier() { return modifier; }
    public void setModifier(String v) { modifier = v; }
    public String getCheckoutee() { return checkoutee; }
    public void setCheckoutee(String v) { checkoutee = v; }
    public String getAbortCheckOutBy() { return abortCheckOutBy; }
    public void setAbortCheckOutBy(String v) { abortCheckOutBy = v; }
    public String getAbortCheckoutee() { return abortCheckoutee; }
    public void setAbortCheckoutee(String v) { abortCheckoutee = v; }
    public Date getCreatedDate() { return createdDate; }
    public void setCreatedDate(Date v) { createdDate = v; }
    public Date getModifiedDate() { return modifiedDate; }
    public void setModifiedDate(Date v) { modifiedDate = v; }
    public Date getAbortCheckOutDate() { return abortCheckOutDate; }
    public void setAbortCheckOutDate(Date v) { abortCheckOutDate = v; }
    public boolean isCheckedOut() { return checkedOut; }
    public void setCheckedOut(boolean v) { checkedOut = v; }
    public Object getObject() { return object; }
    public void setObject(Object v) { object = v; }
    /** 올린 곳의 IP: setReqip 와 getUploadIP 는 같은 값 */
    public void setReqip(String v) { reqip = v; }
    /**
     * There is no getReqip; this is the only reader of reqip.
     */
    public String getUploadIP() { return reqip; }
}
