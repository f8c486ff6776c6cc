package io.buffer;

import java.util.Objects;

import o1.w_2;

/**
 * b() returns the array length and d() does nothing. The array is held by reference, not copied.
 */
public final class ByteArrayResource implements w_2<byte[]> {
    public final byte[] bytes;

    @Override
    public final int b() {
        return bytes.length;
    }

    @Override
    public final Class<byte[]> c() {
        return byte[].class;
    }

    @Override
    public final void d() {
    }

    @Override
    public final Object get() {
        return bytes;
    }

    public ByteArrayResource(byte[] bytes) {
        // A null array fails here rather than later in b() or get().
        Objects.requireNonNull(bytes, "Argument must not be null");
        this.bytes = bytes;
    }
}
