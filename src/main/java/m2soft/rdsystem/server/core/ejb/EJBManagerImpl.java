package m2soft.rdsystem.server.core.ejb;

import m2soft.rdsystem.server.master.manager.EjbManager;

/** 마스터의 EJB 관리자. 콘솔이 부르는 메소드는 없다 (EJB 는 ServiceEjb* 서비스가 다룬다). */
public class EJBManagerImpl implements EjbManager {
}
