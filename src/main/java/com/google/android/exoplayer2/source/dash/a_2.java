package com.google.android.exoplayer2.source.dash;

import java.util.List;

import o4.t_2;

import p4.i0_2;
import p4.p0_2;

import t2.m1_2;

import u2.t1_2;

import x3.j_2;

public interface a_2 extends j_2 {

  interface a_3 {

    /**
     * After creation, the track selection and the manifest can be replaced through d and h.
     */
    a_2 a(
        i0_2 manifestLoaderErrorThrower,
        z3.c_2 manifest,
        y3.b_2 baseUrlExclusionList,
        int periodIndex,
        int[] adaptationSetIndices,
        t_2 trackSelection,
        int trackType,
        long elapsedRealtimeOffsetMs,
        boolean enableEventMessageTrack,
        List<m1_2> closedCaptionFormats,
        e_2.c_2 playerEmsgHandler,
        p0_2 transferListener,
        t1_2 playerId);
  }

    void d(t_2 trackSelection);

    void h(z3.c_2 newManifest, int newPeriodIndex);
}
