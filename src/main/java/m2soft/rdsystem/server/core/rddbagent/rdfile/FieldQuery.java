package m2soft.rdsystem.server.core.rddbagent.rdfile;

/**
 * mrd 파일의 필드 쿼리 (QB 이름, QC 쿼리, QS 데이터서비스 인덱스).
 */
public class FieldQuery {
    public String pName = null;
    public String pQuery = null;
    public int _DSnameInx = 0;

    public FieldQuery() {
    }

    public int getDsnameInx() {
        return _DSnameInx;
    }
}
