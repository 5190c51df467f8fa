package com.oblato.authpoint.infrastructure;

import c.d.h_2;

import g.d0;

import j.r;
import j.z.a_2;
import j.z.e_2;
import j.z.m;
import j.z.n;

public interface SessionApi {

    @n
    h_2<r<d0>> deleteSession(@j.z.v String url, @a_2 g.b0 body);

    @m
    h_2<r<d0>> postSession(@j.z.v String url, @a_2 g.b0 body);

    @e_2
    h_2<r<d0>> getSession(@j.z.v String url);
}
