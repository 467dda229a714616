package app.render;

import com.solravia.midp.api.StreamUtils;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Streaming data reader used for loading binary assets.
 */
public final class StreamReader {
    private DataInputStream stream;

    /**
     * Create a reader backed by the named asset resource.
     */
    public StreamReader(String resourceName) {
        // The stream is wrapped as returned by openAsset; every read method goes through this one
        // DataInputStream.
        InputStream input = StreamUtils.openAsset(resourceName);
        this.stream = new DataInputStream(input);
    }

    /**
     * Read a single signed byte.
     */
    public final byte readByte() throws IOException {
        return stream.readByte();
    }

    /**
     * Skip a number of bytes.
     */
    public final void skip(int byteCount) throws IOException {
        // skipBytes may skip fewer bytes than requested at end of stream, and the count actually
        // skipped is not returned.
        stream.skipBytes(byteCount);
    }

    /**
     * Fill the provided buffer with raw bytes.
     */
    public final void readBytes(byte[] buffer) throws IOException {
        stream.readFully(buffer);
    }

    /**
     * Read a signed 16-bit value.
     */
    public final short readShort() throws IOException {
        return stream.readShort();
    }

    /**
     * Read a signed 32-bit value.
     */
    public final int readInt() throws IOException {
        return stream.readInt();
    }

    /**
     * Read a signed 64-bit value.
     */
    public final long readLong() throws IOException {
        return stream.readLong();
    }

    /**
     * Close the underlying stream.
     */
    public final void close() throws IOException {
        stream.close();
    }

    /**
     * Read a string in modified UTF-8 format.
     */
    public final String readString() throws IOException {
        // Reads a two-byte big-endian length prefix followed by that many bytes of modified UTF-8,
        // as written by writeUTF.
        return stream.readUTF();
    }
}
