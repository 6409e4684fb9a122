/* Stand-in for the smaxe RTMP client library (com.smaxe), which no registry serves: a plain stand-in with only the members the app calls. */
package com.smaxe.uv;

import java.util.Map;

public interface Responder {
    void onResult(Object result);

    void onStatus(Map<String, Object> status);
}
