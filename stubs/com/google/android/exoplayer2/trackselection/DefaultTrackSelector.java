// Stand-in for ExoPlayer 2.11's DefaultTrackSelector (ExoPlayer is not served here). It selects
// nothing; its parameters are stored and can be read back with getParameters().
package com.google.android.exoplayer2.trackselection;

import android.content.Context;

public class DefaultTrackSelector extends MappingTrackSelector {
  private Parameters parameters;

  /**
   * The track selection factory is ignored here, whereas ExoPlayer's selector uses it to build its
   * selections. The starting parameters come from the builder's defaults.
   */
  public DefaultTrackSelector(Context context, TrackSelection.Factory trackSelectionFactory) {
    parameters = new ParametersBuilder(context).build();
  }

  public void setParameters(Parameters parameters) {
    if (parameters == null) {
      throw new NullPointerException("parameters");
    }
    // The new parameters are only stored here. ExoPlayer's selector also invalidates its selection
    // when the parameters change, so that tracks are chosen again.
    this.parameters = parameters;
  }

  public Parameters getParameters() {
    return parameters;
  }

  public static final class Parameters {
    public final String preferredAudioLanguage;
    public final String preferredTextLanguage;
    public final boolean selectUndeterminedTextLanguage;
    public final int disabledTextTrackSelectionFlags;
    public final boolean forceLowestBitrate;
    public final boolean allowAudioMixedMimeTypeAdaptiveness;
    public final boolean allowVideoMixedMimeTypeAdaptiveness;
    public final boolean allowVideoNonSeamlessAdaptiveness;
    public final int maxVideoWidth;
    public final int maxVideoHeight;
    public final int maxVideoBitrate;
    public final boolean exceedVideoConstraintsIfNecessary;
    public final boolean exceedAudioConstraintsIfNecessary;
    public final boolean exceedRendererCapabilitiesIfNecessary;
    public final int viewportWidth;
    public final int viewportHeight;
    public final boolean viewportOrientationMayChange;

    private Parameters(ParametersBuilder b) {
      preferredAudioLanguage = b.preferredAudioLanguage;
      preferredTextLanguage = b.preferredTextLanguage;
      selectUndeterminedTextLanguage = b.selectUndeterminedTextLanguage;
      disabledTextTrackSelectionFlags = b.disabledTextTrackSelectionFlags;
      forceLowestBitrate = b.forceLowestBitrate;
      allowAudioMixedMimeTypeAdaptiveness = b.allowAudioMixedMimeTypeAdaptiveness;
      allowVideoMixedMimeTypeAdaptiveness = b.allowVideoMixedMimeTypeAdaptiveness;
      allowVideoNonSeamlessAdaptiveness = b.allowVideoNonSeamlessAdaptiveness;
      maxVideoWidth = b.maxVideoWidth;
      maxVideoHeight = b.maxVideoHeight;
      maxVideoBitrate = b.maxVideoBitrate;
      exceedVideoConstraintsIfNecessary = b.exceedVideoConstraintsIfNecessary;
      exceedAudioConstraintsIfNecessary = b.exceedAudioConstraintsIfNecessary;
      exceedRendererCapabilitiesIfNecessary = b.exceedRendererCapabilitiesIfNecessary;
      viewportWidth = b.viewportWidth;
      viewportHeight = b.viewportHeight;
      viewportOrientationMayChange = b.viewportOrientationMayChange;
    }
  }

  public static final class ParametersBuilder {
    private String preferredAudioLanguage;
    private String preferredTextLanguage;
    private boolean selectUndeterminedTextLanguage;
    private int disabledTextTrackSelectionFlags;
    private boolean forceLowestBitrate;
    private boolean allowAudioMixedMimeTypeAdaptiveness;
    private boolean allowVideoMixedMimeTypeAdaptiveness;
    private boolean allowVideoNonSeamlessAdaptiveness;
    private int maxVideoWidth = Integer.MAX_VALUE;
    private int maxVideoHeight = Integer.MAX_VALUE;
    private int maxVideoBitrate = Integer.MAX_VALUE;
    private boolean exceedVideoConstraintsIfNecessary = true;
    private boolean exceedAudioConstraintsIfNecessary = true;
    private boolean exceedRendererCapabilitiesIfNecessary = true;
    private int viewportWidth = Integer.MAX_VALUE;
    private int viewportHeight = Integer.MAX_VALUE;
    private boolean viewportOrientationMayChange = true;

    /**
     * The context is ignored here, so the viewport stays unbounded and no preferred text language
     * is set. ExoPlayer's builder uses the context to set the viewport to the physical display
     * size and to read the text language from the captioning settings.
     */
    public ParametersBuilder(Context context) {}

    public ParametersBuilder setPreferredAudioLanguage(String language) {
      preferredAudioLanguage = language;
      return this;
    }

    public ParametersBuilder setPreferredTextLanguage(String language) {
      preferredTextLanguage = language;
      return this;
    }

    public ParametersBuilder setSelectUndeterminedTextLanguage(boolean select) {
      selectUndeterminedTextLanguage = select;
      return this;
    }

    public ParametersBuilder setDisabledTextTrackSelectionFlags(int flags) {
      disabledTextTrackSelectionFlags = flags;
      return this;
    }

    public ParametersBuilder setForceLowestBitrate(boolean force) {
      forceLowestBitrate = force;
      return this;
    }

    public ParametersBuilder setAllowAudioMixedMimeTypeAdaptiveness(boolean allow) {
      allowAudioMixedMimeTypeAdaptiveness = allow;
      return this;
    }

    public ParametersBuilder setAllowVideoMixedMimeTypeAdaptiveness(boolean allow) {
      allowVideoMixedMimeTypeAdaptiveness = allow;
      return this;
    }

    public ParametersBuilder setAllowVideoNonSeamlessAdaptiveness(boolean allow) {
      allowVideoNonSeamlessAdaptiveness = allow;
      return this;
    }

    public ParametersBuilder setMaxVideoSize(int maxVideoWidth, int maxVideoHeight) {
      this.maxVideoWidth = maxVideoWidth;
      this.maxVideoHeight = maxVideoHeight;
      return this;
    }

    public ParametersBuilder setMaxVideoBitrate(int maxVideoBitrate) {
      this.maxVideoBitrate = maxVideoBitrate;
      return this;
    }

    public ParametersBuilder setExceedVideoConstraintsIfNecessary(boolean exceed) {
      exceedVideoConstraintsIfNecessary = exceed;
      return this;
    }

    public ParametersBuilder setExceedAudioConstraintsIfNecessary(boolean exceed) {
      exceedAudioConstraintsIfNecessary = exceed;
      return this;
    }

    public ParametersBuilder setExceedRendererCapabilitiesIfNecessary(boolean exceed) {
      exceedRendererCapabilitiesIfNecessary = exceed;
      return this;
    }

    public ParametersBuilder setViewportSize(
        int viewportWidth, int viewportHeight, boolean viewportOrientationMayChange) {
      this.viewportWidth = viewportWidth;
      this.viewportHeight = viewportHeight;
      this.viewportOrientationMayChange = viewportOrientationMayChange;
      return this;
    }

    public Parameters build() {
      return new Parameters(this);
    }
  }
}
