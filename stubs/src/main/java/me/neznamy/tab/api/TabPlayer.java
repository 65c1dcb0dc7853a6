// Stand-in for TAB's TabPlayer (no registry serves it): a player as TAB knows it.
package me.neznamy.tab.api;

public interface TabPlayer {
}
