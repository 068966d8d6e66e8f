/*
 * Immutable triple: three values of independent types set once in the constructor, kept in final
 * fields and read through getItem1 to getItem3.
 */
package com.dc.angry.base.arch.tuple;

public class Tuple3<T0, T1, T2> {

    private final T0 item1;
    private final T1 item2;
    private final T2 item3;

    public Tuple3(T0 item1, T1 item2, T2 item3) {
        this.item1 = item1;
        this.item2 = item2;
        this.item3 = item3;
    }

    public T0 getItem1() {
        return item1;
    }

    public T1 getItem2() {
        return item2;
    }

    public T2 getItem3() {
        return item3;
    }
}
