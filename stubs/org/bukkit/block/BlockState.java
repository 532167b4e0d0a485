// Stand-in for Paper's org.bukkit.block.BlockState: a copy of a block's state.
package org.bukkit.block;

public class BlockState {
    private final Block block;

    public BlockState(Block block) {
        this.block = block;
    }

    public Block getBlock() {
        return block;
    }
}
