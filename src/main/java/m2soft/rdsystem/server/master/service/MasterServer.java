/*
 * Serves the admin console over plain sockets. start binds the port and hands accepting to a
 * daemon thread running run, which gives each accepted socket its own daemon thread running serve.
 * serve does the login exchange, then loops reading requests and passing each to call, which finds
 * the manager and method by reflection and swaps listener arguments for proxies. The reply, the
 * events those proxies emit and any failure all go out through send, which locks the one output
 * stream a connection shares between its request thread and whatever threads fire events. The port
 * is static and shared by all instances.
 */
package m2soft.rdsystem.server.master.service;

import java.io.EOFException;
import java.io.IOException;
import java.io.InvalidClassException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.ObjectStreamClass;
import java.lang.invoke.MethodType;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.EventListener;
import java.util.EventObject;

import m2soft.rdsystem.server.log.l.RdLog;
import m2soft.rdsystem.server.master.manager.MasterManager;

/**
 * The master (admin console) port. Java object streams, one thread per connection:
 * the client first writes user and password (String, String) and reads the login reply
 * (the user's group, or the Throwable that refused it, after which the connection is closed);
 * then each request is (manager name, method name, Object[] args): the method runs by reflection
 * on MasterManager.get&lt;manager name&gt;()'s object and the reply is its result or the Throwable.
 * Listener arguments (EventListener types; the client sends null) are replaced by one that writes
 * each event to the stream, so the client reads the events (EventObjects) before the result.
 */
public class MasterServer implements Runnable {

    /**
     * Static, so getPort reports the port given to the most recently constructed server; it is 0
     * until a constructor runs.
     */
    private static int port = 0;

    private MasterManager masterManager;

    private ServerSocket serverSocket = null;

    public MasterServer(int port, MasterManager masterManager) {
        MasterServer.port = port;
        this.masterManager = masterManager;
    }

    public static int getPort() {
        return port;
    }

    /** Listens on the port (BindException when it is taken) and accepts in its own thread. */
    public void start() throws IOException {
        // Binding here rather than in run makes a taken port fail start itself, in the caller's
        // thread.
        serverSocket = new ServerSocket(port);
        Thread t = new Thread(this, "RDServer MasterServer/" + port);
        // Daemon, so this accept thread alone never keeps the JVM running.
        t.setDaemon(true);
        t.start();
    }

    public void stop() {
        try {
            if (serverSocket != null) serverSocket.close();
        } catch (IOException ignore) {
        }
    }

    public void run() {
        ServerSocket ss = serverSocket;
        // stop closes the socket, which makes a blocked accept throw; the loop then sees the
        // closed socket and ends.
        while (!ss.isClosed()) {
            try {
                final Socket socket = ss.accept();
                Thread t = new Thread("RDServer MasterConnection/" + socket.getRemoteSocketAddress()) {
                    public void run() { serve(socket); }
                };
                t.setDaemon(true);
                t.start();
            } catch (IOException e) {
                // Errors caused by stop are not logged; any other accept error is logged at level
                // 0 and accepting goes on.
                if (!ss.isClosed()) RdLog.Log(getClass().getName(), "run()", e, 0);
            }
        }
    }

    void serve(Socket socket) {
        try {
            ObjectOutputStream out = new ObjectOutputStream(socket.getOutputStream());
            // The output header is written and flushed before the input stream is built, because
            // that constructor blocks reading the peer's header; building the input first on both
            // ends would hang both.
            out.flush();
            // A one-element array lets the anonymous stream subclass see the flag set after login.
            final boolean[] loggedIn = new boolean[1];
            ObjectInputStream in = new ObjectInputStream(socket.getInputStream()) {
                protected Class<?> resolveClass(ObjectStreamClass desc) throws IOException, ClassNotFoundException {
                    // Before login every class descriptor is refused; Strings are written without
                    // a class descriptor, so only the user and password can still be read.
                    if (!loggedIn[0]) throw new InvalidClassException(desc.getName(), "not allowed before login");
                    return super.resolveClass(desc);
                }
                protected Class<?> resolveProxyClass(String[] interfaces) throws IOException, ClassNotFoundException {
                    if (!loggedIn[0]) throw new InvalidClassException("proxy", "not allowed before login");
                    return super.resolveProxyClass(interfaces);
                }
            };

            String user = (String) in.readObject();
            String password = (String) in.readObject();
            Object login;
            try {
                login = masterManager.getLoginManager().login(user, password);
            } catch (Throwable t) {
                login = t;
            }
            send(out, login);
            // After a refusal is sent, finally closes the socket.
            if (login instanceof Throwable) return;
            loggedIn[0] = true;

            while (true) {
                String name = (String) in.readObject();
                String method = (String) in.readObject();
                Object[] args = (Object[]) in.readObject();
                // A null argument array counts as no arguments; each request gets exactly one
                // reply, preceded by any events the call sends.
                send(out, call(name, method, args == null ? new Object[0] : args, out));
            }
        } catch (EOFException closed) {
        } catch (Exception e) {
            // Reached on anything but a clean close at an object boundary, for example a
            // ClassCastException from a wrongly typed request; finally closes the socket either
            // way.
            RdLog.Log(getClass().getName(), "serve()", e, 0);
        } finally {
            try { socket.close(); } catch (IOException ignore) {}
        }
    }

