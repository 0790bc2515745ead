// Stand-in for the code-scanner library interface DecodeCallback: receives each decoded code.
package com.budiyev.android.codescanner;

import com.google.zxing.Result;

public interface DecodeCallback {
    void onDecoded(Result result);
}
