// Stand-in for Paper's Title (no registry serves it): what adventure-platform-bukkit's PaperFacet.Title calls.
package com.destroystokyo.paper;

import net.md_5.bungee.api.chat.BaseComponent;

public class Title {
    private final BaseComponent[] title, subtitle;
    private final int fadeIn, stay, fadeOut;

    public Title(BaseComponent[] title, BaseComponent[] subtitle, int fadeIn, int stay, int fadeOut) {
        this.title = title; this.subtitle = subtitle; this.fadeIn = fadeIn; this.stay = stay; this.fadeOut = fadeOut;
    }
    public BaseComponent[] getTitle() { return title; }
    public BaseComponent[] getSubtitle() { return subtitle; }
    public int getFadeIn() { return fadeIn; }
    public int getStay() { return stay; }
    public int getFadeOut() { return fadeOut; }

    public static Builder builder() { return new Builder(); }

    public static class Builder {
        private BaseComponent[] title = new BaseComponent[0], subtitle;
        private int fadeIn = 10, stay = 70, fadeOut = 20;

        public Builder title(BaseComponent[] title) { this.title = title; return this; }
        public Builder subtitle(BaseComponent[] subtitle) { this.subtitle = subtitle; return this; }
        public Builder fadeIn(int ticks) { this.fadeIn = ticks; return this; }
        public Builder stay(int ticks) { this.stay = ticks; return this; }
        public Builder fadeOut(int ticks) { this.fadeOut = ticks; return this; }
        public Title build() { return new Title(title, subtitle, fadeIn, stay, fadeOut); }
    }
}
