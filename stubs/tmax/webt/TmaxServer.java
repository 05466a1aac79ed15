/*
 * Stand-in only (not part of Tmax WebT): an in-memory Tmax server at a host and port where services
 * are advertised; each service is a Java handler turning the request buffer into a reply buffer.
 */
package tmax.webt;

import java.util.Hashtable;

public class TmaxServer {
    public interface Service {
        WebtBuffer service(WebtBuffer request);
    }

    private static final Hashtable servers = new Hashtable();
    private final Hashtable services = new Hashtable();

    public static TmaxServer start(String host, int port) {
        TmaxServer s = new TmaxServer();
        servers.put(host + ":" + port, s);
        return s;
    }

    public static void stop(String host, int port) { servers.remove(host + ":" + port); }

    static TmaxServer find(String host, int port) { return (TmaxServer) servers.get(host + ":" + port); }

    public void advertise(String name, Service service) { services.put(name, service); }

    WebtBuffer call(String name, WebtBuffer request) {
        Service s = (Service) services.get(name);
        if (s == null) throw new WebtException("TPENOENT: service " + name + " is not advertised");
        return s.service(request);
    }
}
