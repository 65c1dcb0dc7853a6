// Stand-in for WorldEdit's World: a world WorldEdit can edit.
package com.sk89q.worldedit.world;

public interface World {
    String getName();
}
