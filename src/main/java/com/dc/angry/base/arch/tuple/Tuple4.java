/*
 * Immutable four-value tuple: the constructor stores each argument in a final field and getItem1
 * to getItem4 return them in argument order, item1 typed T0 through item4 typed T3.
 */
package com.dc.angry.base.arch.tuple;

public class Tuple4<T0, T1, T2, T3> {

    private final T0 item1;
    private final T1 item2;
    private final T2 item3;
    private final T3 item4;

    public Tuple4(T0 item1, T1 item2, T2 item3, T3 item4) {
        this.item1 = item1;
        this.item2 = item2;
        this.item3 = item3;
        this.item4 = item4;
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

    public T3 getItem4() {
        return item4;
    }
}
