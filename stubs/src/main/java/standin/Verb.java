// Stand-in server: one console verb; args are the words after the verb (Console.line holds the whole line).
package standin;

public interface Verb { void run(String[] args) throws Exception; }
