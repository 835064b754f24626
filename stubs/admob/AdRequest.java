// Stand-in for the ad SDK's AdRequest (no ad service here): a request with no targeting.
package admob;

import com.google.android.gms.internal.ads.InternalAdRequest;

public class AdRequest {
    public InternalAdRequest toInternalRequest() {
        return new InternalAdRequest();
    }
}
