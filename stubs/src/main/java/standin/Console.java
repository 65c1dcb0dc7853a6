// Stand-in server: the console that drives the stand-in server, one line at a time (verbs, else a console command).
package standin;

import java.util.*;

public class Console {
    /** Same as standin.Verb, for callers that name it Console.Verb. */
    public interface Verb extends standin.Verb {}

    public final StandinServer server;
    private final Map<String, standin.Verb> verbs = new LinkedHashMap<>();
    /** The line being run (for verbs that need the rest of it, see rest). */
    public String line = "";
    /** Interactive mode: wait runs at real pace. */
    public boolean realTime;
    public boolean stopped;

    public Console(StandinServer s) {
        server = s;
        CoreVerbs.register(this);
        PlayerVerbs.register(this);
        WorldVerbs.register(this);
    }

    public void register(String verb, standin.Verb v) { verbs.put(verb.toLowerCase(), v); }
    public Set<String> verbs() { return verbs.keySet(); }

    /** The text of line after its first `words` words (spacing kept). */
    public static String rest(String line, int words) {
        int i = 0, n = line.length();
        for (int w = 0; w < words; w++) {
            while (i < n && Character.isWhitespace(line.charAt(i))) i++;
            while (i < n && !Character.isWhitespace(line.charAt(i))) i++;
        }
        while (i < n && Character.isWhitespace(line.charAt(i))) i++;
        return line.substring(i);
    }
    public String rest(int words) { return rest(line, words); }

    /** Runs one console line; errors are printed, never thrown. */
    public void run(String raw) {
        String l = raw == null ? "" : raw.trim();
        if (l.isEmpty() || l.startsWith("#")) return;
        server.out("> " + l);
        line = raw.stripLeading().replaceAll("[\r\n]+$", ""); // keeps a trailing space (tab completion of a new word)
        String[] w = l.split("\\s+");
        standin.Verb v = verbs.get(w[0].toLowerCase());
        try {
            if (v != null) v.run(Arrays.copyOfRange(w, 1, w.length));
            else server.dispatchCommand(server.console, l.startsWith("/") ? l.substring(1) : l);
        } catch (Throwable t) {
            server.out("error: " + (t instanceof IllegalArgumentException && t.getMessage() != null ? t.getMessage() : t.toString()));
            if (!(t instanceof IllegalArgumentException)) t.printStackTrace();
        }
        server.flush();
    }
}
