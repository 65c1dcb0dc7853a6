// Stand-in for WorldEdit's ClipboardFormats: finds the format of a schematic file.
package com.sk89q.worldedit.extent.clipboard.io;

import java.io.File;

public final class ClipboardFormats {
    private ClipboardFormats() {}

    public static ClipboardFormat findByFile(File file) {
        if (file == null) return null;
        for (ClipboardFormat f : BuiltInClipboardFormat.values()) if (f.isFormat(file)) return f;
        return null;
    }
}
