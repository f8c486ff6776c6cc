/*
 * Lets Glide read one ByteBuffer several times without copying it. Factory wraps the object Glide
 * passes in, and rewindAndGet resets the position before returning that same instance. Because
 * every reader shares one buffer, limit and contents are common to all, and a rewind moves the
 * position under any reader still using it.
 */
package io.buffer;

import com.bumptech.glide.load.data.DataRewinder;

import java.nio.Buffer;
import java.nio.ByteBuffer;

/**
 * Wraps one ByteBuffer. Each rewind returns the same buffer with position 0, so every reader
 * starts again at the first byte.
 */
public final class ByteBufferRewinder implements DataRewinder {
    public final ByteBuffer buffer;

    public ByteBufferRewinder(ByteBuffer buffer) {
        this.buffer = buffer;
    }

    @Override
    public final Object rewindAndGet() {
        // The cast to Buffer binds the call to Buffer.position(int), which also exists on older
        // runtimes where ByteBuffer has no override of it.
        ByteBuffer buffer = this.buffer;
        ((Buffer) buffer).position(0);
        return buffer;
    }

    /**
     * Nothing to release: the rewinder only holds a buffer it was given and leaves it to its
     * owner.
     */
    @Override
    public final void cleanup() {
    }


    /**
     * The cast fails with ClassCastException for anything that is not a ByteBuffer.
     */
    public static final class Factory implements DataRewinder.Factory {

        @Override
        public final DataRewinder build(Object obj) {
            ByteBuffer byteBuffer = (ByteBuffer) obj;
            return new ByteBufferRewinder(byteBuffer);
        }


        /**
         * Glide matches rewinder factories to data by this class.
         */
        @Override
        public final Class<ByteBuffer> getDataClass() {
            return ByteBuffer.class;
        }


    }

}
