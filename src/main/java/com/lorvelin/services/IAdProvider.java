/*
 * An ad source whose GetKey also names its enable setting.
 */
package com.lorvelin.services;

public interface IAdProvider {
    String GetKey();
    boolean IsAdAvailable();
    void ShowAd(String tag);
}
