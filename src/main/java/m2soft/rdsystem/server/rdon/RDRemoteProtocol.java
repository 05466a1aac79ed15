/*
 * Constants shared by the RDON classes: result prefixes and separator, service opcodes, the
 * charset table, frame header bytes, and request key names.
 */
package m2soft.rdsystem.server.rdon;

/**
 * 전체 길이(int) 다음 바이트부터 'S' version reserved(0) service_type 
 */
public interface RDRemoteProtocol {

    final String SUCCESS = "1";

    final String FAIL = "0";
    
    final String SEPARATOR = "|";

    final short SERVICE_REMOTE_PRINT = 1;

    final short SERVICE_REMOTE_SAVE = 2;

    final short SERVICE_DRIVER_INFO = 3;

    /**
     * Parallel to charsetCode: the name at index i is sent as the code at index i, so both arrays
     * must keep the same length and order.
     */
    final String charsetEncoding[] = { "ASCII", "euc-kr", "shift-jis", "utf-8" };

    final byte charsetCode[] = { 0x01, 0x02, 0x03, 0x04 };

    final byte NONE_ENCODING = 0x01;

    final byte URL_ENCODING = 0x02;

    final byte CRYPTO_ENCODING = 0x03;

    /**
     * RemoteProxy.send writes these three bytes right after the length field of every frame,
     * before the opcode.
     */
    final byte VALIDATION_VALUE = (byte) 'S';

    final byte VERSION_VALUE = (byte) 0x01;

    final byte RESERVATION_VALUE = (byte) 0x00;

    final String TRAY_1 = "tray1";

    final String TRAY_2 = "tray2";

    final String TRAY_3 = "tray3";

    final String TRAY_4 = "tray4";

    /**
     * Working키
     */
    final String RDON_IP = "rdonip";

    final String RDON_PORT = "rdonport";

    final String MRD_PATH = "mrd";

    final String MRD_PARAM = "mrdparam";

    final String RDATA = "rdata";

    final String RUN_CODE = "runcode";
    
    final String RUN_CODE_PARAM = "runcodeparam";

    final String TRAY = "tray";

    /**
     * iWebPrint 용키
     */
    final String RPDRV = "rdonport";

    final String USER_NAME = "username";
}
