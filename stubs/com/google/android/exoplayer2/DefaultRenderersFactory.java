// Stand-in for ExoPlayer 2.11's DefaultRenderersFactory (ExoPlayer is not served here). It builds
// a video renderer, the audio renderers from buildAudioRenderers and a text renderer, in that order.
package com.google.android.exoplayer2;

import android.content.Context;
import android.os.Handler;
import com.google.android.exoplayer2.audio.AudioProcessor;
import com.google.android.exoplayer2.audio.AudioRendererEventListener;
import com.google.android.exoplayer2.drm.DrmSessionManager;
import com.google.android.exoplayer2.drm.FrameworkMediaCrypto;
import com.google.android.exoplayer2.mediacodec.MediaCodecSelector;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.ArrayList;

public class DefaultRenderersFactory {
  /** Marks an int that holds an EXTENSION_RENDERER_MODE_* value. */
  @Retention(RetentionPolicy.SOURCE)
  public @interface ExtensionRendererMode {}

  public static final int EXTENSION_RENDERER_MODE_PREFER = 2;

  private final Context context;
  private @ExtensionRendererMode int extensionRendererMode; // 0: extensions off
  private boolean enableDecoderFallback;

  public DefaultRenderersFactory(Context context) {
    this.context = context;
  }

  public DefaultRenderersFactory setExtensionRendererMode(@ExtensionRendererMode int mode) {
    extensionRendererMode = mode;
    return this;
  }

  public DefaultRenderersFactory setEnableDecoderFallback(boolean enableDecoderFallback) {
    this.enableDecoderFallback = enableDecoderFallback;
    return this;
  }

  /** Stand-in for createRenderers; no codec selector, DRM manager or audio processors are used. */
  Renderer[] createRenderers(Handler eventHandler) {
    ArrayList<Renderer> out = new ArrayList<>();
    out.add(() -> C.TRACK_TYPE_VIDEO);
    buildAudioRenderers(context, extensionRendererMode, null, null, false, enableDecoderFallback,
        new AudioProcessor[0], eventHandler, null, out);
    out.add(() -> C.TRACK_TYPE_TEXT);
    return out.toArray(new Renderer[0]);
  }

  /** Adds the platform audio renderer. */
  protected void buildAudioRenderers(
      Context context,
      @ExtensionRendererMode int extensionRendererMode,
      MediaCodecSelector mediaCodecSelector,
      DrmSessionManager<FrameworkMediaCrypto> drmSessionManager,
      boolean playClearSamplesWithoutKeys,
      boolean enableDecoderFallback,
      AudioProcessor[] audioProcessors,
      Handler eventHandler,
      AudioRendererEventListener eventListener,
      ArrayList<Renderer> out) {
    out.add(() -> C.TRACK_TYPE_AUDIO);
  }
}
