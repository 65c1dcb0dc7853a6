// Stand-in for WorldEdit's PasteBuilder: a clipboard block at p is pasted at to + p.
package com.sk89q.worldedit.session;

import com.sk89q.worldedit.EditSession;
import com.sk89q.worldedit.function.operation.Operation;
import com.sk89q.worldedit.math.BlockVector3;

public class PasteBuilder {
    private final ClipboardHolder holder;
    private final EditSession session;
    private BlockVector3 to = BlockVector3.ZERO;
    private boolean ignoreAir;

    PasteBuilder(ClipboardHolder holder, EditSession session) { this.holder = holder; this.session = session; }

    public PasteBuilder to(BlockVector3 to) { this.to = to; return this; }
    public PasteBuilder ignoreAirBlocks(boolean ignore) { this.ignoreAir = ignore; return this; }

    public Operation build() {
        BlockVector3 origin = to;
        boolean skipAir = ignoreAir;
        return () -> {
            holder.getClipboard().getBlocks().forEach((p, m) -> {
                String n = m.name();
                if (!(skipAir && (n.equals("AIR") || n.endsWith("_AIR")))) session.setBlock(origin.add(p), m);
            });
            return null;
        };
    }
}
