/*
 * Keeps one layer's cell array, shared with the owning map, and the tables that turn a cell value
 * into an animation and a frame. load reads the tables and marks the animations the layer needs in
 * the owner's pendingBits, which TileMap.loadMap creates first. draw then resolves each cell
 * through those tables.
 */
package engine.map;

import app.render.Renderer;
import app.render.StreamReader;

import java.io.IOException;

final class TileLayer
{
    final TileMap owner;
    private byte[] cells;
    private byte[] tileIds;
    private byte[] tileFlags;

    public TileLayer( final TileMap tileMap, final byte[] cells )
    {
        this.owner = tileMap;
        
        this.cells = cells;
    }

    public final void release()
    {
        this.cells = null;
        this.tileIds = null;
        this.tileFlags = null;
    }

    //set the specified tile on this layer; out-of-range indexes are ignored
    public final void setCell( final int index, final byte value )
    {
        if (index < 0 || index >= this.cells.length) {
            return;
        }
        this.cells[index] = value;
    }

    //read tile map data, including mapping from tile index to <animation id, frame index>
    public final void load( final StreamReader streamReader, final int layerIndex ) throws IOException {
        int i = 0;

        int[] offsets = new int[(streamReader.readByte() & 0xFF) + 1];
        for (i = 0; i < offsets.length; ++i) {
            offsets[i] = streamReader.readInt();
        }
        
        // The offsets count from the end of the offset table, so this skip lands at the chosen
        // layer's section.
        streamReader.skip(offsets[layerIndex]);
        final byte animCount = streamReader.readByte();
        for (i = 0; i < animCount; ++i) {
            final short atomId = streamReader.readShort();
            // The bit goes in word atomId / 64 at position atomId % 64; id 130 sets bit 2 of word
            // 2.
            this.owner.pendingBits[atomId / 64] |= 1L << atomId % 64;
        }
        for (i = 0; i < animCount; ++i) {
            streamReader.skip(streamReader.readShort() * 2);
        }
        
        this.tileIds = new byte[(streamReader.readByte() & 0xFF) << 1];
        streamReader.readBytes(this.tileIds);
        this.tileFlags = new byte[(streamReader.readByte() & 0xFF) << 1];
        streamReader.readBytes(this.tileFlags);
    }

    public final void draw(final Renderer renderer, final int x, final int y, final int index) {
        int tile = this.cells[index];
        // Values below -1 are read unsigned, so -2 becomes 254, while -1 draws nothing.
        if (tile < -1) {
            tile &= 0xFF;
        }
        if (tile >= 0) {
            // Tile t has a pair at 2t in tileFlags: an index into the pairs of tileIds, then draw
            // flags. That tileIds pair gives the animation index and the frame.
            final int mapping = this.tileFlags[tile << 1] & 0xFF;
            final byte flags = this.tileFlags[(tile << 1) + 1];
            final int slot = mapping << 1;
            this.owner.tileAnimations[this.tileIds[slot]].draw(renderer, this.tileIds[slot + 1] & 0xFF, x, y, flags);
        }
    }
}
