// Stand-in for the Bukkit API (no registry serves it): only the members SurfEvents and adventure-platform-bukkit call.
package org.bukkit.event;

public class EventException extends Exception {
    public EventException(Throwable cause) { super(cause); }
    public EventException(Throwable cause, String message) { super(message, cause); }
    public EventException(String message) { super(message); }
}
