package m2soft.rdsystem.server.session;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.net.InetAddress;
import java.net.Socket;
import java.util.ArrayList;
import java.util.StringTokenizer;

import m2soft.rdsystem.server.Server;
import m2soft.rdsystem.server.cluster.ClusterServerInfo;
import m2soft.rdsystem.server.cluster.ClusterServerManager;
import m2soft.rdsystem.server.core.rddbagent.AgentProcess;
import m2soft.rdsystem.server.core.rddbagent.util.RDUtil;
import m2soft.rdsystem.server.core.rddbagent.util.RdPropertyManager;
import m2soft.rdsystem.server.log.l.RdLog;
import m2soft.rdsystem.server.session.client.SessionInfo;
import m2soft.rdsystem.server.session.client.SessionItem;

public class SessionServerManager implements Runnable {
	public static boolean debug = false;
	static ArrayList serverInfos = new ArrayList();
	// local session list
	static ArrayList sessions = new ArrayList();
	static String localHostip = "localhost";
	static int localPort = 8282;
	static SessionInfo[] aliveSessionInfos = new SessionInfo[0];
	static boolean running = true;

	public SessionServerManager() {
		super();
		localHostip = RDUtil.getHostAddress();
		localPort = Server.getPort();
		if(debug)
			Server.debugPrint("SessionServerManager localhost="+localHostip+", port="+localPort);
		Thread t = new Thread(this);
		t.start();
	}
	public void run(){
		Server.debugPrint("RDServer : SessionServer Start");
		int min = RdPropertyManager.getInstance().getInt("server.sessiontimeout"); // 분, 없으면 10분
		long maxWaitTime = (min <= 0 ? 10 : min) * 60 * 1000L;
		while(running){
			try {
				Thread.sleep(10 * 1000);
			} catch (Exception e) {
				break;
			}
			SessionServerManager.sweep(maxWaitTime);
		}
	}

	/**
	 * update Cluster Server IP
	 */
	public static synchronized void updateClusterServerList(){
		serverInfos.clear();
		// get Cluster info list
		ClusterServerManager clusterman = AgentProcess.getClusterManager();
		
		if(clusterman!=null){
			ClusterServerInfo[] cinfo = clusterman.getClusterInfos();
			if( cinfo!= null && cinfo.length > 0){
				for(int i=0; i<cinfo.length; i++){
					addServerToList(new SessionInfo(cinfo[i].getServer(), cinfo[i].getPort()));
				}
			}
		}
	}
	/**
	 * adds the server to the list unless it is already there
	 * @param sessionInfo
	 */
	public static void addServerToList(SessionInfo sessionInfo){
		int size = serverInfos.size();
		boolean exist = false;
		SessionInfo list = null;
		for(int i=0; i<size; i++){
			list = (SessionInfo) serverInfos.get(i);
			if(list.equals(sessionInfo)){
				exist = true;
				break;
			}
		}
		if(exist){
			if(debug)
				Server.debugPrint("RDServer: SessionServerManager - addServerToList  already inserted "+sessionInfo);
		}else{			
			serverInfos.add(sessionInfo);
			if(debug)
				Server.debugPrint("RDServer: SessionServerManager -  addServerToList:"+ sessionInfo);
		}
	}
	/**
	 * returns the alive cluster servers
	 * @return SessionInfo[]
	 */
	private static SessionInfo[] getAliveSessionInfos(){
		return aliveSessionInfos;
	}
	public static synchronized void setAliveSessionInfos(ClusterServerInfo[] aliveClusterServer){
		int alivecount = aliveClusterServer.length;
		aliveSessionInfos = new SessionInfo[alivecount];
		for(int i=0; i< alivecount; i++){
			aliveSessionInfos[i] = new SessionInfo(aliveClusterServer[i].getServer(), aliveClusterServer[i].getPort());
		}
	}
	/**
	 * session commands (X 2-6) are taken from this machine (loopback), the cluster servers
	 * and the addresses of rd.properties server.sessionclientip (comma-separated)
	 */
	public static boolean isSessionClient(InetAddress client){
		if(client.isLoopbackAddress())
			return true;
		String ip = client.getHostAddress();
		Object[] peers;
		synchronized(SessionServerManager.class){
			peers = serverInfos.toArray();
		}
		for(int i=0; i<peers.length; i++){
			try {
				if(InetAddress.getByName(((SessionInfo) peers[i]).getServer()).getHostAddress().equals(ip))
					return true;
			} catch (Exception e) {
			}
		}
		StringTokenizer st = new StringTokenizer(RdPropertyManager.getInstance().getProperty("server.sessionclientip", ""), ",");
		while(st.hasMoreTokens()){
			if(st.nextToken().trim().equals(ip))
				return true;
		}
		return false;
	}
	/**
	 * insert sessionItem
	 * @param sessionItem
	 */
	public static void addSessionItem(SessionItem sessionItem){
		synchronized(sessions){ sessions.add(sessionItem); }
		// add item to remote
		AddSessionItemToCluster addItemTread = new AddSessionItemToCluster(localHostip, localPort, getAliveSessionInfos(), sessionItem);
		addItemTread.run();
		if(debug)
			Server.debugPrint("RDServer: SessionServerManager - addSessionItem "+sessionItem);
	}
	public static void addFriendSessionItem(SessionItem sessionItem){
		synchronized(sessions){ sessions.add(sessionItem); }
		if(debug)
			Server.debugPrint("RDServer: SessionServerManager(0x03) - friend addSessionItem "+sessionItem);
	}
	/**
	 * get Session list
	 */
	public static SessionItem[] getCurrentSessionItems(){
		synchronized(sessions){
		int size = sessions.size();
		SessionItem[] sessionItems = new SessionItem[size];
		for(int i = 0; i<size; i++){
			try{
				sessionItems[i] = (SessionItem)sessions.get(i);
				if(debug)
					System.out.println("getCurentSessionItems("+i+") is "+sessionItems[i].toString());
			}catch(Exception e){
				e.printStackTrace();
				break;
			}
		}
		return sessionItems;
		}
	}
	public static void stop(){
		running = false;
	}

