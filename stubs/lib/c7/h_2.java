package c7;

import java.io.IOException;
import java.io.OutputStream;

/** Stands in for Firebase's protobuf encoder (R8 name c7.h_2): writes an object's bytes to a stream. */
public interface h_2 {
    void a(Object value, OutputStream output) throws IOException;
}
