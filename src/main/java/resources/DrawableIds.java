package resources;

/**
 * Android drawable resource IDs, pinned in res/values/public.xml.
 */
@SuppressWarnings("ALL")
public abstract class DrawableIds {
    /**
     * Must equal the value pinned in public.xml. If that file changes, this constant goes stale.
     */
    public static final int video_bgnd = 2131165184;
}
