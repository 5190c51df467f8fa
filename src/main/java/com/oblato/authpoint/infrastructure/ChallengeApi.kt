package com.oblato.authpoint.infrastructure

import c.d.h_2
import g.d0
import j.r
import j.z.e_2
import j.z.v

interface ChallengeApi {
    @e_2
    fun fetchResource(@v requestUrl: String): h_2<r<d0>>
}
