/*
 * Gives ExoPlayer its default renderers plus one FFmpeg-backed audio renderer, which acts as a
 * fallback decoder for audio formats the default renderers cannot play.
 */
package app.video;

import android.content.Context;
import android.os.Handler;

import com.google.android.exoplayer2.DefaultRenderersFactory;
import com.google.android.exoplayer2.Renderer;
import com.google.android.exoplayer2.audio.AudioProcessor;
import com.google.android.exoplayer2.audio.AudioRendererEventListener;
import com.google.android.exoplayer2.drm.DrmSessionManager;
import com.google.android.exoplayer2.drm.FrameworkMediaCrypto;
import com.google.android.exoplayer2.ext.ffmpeg.FfmpegAudioRenderer;
import com.google.android.exoplayer2.mediacodec.MediaCodecSelector;

import java.util.ArrayList;

/** Adds an FfmpegAudioRenderer after the default audio renderers. */
public class FfmpegRenderersFactory extends DefaultRenderersFactory {
  public FfmpegRenderersFactory(Context context) {
    super(context);
  }
  @Override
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
    // Fills out with the default audio renderers first; ExoPlayer tries renderers in list order,
    // so these keep priority.
    super.buildAudioRenderers(
        context,
        extensionRendererMode,
        mediaCodecSelector,
        drmSessionManager,
        playClearSamplesWithoutKeys,
        enableDecoderFallback,
        audioProcessors,
        eventHandler,
        eventListener,
        out);
    // Appended last, so it is picked only for formats that none of the earlier audio renderers
    // supports.
    out.add(new FfmpegAudioRenderer());
  }
}
