// Stand-in for ExoPlayer 2.11's Util (ExoPlayer is not served here): only the helpers the app calls.
package com.google.android.exoplayer2.util;

import android.content.Context;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import com.google.android.exoplayer2.C;
import java.util.Locale;

public final class Util {
  public static final int SDK_INT = Build.VERSION.SDK_INT;

  private Util() {}

  public static String getUserAgent(Context context, String applicationName) {
    String versionName = null;
    try {
      versionName =
          context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
    } catch (PackageManager.NameNotFoundException e) {
      // unknown version
    }
    if (versionName == null) {
      versionName = "?";
    }
    return applicationName + "/" + versionName + " (Linux;Android " + Build.VERSION.RELEASE
        + ") ExoPlayerLib/2.11";
  }

  /** Infers the stream type from the URI's path extension. */
  public static int inferContentType(Uri uri) {
    String path = uri.getPath() == null ? "" : uri.getPath().toLowerCase(Locale.US);
    if (path.endsWith(".mpd")) {
      return C.TYPE_DASH;
    } else if (path.endsWith(".m3u8")) {
      return C.TYPE_HLS;
    } else if (path.matches(".*\\.isml?(/manifest(\\(.+\\))?)?")) {
      return C.TYPE_SS;
    }
    return C.TYPE_OTHER;
  }
}
