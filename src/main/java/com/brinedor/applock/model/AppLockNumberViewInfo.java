/*
 * Mutable colour pair; its defaults apply whenever a config leaves a key out.
 */
package com.brinedor.applock.model;

/**
 * Colours a theme gives its lock views: the prompt text and the number pad's key text. Both are
 * white unless the theme names its own.
 */
public class AppLockNumberViewInfo {
    public int tipTextColor = 0xFFFFFFFF;
    public int keyTextColor = 0xFFFFFFFF;
}
