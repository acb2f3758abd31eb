// Stand-in for com.androidnetworking.widget.ANImageView (see AndroidNetworking.java): fetches the image
// off the main thread and shows it.
package com.androidnetworking.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

import com.androidnetworking.AndroidNetworking;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Every setImageUrl call downloads anew, with no cache, unlike the library's ANImageView, which
 * caches bitmaps and can show default and error images.
 */
public class ANImageView extends AppCompatImageView {
    public ANImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setImageUrl(String url) {
        AndroidNetworking.client.newCall(new Request.Builder().url(url).build()).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // The view stays empty, as with a failed load.
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                byte[] bytes = response.body().bytes();
                Bitmap bitmap = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
                if (response.isSuccessful() && bitmap != null) {
                    new Handler(Looper.getMainLooper()).post(() -> setImageBitmap(bitmap));
                }
            }
        });
    }
}
