package com.oblato.authpoint.infrastructure;

import c.d.h_2;

import g.b0;
import g.d0;

import j.r;
import j.z.a_2;
import j.z.b_2;
import j.z.e_2;
import j.z.i_2;
import j.z.m;
import j.z.v;

import java.util.Map;

/**
 * Every method takes its url per call. Payloads are either a String field map or a b0.
 */
public interface HttpApi {

    @e_2
    h_2<r<d0>> getResource(@v String url);

    @b_2
    h_2<r<d0>> postForm(@v String url, @i_2 Map<String, String> fields);

    @m
    h_2<r<d0>> postBody(@v String url, @a_2 b0 body);

    @m
    h_2<r<d0>> putBody(@v String url, @a_2 b0 body);

}
