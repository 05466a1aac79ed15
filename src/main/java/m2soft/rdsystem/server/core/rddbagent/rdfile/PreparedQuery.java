package m2soft.rdsystem.server.core.rddbagent.rdfile;

import java.util.Vector;

/**
 * ":(필드)" 를 "?" 로 바꾼 쿼리와, 그 자리에 묶을 상위 쿼리의 필드 이름, 결과 컬럼 정보(ColInfo).
 */
public class PreparedQuery {
    public String statement = null;
    public Vector refMainField = new Vector();
    public Vector statementColInfo = null;
    public String queryName = null;
    public int _dsNameInx = 0;

    public PreparedQuery() {
    }
}
