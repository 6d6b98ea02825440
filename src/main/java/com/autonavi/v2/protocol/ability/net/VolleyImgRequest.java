/*
 * Sends a BaseRequest as a Volley image request and reports the outcome through the request's own
 * callbacks. The URL comes from getDecoratedUrl and the headers from getHeader. The decoded bitmap
 * is stored on the request, and then dealBusinessData and doReqSuccess run through a Handler.
 * Volley errors go straight to netError. A non-empty tag first cancels any queued requests that
 * carry the same tag.
 */
package com.autonavi.v2.protocol.ability.net;

import android.graphics.Bitmap;
import android.os.Handler;
import android.text.TextUtils;
import android.widget.ImageView;

import com.autonavi.v2.protocol.BaseRequest;
import com.autonavi.v2.protocol.RequestManager;
import com.android.volley.AuthFailureError;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageRequest;

import java.util.Map;

public class VolleyImgRequest implements INetAbility {
    /**
     * Bound to the Looper of the thread that builds this object, so the posted success steps run
     * on that thread.
     */
    private Handler mHandler = new Handler();

    @Override
    public void doRequest(final String method, final BaseRequest req, final String tag) {
        // The 0, 0 size asks Volley for no size limit, so the bitmap keeps its full size; it is
        // decoded as RGB_565, which uses 2 bytes per pixel and has no alpha.
        ImageRequest request = new ImageRequest(req.getDecoratedUrl(),
                new Response.Listener<Bitmap>() {
                    @Override
                    public void onResponse(Bitmap response) {
                        req.setBitmap(response);
                        mHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                // Null is passed because the body is the bitmap already stored on
                                // req; success is then reported whatever dealBusinessData decided.
                                req.dealBusinessData(null);

                                //返回success 状态
                                req.doReqSuccess();
                            }
                        });
                    }
                }, 0, 0, ImageView.ScaleType.CENTER_INSIDE, Bitmap.Config.RGB_565,
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        req.netError(error);
                    }
                }) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                return req.getHeader();
            }

            @Override
            public int getMethod() {
                // Only the exact, case-sensitive text "POST" gives POST; anything else, null
                // included, gives GET.
                return "POST".equals(method) ? Method.POST : Method.GET;
            }
        };
        // Cancelling before adding drops any earlier request with the same tag, so only this one
        // answers; a null or empty tag skips both steps.
        if (!TextUtils.isEmpty(tag)) {
            request.setTag(tag);
            RequestManager.getRequestQueue().cancelAll(tag);
        }
        RequestManager.getRequestQueue().add(request);
    }
}
