/*
 * Declares a_2 as an ExoPlayer ChunkSource with two extra methods, d and h, which take a track
 * selection and a new DASH manifest with a period index. The nested interface a_3 has one method
 * that takes the manifest loader error thrower, manifest, base URL exclusion list, period and
 * adaptation-set indices, track selection, track type, clock offset, event-message and caption
 * settings, emsg handler, transfer listener and player id, and returns an a_2.
 */
package com.google.android.exoplayer2.source.dash;

import java.util.List;

import com.google.android.exoplayer2.Format;
import com.google.android.exoplayer2.analytics.PlayerId;
import com.google.android.exoplayer2.source.chunk.ChunkSource;
import com.google.android.exoplayer2.source.dash.manifest.DashManifest;
import com.google.android.exoplayer2.trackselection.ExoTrackSelection;
import com.google.android.exoplayer2.upstream.LoaderErrorThrower;
import com.google.android.exoplayer2.upstream.TransferListener;

public interface a_2 extends ChunkSource {

  interface a_3 {

    a_2 a(
        LoaderErrorThrower manifestLoaderErrorThrower,
        DashManifest manifest,
        BaseUrlExclusionList baseUrlExclusionList,
        int periodIndex,
        int[] adaptationSetIndices,
        ExoTrackSelection trackSelection,
        int trackType,
        long elapsedRealtimeOffsetMs,
        boolean enableEventMessageTrack,
        List<Format> closedCaptionFormats,
        PlayerEmsgHandler.PlayerTrackEmsgHandler playerEmsgHandler,
        TransferListener transferListener,
        PlayerId playerId);
  }

    void d(ExoTrackSelection trackSelection);

    void h(DashManifest newManifest, int newPeriodIndex);
}
