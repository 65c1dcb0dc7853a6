// Stand-in server: `java -jar standin-server.jar [--plugins A,B] <plug-in jar or classes folder>`; console on stdin, 20 ticks a second.
package standin;

import java.io.*;
import java.nio.charset.StandardCharsets;
import java.util.*;
import java.util.concurrent.LinkedBlockingQueue;

public final class Main {
    private Main() {}
    private static final String EOF = "\u0000eof";

    public static void main(String[] args) throws Exception {
        List<String> plugins = List.of("Vault", "PlaceholderAPI", "WorldEdit", "TAB");
        File jar = null;
        for (int i = 0; i < args.length; i++) {
            if (args[i].equals("--plugins") && i + 1 < args.length) plugins = Arrays.asList(args[++i].split(","));
            else if (args[i].startsWith("--plugins=")) plugins = Arrays.asList(args[i].substring(10).split(","));
            else jar = new File(args[i]);
        }
        if (jar == null) {
            System.err.println("usage: java -jar standin-server.jar [--plugins Vault,PlaceholderAPI,WorldEdit,TAB] <plug-in jar or classes folder>");
            System.exit(2);
        }
        StandinServer s = StandinServer.boot(new File("."), plugins, jar);
        Console c = new Console(s);
        c.realTime = true;
        s.out("Ready: type `help` for the verbs");
        LinkedBlockingQueue<String> lines = new LinkedBlockingQueue<>();
        Thread reader = new Thread(() -> {
            try (BufferedReader r = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8))) {
                for (String l; (l = r.readLine()) != null; ) lines.add(l);
            } catch (IOException ignored) {}
            lines.add(EOF);
        }, "console-reader");
        reader.setDaemon(true);
        reader.start();
        long next = System.nanoTime();
        while (!c.stopped) {
            s.tick(1);
            for (String l; !c.stopped && (l = lines.poll()) != null; ) {
                if (l == EOF) c.run("stop"); else c.run(l);
            }
            next += 50_000_000L;
            long sleep = next - System.nanoTime();
            if (sleep > 0) Thread.sleep(sleep / 1_000_000L, (int) (sleep % 1_000_000L));
            else next = System.nanoTime();
        }
        System.exit(0);
    }
}
