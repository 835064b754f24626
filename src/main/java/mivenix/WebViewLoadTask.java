/*
 * When executed, the task calls o with the stored url on the mf0 that was created at construction.
 */
package mivenix;

import android.content.Context;

import com.google.android.gms.internal.ads.mf0;

import u5.SdkSettings;

public final class WebViewLoadTask extends BaseTask {
    private final mf0 webView;
    private final String url;

    public WebViewLoadTask(Context context, String userAgent, String url) {
        // The agent is resolved once here from the context and the given userAgent, so later
        // settings changes do not reach this task.
        String agent = SdkSettings.getInstance().getUserAgent(context, userAgent);
        this.webView = new mf0(agent);
        this.url = url;
    }

    @Override
    public final void execute() {
        webView.o(url);
    }
}
