package m2soft.rdsystem.server.core.rddbagent.role;

/**
*
* Group and Service relationship management
* SAP Type
*/
public class SAPServiceNGroups {
    /** Paragraph name */
    static String PARAGRAPH_NAME = "SAPGroup";
    /** Role file management class */
    private static RoleFile role = RoleFile.getInstance();

    /**
     * Return all Group List
     */
    public static Object[] getGroupNames() throws Exception {
        Object[] names = null;
        if (role != null)
        {
        	// The "SAPGroup" paragraph is kept apart from the "Group" paragraph that
        	// ServiceNGroups uses.
        	names = role.getTags(PARAGRAPH_NAME);
        	 // With no groups stored, "Users" and "Administrator" are written with empty service
        	 // lists. Later calls then read them back instead of seeding again.
        	 if( names == null || names.length == 0 )// 기본값

        	 {
        		names = new Object[2];
        		names[0] = "Users";
        		names[1] = "Administrator";
                role.putValues(PARAGRAPH_NAME, names[0].toString(), new Object[]{});
                role.putValues(PARAGRAPH_NAME, names[1].toString(), new Object[]{});
        	 }
        }
        // This is null when role is null.
        return names;
    }

    /**
     * View list of services
     * @param groupname
     */
    public static Object[] getServiceList(String groupname)
    {
        Object[] users = null;
        if (role != null)
        	users = role.getValues(PARAGRAPH_NAME, groupname);
        return users;
    }

    /**
     * Group delete
     * @param groupname
     * @return Delete result
     */
    public static Object deleteGroup(String groupname) throws Exception
    {
    	if (role != null)
    		return role.deleteKey(PARAGRAPH_NAME, groupname);
        return null;
    }

    /**
     * Add Group
     * @param groupname
     * @param objs
     * @throws Exception
     */
    public static void addGroup(String groupname, Object[] objs) throws Exception
    {
    	if (role != null)
    		role.putValues(PARAGRAPH_NAME, groupname, objs);
    }

}
