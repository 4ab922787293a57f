// Stand-in for the Adapty SDK's AdaptyResult (com.adapty:android-sdk is not served here): the
// outcome of an Adapty call, either a value or an error.
package com.adapty.utils;

import com.adapty.errors.AdaptyError;

public abstract sealed class AdaptyResult<T> permits AdaptyResult.Success, AdaptyResult.Error {

    public static final class Success<T> extends AdaptyResult<T> {
        private final T value;

        public Success(T value) {
            this.value = value;
        }

        public T getValue() {
            return value;
        }
    }

    public static final class Error<T> extends AdaptyResult<T> {
        private final AdaptyError error;

        public Error(AdaptyError error) {
            this.error = error;
        }

        public AdaptyError getError() {
            return error;
        }
    }
}
