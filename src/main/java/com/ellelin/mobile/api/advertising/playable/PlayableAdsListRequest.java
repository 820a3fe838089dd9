/*
 * Describes the GET request for the playable list together with its response handler; the caller
 * passes both to the network layer. The handler turns the body into a PlayableAdsList and calls
 * onSuccess. A parse error is routed through the handler's own onFailed, so the listener sees
 * every failure the same way: PLAYABLE_REQUEST_FAILED with a logged message.
 */
package com.ellelin.mobile.api.advertising.playable;

import com.ellelin.mobile.api.advertising.AdvertisingError;
import com.ellelin.mobile.app.Log;
import com.ellelin.mobile.network.HttpRequest;
import com.ellelin.mobile.network.HttpResponse;
import com.ellelin.mobile.network.HttpResponseHandler;
import com.ellelin.mobile.network.errors.HttpNetworkError;
import com.ellelin.mobile.network.errors.NetworkError;
import com.ellelin.mobile.network.errors.NetworkErrorType;
import com.ellelin.mobile.utils.time.Time;

public final class PlayableAdsListRequest extends HttpRequest {
    public interface RequestListener {
        public void onFailed(AdvertisingError advertisingError, String text);
        public void onSuccess(PlayableAdsList playableList);
    }

    private final ResponseHandler handler;

    public PlayableAdsListRequest(final String playableListUrl, RequestListener listener) {
        super("GET");

        handler = new ResponseHandler(listener);

        final long timestamp = Time.now();

        // The current time is added as a query parameter; for example, a base of /list at time
        // 1700 becomes /list?timestamp=1700.
        setUrl(String.format("%s?timestamp=%d", playableListUrl, timestamp));
    }

    public HttpResponseHandler getHttpResponseHandler() {
        return handler;
    }

    private static final class ResponseHandler implements HttpResponseHandler {
        private final RequestListener listener;

        public ResponseHandler(RequestListener listener){
            this.listener = listener;
        }

        @Override
        public void handle(HttpResponse response) {
            try {
                PlayableAdsList result = PlayableAdsList.read(new String(response.getResult()));
                listener.onSuccess(result);
            } catch (Exception exception) {
                // Any exception from parsing is wrapped as an UNSPECIFIED_ERROR NetworkError that
                // carries the exception message.
                exception.printStackTrace();
                onFailed(
                        new NetworkError(
                                NetworkErrorType.UNSPECIFIED_ERROR,
                                exception.getMessage()
                        )
                );
            }
        }

        @Override
        public void onFailed(NetworkError error) {
            // Only HTTP errors carry a status code; other network errors report -1. For example, a
            // parse failure logs ErrorCode: -1 with the exception message.
            int errorCode = (error instanceof HttpNetworkError) ? ((HttpNetworkError)error).errorCode : -1;
            final String logMessage = "Playable list request failed. ErrorCode: " + errorCode
                    + ", ErrorMessage: " + error.errorDescription;

            Log.forClass(ResponseHandler.class).error(logMessage);
            listener.onFailed(AdvertisingError.PLAYABLE_REQUEST_FAILED, logMessage);
        }
    }
}
