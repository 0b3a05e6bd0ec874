package app.video;

import android.app.Activity;
import android.drm.DrmInfoRequest;
import android.drm.DrmManagerClient;

/**
 * Widevine rights for RcMediaPlayer through the platform DRM framework: configure sets the licence
 * server, prepareContent builds the rights request for a URL and acquireRights sends it, returning
 * DrmManagerClient's status, 0 (ERROR_NONE) on success.
 */
public class DrmManager {
    private static final String WIDEVINE_MIME_TYPE = "video/wvm";

    private final DrmManagerClient client;
    private String licenceUrl;
    private DrmInfoRequest rightsRequest;

    public DrmManager(Activity activity) {
        client = new DrmManagerClient(activity.getApplicationContext());
    }

    /** True when the device has a DRM engine for Widevine content. */
    public boolean isProvisioned() {
        // An empty path asks only about the MIME type.
        return client.canHandle("", WIDEVINE_MIME_TYPE);
    }

    /**
     * Must come before prepareContent, which copies the licence URL into the request.
     */
    public void configure(String scheme, String licenceUrl) {
        this.licenceUrl = licenceUrl;
    }

    /**
     * Each call replaces the request. acquireRights sends whichever was prepared last.
     */
    public void prepareContent(String url) {
        rightsRequest = new DrmInfoRequest(DrmInfoRequest.TYPE_RIGHTS_ACQUISITION_INFO, WIDEVINE_MIME_TYPE);
        rightsRequest.put("WVDRMServerKey", licenceUrl);
        rightsRequest.put("WVAssetURIKey", url);
    }

    /**
     * The request sent is the one from the last prepareContent.
     */
    public int acquireRights(String url) {
        return client.acquireRights(rightsRequest);
    }
}
