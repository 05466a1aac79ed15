package m2soft.rdsystem.server.core.rddbagent.rdfile;

import java.io.ByteArrayOutputStream;

/**
 * mrd 파일의 데이터셋 블록 (DA:){...} 하나를 읽는다.
 * 안의 태그: SL/RO/WH/OR/GO/HA/VF 는 쿼리 절 (QC 와 같이 암호화, 길이 지정),
 * FQ 는 자유 SQL 여부 (1 이면 VF 가 쿼리 전체), DV 는 데이터서비스 인덱스. 그 밖의 태그는 건너뛴다.
 */
public class Select_Object {
    public int _FreeSql = 0;
    public StringBuffer _VField = new StringBuffer();
    public StringBuffer _Select = new StringBuffer();
    public StringBuffer _From = new StringBuffer();
    public StringBuffer _Where = new StringBuffer();
    public StringBuffer _Orderby = new StringBuffer();
    public StringBuffer _Groupby = new StringBuffer();
    public StringBuffer _Having = new StringBuffer();

    private int dsNameInx = 0;
    private boolean unicode = false;

    public Select_Object() {
    }

    public void setUnicode(boolean unicode) {
        this.unicode = unicode;
    }

    public int getDsnameInx() {
        return dsNameInx;
    }

    /**
     * (DA:) 헤더 바로 뒤에서 불려, 블록을 닫는 } 까지 읽는다.
     */
    public void _RestoreYou(RdmrdFile mrd) throws Exception {
        byte[] head = new byte[255];
        int[] len = new int[1];
        while (mrd._skip()) {
            String type = mrd.getHeader(head, len);
            if (type.equals(mrd.FALSE)) {
                break;
            }
            StringBuffer clause = clauseOf(type);
            if (clause != null) {
                byte[] buf = new byte[len[0] > 0 ? len[0] : 4096];
                int n = mrd.getToken(buf, len);
                n = mrd.byteDecryption(buf, n);
                clause.append(mrd.getEncodeString(buf, n));
            } else if (type.equals("FQ") || type.equals("DV")) {
                byte[] buf = new byte[len[0] > 0 ? len[0] : 255];
                int n = mrd.getToken(buf, len);
                int v = Integer.parseInt(new String(buf, 0, n).trim());
                if (type.equals("FQ")) {
                    _FreeSql = v;
                } else {
                    dsNameInx = v;
                }
            } else {
                mrd.getToken(new ByteArrayOutputStream(), len);
            }
        }
    }

    private StringBuffer clauseOf(String type) {
        if (type.equals("SL")) return _Select;
        if (type.equals("RO")) return _From;
        if (type.equals("WH")) return _Where;
        if (type.equals("OR")) return _Orderby;
        if (type.equals("GO")) return _Groupby;
        if (type.equals("HA")) return _Having;
        if (type.equals("VF")) return _VField;
        return null;
    }
}
