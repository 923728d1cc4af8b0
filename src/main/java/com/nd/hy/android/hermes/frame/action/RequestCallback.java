package com.nd.hy.android.hermes.frame.action;

/**
 * Receives the outcome of an action on the main thread. A page that is recreated gets a new
 * instance of the same class, so implementations need a no-argument constructor.
 */
public interface RequestCallback<Result> {

    void onSuccess(Result result);

    void onFail(ErrorType errorType);

    interface ErrorType {
        String getMessage();
    }

    enum ErrorTypeEnum implements ErrorType {
        CONNECTION("connection error"),
        DATA_ERROR("data error"),
        CUSTOM("custom error");

        private final String mMessage;

        ErrorTypeEnum(String message) {
            mMessage = message;
        }

        @Override
        public String getMessage() {
            return mMessage;
        }
    }
}
