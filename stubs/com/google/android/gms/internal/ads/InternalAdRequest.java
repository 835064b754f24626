// Stand-in for the ad SDK's internal form of an AdRequest, handed to the loaders.
package com.google.android.gms.internal.ads;

public final class InternalAdRequest {
}
