// Stand-in for the Bukkit API (no registry serves it): only the members SurfEvents calls.
package org.bukkit.inventory.meta;

import net.md_5.bungee.api.chat.BaseComponent;

public interface BookMeta extends ItemMeta {
    String getTitle();
    boolean setTitle(String title);
    void setAuthor(String author);
    Spigot spigot();
    @Override BookMeta clone();

    class Spigot {
        public void addPage(BaseComponent[]... pages) { throw new UnsupportedOperationException("Not supported yet."); }
    }
}
