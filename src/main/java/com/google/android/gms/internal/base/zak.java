package com.google.android.gms.internal.base;

import android.graphics.drawable.Drawable;

import androidx.collection.LruCache;

/**
 * An LruCache holding Drawable values under keys of any type.
 */
public final class zak extends LruCache<Object, Drawable> {

    public zak() {
        super(10);
    }

}
