// Stand-in for deltaDNA's exception for a call made while the SDK is not started.
package com.deltadna.android.sdk.helpers;

public class NotStartedException extends Exception {
}
