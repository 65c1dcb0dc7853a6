// Stand-in server: one-line java.util.logging output, `[INFO] [SurfEvents] message`, through StandinServer.out.
package standin;

import java.util.logging.*;

public final class LogFormat extends Handler {
    private LogFormat() {}

    public static synchronized void install() {
        Logger root = LogManager.getLogManager().getLogger("");
        for (Handler h : root.getHandlers()) if (h instanceof LogFormat) return;
        for (Handler h : root.getHandlers()) root.removeHandler(h);
        root.addHandler(new LogFormat());
        root.setLevel(Level.INFO);
    }

    @Override public void publish(LogRecord r) {
        if (r.getLevel().intValue() < Level.INFO.intValue()) return;
        String name = r.getLoggerName();
        String msg = r.getMessage();
        if (r.getParameters() != null && msg != null) try { msg = java.text.MessageFormat.format(msg, r.getParameters()); } catch (IllegalArgumentException ignored) {}
        Throwable t = r.getThrown();
        String line = "[" + r.getLevel().getName() + "] " + (name == null || name.isEmpty() || name.equals("Server") ? "" : "[" + name + "] ")
                + msg + (t == null ? "" : " (" + t + ")");
        StandinServer s = StandinServer.get();
        if (s != null) s.out(line); else System.out.println(line);
        if (t != null) t.printStackTrace();
    }
    @Override public void flush() {}
    @Override public void close() {}
}
