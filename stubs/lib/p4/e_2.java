package p4;

/** Stands in for the Play services OnSuccessListener (R8 name p4.e_2), used raw. */
public interface e_2 {
    void f(Object result);
}
