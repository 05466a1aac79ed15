package m2soft.rdsystem.server.dm.client;

/**
 * The images of a DM item (held by RdFileGenarator; nothing fills it).
 */
public class DMImageStorage {
}
