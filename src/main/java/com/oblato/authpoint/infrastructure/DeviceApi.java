package com.oblato.authpoint.infrastructure;

import c.d.h_2;

import g.d0;

import j.r;
import j.z.a_2;
import j.z.l;
import j.z.m;

public interface DeviceApi {

    @l
    h_2<r<d0>> putDevice(@j.z.v String url, @a_2 g.b0 body);

    @m
    h_2<r<d0>> postDevice(@j.z.v String url, @a_2 g.b0 body);

    @l
    h_2<r<d0>> putDeviceChange(@j.z.v String url, @a_2 g.b0 body);
}
