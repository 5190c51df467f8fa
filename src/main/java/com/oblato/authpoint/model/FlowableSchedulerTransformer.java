package com.oblato.authpoint.model;

import c.d.n.b.a_2;

/**
 * Applies the two operators in a fixed order, so keep the order when editing.
 */
public class FlowableSchedulerTransformer<T> implements c.d.j_2<T, T> {

    @Override
    public c.d.i_2<T> a(c.d.h_2<T> upstream) {
        return upstream
                .H(c.d.u.a_2.a())
                .w(a_2.a());
    }
}
