package m2soft.rdsystem.server.core.rddbagent.rdfile;

/**
 * 메소드가 int 값을 돌려주기 위한 변경 가능한 값.
 */
class RdReturnValue {
    private int value;

    RdReturnValue(int value) {
        this.value = value;
    }

    int getIntReturnVal() {
        return value;
    }

    void setIntValue(int value) {
        this.value = value;
    }
}
