package com.oblato.authpoint.model;

import c.d.b_2;
import c.d.n.b.a_2;

/**
 * Applies the two operators in a fixed order, so keep the order when editing.
 */
public class CompletableSchedulerTransformer implements c.d.e_2 {

    @Override
    public c.d.d_2 a(b_2 upstream) {
        return upstream
                .h(c.d.u.a_2.a())
                .e(a_2.a());
    }
}
