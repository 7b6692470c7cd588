// Stand-in for the mobile ads SDK's NativeAd: headline b(), body a(), advertiser f(), call to action g(),
// icon c, media delegate a (main image); e() destroys it.
package com.google.android.gms.internal.ads;

import android.graphics.drawable.Drawable;

import app.dynamic.WrappedObject;

public final class Tb {
    public final String headline;
    public final String body;
    public final String callToAction;
    public String advertiser;
    public Ij c;
    public final x9 a;
    public boolean destroyed;

    public Tb(String headline, String body, String callToAction, Drawable mainImage) {
        this.headline = headline;
        this.body = body;
        this.callToAction = callToAction;
        this.a = new x9(new x9.Media(false, new WrappedObject(mainImage)));
    }

    public String b() {
        return headline;
    }

    public String a() {
        return body;
    }

    public String f() {
        return advertiser;
    }

    public String g() {
        return callToAction;
    }

    public void e() {
        destroyed = true;
    }
}
