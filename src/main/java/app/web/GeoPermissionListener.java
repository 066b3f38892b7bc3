package app.web;

import android.content.DialogInterface;

import com.tencent.smtt.export.external.interfaces.GeolocationPermissionsCallback;

/**
 * The allow button of the page's location prompt (X5): grants the origin, for this time only.
 */
public final class GeoPermissionListener implements DialogInterface.OnClickListener {
    public final BrowserChromeClient client;
    public final GeolocationPermissionsCallback callback;
    public final String origin;

    public GeoPermissionListener(BrowserChromeClient client, GeolocationPermissionsCallback callback, String origin) {
        this.client = client;
        this.callback = callback;
        this.origin = origin;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        callback.invoke(origin, true, false);
    }
}
