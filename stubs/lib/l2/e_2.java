package l2;

/**
 * Stands in for Google DataTransport's Transformer (R8 name l2.e_2), whose R8-merged lambdas share
 * the method a with the event store's cursor functions.
 */
public interface e_2 {
    Object a(Object input);
}
