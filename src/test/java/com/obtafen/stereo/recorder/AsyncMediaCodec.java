package com.obtafen.stereo.recorder;

import android.media.MediaCodec;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowMediaCodec;
import org.robolectric.util.ReflectionHelpers;

/** A device makes a codec asynchronous when a callback is set before start, after configure as well. */
@Implements(MediaCodec.class)
public class AsyncMediaCodec extends ShadowMediaCodec {
    @Implementation
    @Override
    protected void native_setCallback(MediaCodec.Callback callback) {
        super.native_setCallback(callback);
        ReflectionHelpers.setField(ShadowMediaCodec.class, this, "isAsync", callback != null);
    }
}
