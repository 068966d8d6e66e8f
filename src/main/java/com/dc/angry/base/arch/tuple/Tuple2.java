/*
 * Immutable pair whose two values are fixed at construction and read back through getItem1 and
 * getItem2.
 */
package com.dc.angry.base.arch.tuple;

public class Tuple2<T0, T1> {
    private final T0 item1;
    private final T1 item2;

    public Tuple2(T0 item1, T1 item2) {
        this.item1 = item1;
        this.item2 = item2;
    }

    public T0 getItem1() {
        return item1;
    }

    public T1 getItem2() {
        return item2;
    }
}
