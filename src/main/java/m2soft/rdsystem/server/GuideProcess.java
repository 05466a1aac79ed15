package m2soft.rdsystem.server;

/** RDServer 전체 프로세스의 초기화/정리 (AgentProcess) */
public interface GuideProcess {

    public void init();

    public void destroy();
}
