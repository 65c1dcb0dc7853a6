// Stand-in for WorldEdit's built-in formats: one plain-text ".schem" format, a line "x y z MATERIAL" per block, '#' comments.
package com.sk89q.worldedit.extent.clipboard.io;

import com.sk89q.worldedit.extent.clipboard.BlockArrayClipboard;
import com.sk89q.worldedit.extent.clipboard.Clipboard;
import com.sk89q.worldedit.math.BlockVector3;
import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.Locale;
import org.bukkit.Material;

public enum BuiltInClipboardFormat implements ClipboardFormat {
    TEXT_SCHEMATIC;

    @Override public String getName() { return "schem"; }
    @Override public boolean isFormat(File file) { return file.getName().toLowerCase(Locale.ROOT).endsWith(".schem"); }

    @Override
    public ClipboardReader getReader(InputStream in) {
        if (in == null) throw new NullPointerException("input stream");
        BufferedReader br = new BufferedReader(new InputStreamReader(in, StandardCharsets.UTF_8));
        return new ClipboardReader() {
            @Override
            public Clipboard read() throws IOException {
                BlockArrayClipboard clip = new BlockArrayClipboard();
                String line;
                int n = 0;
                while ((line = br.readLine()) != null) {
                    n++;
                    int hash = line.indexOf('#');
                    if (hash >= 0) line = line.substring(0, hash);
                    line = line.trim();
                    if (line.isEmpty()) continue;
                    String[] f = line.split("\\s+");
                    try {
                        if (f.length != 4) throw new IllegalArgumentException("expected 'x y z MATERIAL'");
                        String mat = f[3].toUpperCase(Locale.ROOT).replaceFirst("^MINECRAFT:", "");
                        // Only a Material is kept, so block properties are lost; WorldEdit
                        // clipboards hold full block states.
                        clip.setBlock(BlockVector3.at(Integer.parseInt(f[0]), Integer.parseInt(f[1]), Integer.parseInt(f[2])),
                                Material.valueOf(mat));
                    } catch (IllegalArgumentException e) {
                        // The parse errors from both Integer.parseInt and Material.valueOf surface
                        // as an IOException naming the counted line.
                        throw new IOException("Bad schematic line " + n + ": " + e.getMessage(), e);
                    }
                }
                return clip;
            }
            @Override public void close() throws IOException { br.close(); }
        };
    }
}
