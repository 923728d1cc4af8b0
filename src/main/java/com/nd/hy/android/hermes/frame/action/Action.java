package com.nd.hy.android.hermes.frame.action;

import java.io.Serializable;

/**
 * The work a page posts; it runs off the main thread and its result is handed to
 * {@link RequestCallback#onSuccess(Object)}.
 * Throw an IOException for a connection error, a CustomRequestException for a custom error; any
 * other exception is a data error.
 */
public interface Action<Result extends Serializable> {

    Result execute() throws Exception;

}
