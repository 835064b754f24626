package listener;

import java.util.ArrayList;

import app.model.AppInfo;

/**
 * Hears AppSizeLoadTask on the main thread.
 */
public interface AppSizeListener {
    void onLoadStarted();

    void onAppLoaded(AppInfo app);

    void onLoadFinished(ArrayList<AppInfo> apps);
}
