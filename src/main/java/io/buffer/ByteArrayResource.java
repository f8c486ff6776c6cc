package io.buffer;

import java.util.Objects;

import com.bumptech.glide.load.engine.Resource;

/**
 * getSize() returns the array length and recycle() does nothing. The array is held by reference, not copied.
 */
public final class ByteArrayResource implements Resource<byte[]> {
    public final byte[] bytes;

    @Override
    public final int getSize() {
        return bytes.length;
    }

    @Override
    public final Class<byte[]> getResourceClass() {
        return byte[].class;
    }

    @Override
    public final void recycle() {
    }

    @Override
    public final byte[] get() {
        return bytes;
    }

    public ByteArrayResource(byte[] bytes) {
        // A null array fails here rather than later in getSize() or get().
        Objects.requireNonNull(bytes, "Argument must not be null");
        this.bytes = bytes;
    }
}
