// Stand-in for the mobile ads SDK's native-ad delegate: k() gives the media content (m() = has video,
// e() = main image).
package com.google.android.gms.internal.ads;

import android.os.RemoteException;

import app.dynamic.WrappedObject;

public final class x9 {
    public final Media media;

    public x9(Media media) {
        this.media = media;
    }

    public Media k() throws RemoteException {
        return media;
    }

    public static final class Media {
        public final boolean hasVideo;
        public final WrappedObject mainImage;

        public Media(boolean hasVideo, WrappedObject mainImage) {
            this.hasVideo = hasVideo;
            this.mainImage = mainImage;
        }

        public boolean m() throws RemoteException {
            return hasVideo;
        }

        public WrappedObject e() throws RemoteException {
            return mainImage;
        }
    }
}
