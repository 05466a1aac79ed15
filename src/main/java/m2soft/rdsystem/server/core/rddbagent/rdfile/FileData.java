package m2soft.rdsystem.server.core.rddbagent.rdfile;

/**
 * mrd 파일의 태그 값 하나를 읽을 버퍼와 그 길이.
 * 인자 없는 생성자는 값을 읽지 않고 건너뛸 때 쓴다 (d == null).
 */
class FileData {
    byte[] d = null;
    int[] dlen = new int[1];

    FileData() {
    }

    FileData(int n) {
        d = new byte[n];
    }
}
