/*
 * Supplies string settings by key; AdController reads them.
 */
package com.lorvelin.services;

public interface ConfProvider {
    String GetValue(String key);
}
