package com.oblato.authpoint.infrastructure

import c.d.h_2
import g.b0
import g.d0
import j.r
import j.z.a_2
import j.z.m
import j.z.v

interface ProfileApi {
    @m
    fun postPayload(@v profileUrl: String, @a_2 payload: b0): h_2<r<d0>>
}
