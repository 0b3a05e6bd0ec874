// Stand-in for ExoPlayer 2.11's DefaultLoadControl (ExoPlayer is not served here). Nothing is
// buffered, so there is nothing to control.
package com.google.android.exoplayer2;

public final class DefaultLoadControl {}
