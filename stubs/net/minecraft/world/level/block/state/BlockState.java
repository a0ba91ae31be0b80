// Stand-in for Minecraft's BlockState: a block that is solid or not.
package net.minecraft.world.level.block.state;

public class BlockState {
    private final boolean solid;

    public BlockState(boolean solid) {
        this.solid = solid;
    }

    /** isSolid */
    public boolean m_280296_() {
        return solid;
    }
}
