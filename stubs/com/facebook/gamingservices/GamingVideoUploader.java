// Stand-in for the Facebook SDK's GamingVideoUploader (outside code): uploads into the same media
// library as GamingImageUploader.
package com.facebook.gamingservices;

import android.content.Context;
import android.net.Uri;

import com.facebook.GraphRequest;

import java.io.FileNotFoundException;

public final class GamingVideoUploader {
    private final Context context;

    public GamingVideoUploader(Context context) {
        this.context = context;
    }

    public void uploadToMediaLibrary(String caption, Uri videoUri, GraphRequest.Callback callback) throws FileNotFoundException {
        GamingImageUploader.upload(context, "video", caption, videoUri, callback);
    }
}
