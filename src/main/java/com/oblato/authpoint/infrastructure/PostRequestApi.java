package com.oblato.authpoint.infrastructure;

import c.d.h_2;

import g.d0;

import j.r;
import j.z.a_2;
import j.z.m;

/**
 * The path is passed per call rather than fixed here. ApiClient builds it from string resources.
 */
public interface PostRequestApi {

    @m
    h_2<r<d0>> postVerify(@j.z.v String url, @a_2 g.b0 body);

    @m
    h_2<r<d0>> postRegister(@j.z.v String url, @a_2 g.b0 body);

    @m
    h_2<r<d0>> postUpdate(@j.z.v String url, @a_2 g.b0 body);
}
