// Stand-in for the Adapty SDK's error-only callback (com.adapty:android-sdk is not served here):
// called with null when the call succeeded.
package com.adapty.utils;

import com.adapty.errors.AdaptyError;

public interface ErrorCallback {
    void onResult(AdaptyError error);
}