	/**
	 * removes sessions that have expired
	 */
	public static void sweep(long maxWaitTime) {
		boolean ret = true;
		synchronized(sessions){
		int size = sessions.size();
		for (int i = size -1 ; i >= 0; i--) {
			SessionItem item = null;
			try {
				item = (SessionItem)sessions.get(i);
				if(item.isExpired(maxWaitTime)){
					ret = sessions.remove(item);
					if(debug && ret)
						Server.debugPrint("RDServer : SessionServerManager expire session = "+item);
				}
			} catch (Exception e) {
				break;
			}
		}		
		}
	}	
	/** 
	 * find cluster server for valid Session. 
	 * @param clientSessionItem
	 * @return boolean
	 */
	public static boolean isValidSession(SessionItem clientSessionItem){
		/*
			A Flag to indicate whether it finds sessionItem.
			The Flag is valid in its own server. If it does not find in its own server, it should 
		 check all of its clustered servers because of load balancing. The true value indicates session is valid.
		 true, if it finds current sessionItem.
		 */
		boolean valid = false;		
		
		int size;
		synchronized(sessions){
		size = sessions.size();
		for(int i = size -1; i >= 0; i--) {
			SessionItem item = null;
			try {
				item = (SessionItem)sessions.get(i);
				if(item.equals(clientSessionItem)) {
					valid = true;
					break;
				}
			} catch (Exception e) {
				break;
			}
		}
		
		}
		if(!valid){
			// ask the clustered servers
			
			// get serialized sessionItem byte array
			byte[] itemdata = clientSessionItem.getNetworkDataBytes();
			
			// get cluster Server Address
			SessionInfo[] infos = getAliveSessionInfos();
			
			size = infos.length;
			SessionInfo info = null;
			String server = null;
			for(int i=0; i<size; i++){
				info = infos[i];
				server = info.getServer();	
				// skip this server itself
				if(localHostip.equals(server) && localPort == info.getPort())
					continue;
				int port = info.getPort();
				Socket soc = null;
				try {			
					soc = new Socket(server, port);
					BufferedOutputStream out = new BufferedOutputStream(soc.getOutputStream());
					BufferedInputStream in = new BufferedInputStream(soc.getInputStream());
					// send session check request
					out.write(0x58);
					out.write(0x01);
					out.write(0x01);
					out.write(0x06);
					out.write(itemdata.length);
					out.write(itemdata);
					out.flush();
					// reply 1 means the session is valid there
					int ret = in.read();
					in.close();
					out.close();
					if(debug)
						Server.debugPrint("SessionServerManager: isValidFriedSession: request for serverip="+server+":"+port+" "+clientSessionItem +", return="+ret);
					if(ret == 1){
						valid = true;
						break;
					}
				} catch (Exception e) {
					e.printStackTrace();
					RdLog.Log("SessionServerManager", "isValidSession()", e, 0);
				} finally{
					try {
						if(soc != null)
							soc.close();
					} catch (Exception e) {
					}
				}
			}
		}
		if(debug)
			Server.debugPrint("SessionServerManager: isValidSession: valid="+valid+" for "+clientSessionItem);
		return valid;		
	}
	
