package com.google.android.gms.internal.base;

import android.graphics.drawable.Drawable;

import unnamed.MemoryCache;

/**
 * A MemoryCache holding Drawable values under keys of any type.
 */
public final class zak extends MemoryCache<Object, Drawable> {

    public zak() {
        super(10);
    }

}
