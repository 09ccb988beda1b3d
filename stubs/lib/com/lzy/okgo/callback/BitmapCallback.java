// Stand-in for OkGo 3.0.x's BitmapCallback: decodes the response body into a Bitmap.
package com.lzy.okgo.callback;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

public abstract class BitmapCallback extends AbsCallback<Bitmap> {
    @Override
    public Bitmap convertResponse(okhttp3.Response response) throws Throwable {
        try {
            return BitmapFactory.decodeStream(response.body().byteStream());
        } finally {
            response.close();
        }
    }
}
