// Stand-in for WorldEdit's Operation: a step of work; resume() returns the next step or null when done.
package com.sk89q.worldedit.function.operation;

public interface Operation {
    Operation resume();
}