	public static boolean isValidFriendSession(SessionItem clientSessionItem){
		boolean valid = false;		
		synchronized(sessions){
		
		int size = sessions.size();
		for(int i = size -1; i >= 0; i--) {
			SessionItem item = null;
			try {
				item = (SessionItem)sessions.get(i);
				if(item.equals(clientSessionItem)) {
					valid = true;
					break;
				}
			} catch (Exception e) {
				break;
			}
		}
		}
		if(debug)
			Server.debugPrint("SessionServerManager(0x03): isValidFriendSession response : valid="+valid+" for "+clientSessionItem);
		return valid;		
	}		
	/**
	 * refresh session life cycle 
	 * @param clientSessionItem
	 */
	public static void renewSessionItems(SessionItem clientSessionItem){
		boolean process = false;
		synchronized(sessions){
		int size = sessions.size();
		for(int i = size - 1; i >= 0; i--){
			SessionItem item = null;
			try{
				item = (SessionItem)sessions.get(i);
				if(item.equals(clientSessionItem)){
					item.renewTimeStamp();
					process = true;
				}
			}catch(Exception e){
				e.printStackTrace();
				break;
			}
		}
		}
		// renew session to cluster
		RemoteSessionRenewer remoteRenewer = new RemoteSessionRenewer(localHostip, localPort, getAliveSessionInfos(), clientSessionItem);
		remoteRenewer.start();
		
		if(debug){
			if(process)
				Server.debugPrint("RDServer : SessionServerManager - renewSessionItems: found renewal session "+clientSessionItem);
			else
				Server.debugPrint("RDServer: SessionServerManager- renewSessionItems: not found session "+clientSessionItem);
		}
	}
	/**
	 * refresh session life cycle 
	 * @param clientSessionItem
	 */
	public static void renewSessionItem(SessionItem clientSessionItem){
		boolean process = false;
		synchronized(sessions){
		int size = sessions.size();
		for(int i = size - 1; i >= 0; i--){
			SessionItem item = null;
			try{
				item = (SessionItem)sessions.get(i);
				if(item.equals(clientSessionItem)){
					item.renewTimeStamp();
					process = true;
				}
			}catch(Exception e){
				e.printStackTrace();
				break;
			}
		}
		}
		if(debug){
			if(process)
				Server.debugPrint("RDServer : SessionServerManager(0x03) - friend renewSessionItem: found renewal session "+clientSessionItem);
			else
				Server.debugPrint("RDServer: SessionServerManager(0x03)- firend renewSessionItem: not found session "+clientSessionItem);
		}
	}

	/**
	 * delete session , if a client execute. 
	 * Server which is received message try to find a client in its own server, and 
	 * it sends sweep message to all alive cluster servers. 
	 * @param clientSessionItem
	 */
	public static void destroySessionItems(SessionItem clientSessionItem){
		boolean process = false;
		synchronized(sessions){
		int size = sessions.size();
		for(int i = size - 1; i >= 0; i--){
			SessionItem item = null;
			try{
				item = (SessionItem)sessions.get(i);
				if(item.equals(clientSessionItem)){
					process = sessions.remove(item);
				}
			}catch(Exception e){
				e.printStackTrace();
				break;
			}
		}		
		}
		RemoteSessionSweeper remoteSweeper = new RemoteSessionSweeper(localHostip, localPort, getAliveSessionInfos(), clientSessionItem);
		remoteSweeper.start();
		if(debug){
			if(process)
				Server.debugPrint("RDServer : SessionServerManager - destroySessionItems: normal destroy session "+clientSessionItem);
			else
				Server.debugPrint("RDServer: SessionServerManager - destroySessionItems: not found session to destroy "+clientSessionItem);
		}		
	}
	/**
	 * delete session 
	 * @param clientSessionItem
	 */
	public static void destroySession(SessionItem clientSessionItem){
		boolean process = false;
		synchronized(sessions){
		int size = sessions.size();
		for(int i = size - 1; i >= 0; i--){
			SessionItem item = null;
			try{
				item = (SessionItem)sessions.get(i);
				if(item.equals(clientSessionItem)){
					process = sessions.remove(item);
				}
			}catch(Exception e){
				e.printStackTrace();
				break;
			}
		}		
		}
		if(debug){
			if(process)
				Server.debugPrint("RDServer : SessionServerManager(0x03) - destroySession: normal destroy session "+clientSessionItem);
			else
				Server.debugPrint("RDServer: SessionServerManager(0x03) -  destroySession: not found session to destroy "+clientSessionItem);
		}		
	}

}
