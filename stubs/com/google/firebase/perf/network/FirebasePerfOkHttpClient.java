// Stand-in for Firebase Performance's OkHttp wrapper (com.google.firebase:firebase-perf): it only
// measured the call; here it runs it.
package com.google.firebase.perf.network;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Response;

public class FirebasePerfOkHttpClient {

    public static Response execute(Call call) throws IOException {
        return call.execute();
    }
}