    Object call(String name, String method, Object[] args, final ObjectOutputStream out) {
        try {
            // The getter name is built from the request, e.g. name "JobManager" calls
            // getJobManager(); an unknown name throws NoSuchMethodException, which is returned as
            // the reply.
            Object target = MasterManager.class.getMethod("get" + name).invoke(masterManager);
            if (target == null) throw new IllegalStateException(name + " is not available on this server");
            Method m = findMethod(target.getClass(), method, args);
            Class[] types = m.getParameterTypes();
            for (int i = 0; i < types.length; i++) {
                // Each listener-typed parameter is overwritten whatever the client sent, with a
                // proxy implementing only that interface.
                if (EventListener.class.isAssignableFrom(types[i])) {
                    args[i] = Proxy.newProxyInstance(types[i].getClassLoader(), new Class[] { types[i] },
                        new InvocationHandler() {
                            public Object invoke(Object proxy, Method lm, Object[] la) throws Throwable {
                                // Object methods are answered here so the target can keep the
                                // proxy in collections or compare it without writing to the
                                // stream.
                                if (lm.getDeclaringClass() == Object.class) {
                                    if (lm.getName().equals("equals")) return Boolean.valueOf(proxy == la[0]);
                                    if (lm.getName().equals("hashCode")) return Integer.valueOf(System.identityHashCode(proxy));
                                    return "MasterServer listener";
                                }
                                // Only single-argument calls whose argument is an EventObject are
                                // forwarded; other listener calls return null and send nothing.
                                if (la != null && la.length == 1 && la[0] instanceof EventObject) send(out, la[0]);
                                return null;
                            }
                        });
                }
            }
            // Lets a public method declared on a non-public implementation class be invoked, which
            // getMethods can return but invoke would otherwise reject.
            m.setAccessible(true);
            return m.invoke(target, args);
        } catch (InvocationTargetException e) {
            // The method's own exception is unwrapped so the client receives it instead of the
            // reflection wrapper.
            return e.getTargetException();
        } catch (Throwable t) {
            return t;
        }
    }

    /**
     * Returns the first public method with this name and argument count whose parameter types
     * accept every non-null argument; primitives are checked through their wrapper, so an Integer
     * matches an int. A null matches any type, so overloads differing only there resolve to
     * whichever getMethods lists first, an order the JDK leaves unspecified.
     */
    static Method findMethod(Class c, String name, Object[] args) throws NoSuchMethodException {
        Method[] methods = c.getMethods();
        for (int i = 0; i < methods.length; i++) {
            Class[] types = methods[i].getParameterTypes();
            if (!methods[i].getName().equals(name) || types.length != args.length) continue;
            boolean match = true;
            for (int j = 0; j < types.length; j++) {
                if (args[j] != null && !MethodType.methodType(types[j]).wrap().returnType().isInstance(args[j])) match = false;
            }
            if (match) return methods[i];
        }
        // E.g. asking for getProperties with three arguments fails here, and the message names the
        // class, the method and the count 3.
        throw new NoSuchMethodException(c.getName() + "." + name + " with " + args.length + " arguments");
    }

    /**
     * Writes and flushes one object, then resets so a later send of the same, changed object
     * writes its current state instead of a back-reference; the lock keeps event threads from
     * writing into the middle of a reply.
     */
    static void send(ObjectOutputStream out, Object o) throws IOException {
        synchronized (out) {
            out.writeObject(o);
            out.flush();
            out.reset();
        }
    }
}
