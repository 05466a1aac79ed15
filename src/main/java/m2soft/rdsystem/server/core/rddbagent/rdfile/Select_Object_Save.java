package m2soft.rdsystem.server.core.rddbagent.rdfile;

import java.io.ByteArrayOutputStream;
import java.io.FileOutputStream;

/**
 * 스케줄 결과 mrd 를 저장할 때 원본 mrd 의 데이터셋 (DA) 블록과 조회조건 (IW) 블록을 그대로 옮겨 적는다.
 * 블록 뒤의 FN/FZ/FD 등은 RdmrdFileToSave 가 적는다.
 */
class Select_Object_Save {

    Select_Object_Save() {
    }

    /**
     * (DA:) 헤더 바로 뒤에서 불려, 원본의 블록을 닫는 } 까지 읽고 닫힌 (DA:){...} 를 적는다.
     */
    void _kDatasetSaveYou(RdmrdFileToSave mrd, FileOutputStream out, PreparedQuery colinfo, int option)
            throws Exception {
        out.write(mrd.S_DATASET.getBytes());
        out.write('{');
        byte[] head = new byte[255];
        int[] len = new int[1];
        while (mrd._skip()) {
            String type = mrd.getHeader(head, len);
            if (type.equals(mrd.FALSE)) {
                break;
            }
            out.write(('(' + type + ':' + (len[0] > 0 ? String.valueOf(len[0]) : "") + ')').getBytes());
            if (len[0] > 0) {
                byte[] buf = new byte[len[0]];
                int n = mrd.getToken(buf, len);
                out.write('{');
                out.write(buf, 0, n);
                out.write('}');
            } else {
                ByteArrayOutputStream value = new ByteArrayOutputStream();
                mrd.getToken(value, len);
                value.writeTo(out);
            }
        }
        out.write('}');
    }

    /**
     * (IW:) 헤더 바로 뒤에서 불려, 조회조건 블록 {...} 을 그대로 옮겨 적는다.
     */
    void cInqueryAttr_RestoreYou(RdmrdFileToSave mrd, FileOutputStream out) throws Exception {
        ByteArrayOutputStream value = new ByteArrayOutputStream();
        mrd.getToken(value, new int[1]);
        out.write(mrd.S_INQUERY_ITEM.getBytes());
        value.writeTo(out);
    }
}
