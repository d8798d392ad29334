// Stand-in for Fyber's ad formats.
package com.fyber.ads;

public enum AdFormat {
    REWARDED_VIDEO
}
