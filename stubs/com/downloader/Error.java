// Stand-in for com.downloader.Error of PRDownloader (not served by any registry): why a download
// failed, either the server answered with an error status or the connection failed.
package com.downloader;

public class Error {

    private boolean isServerError;
    private boolean isConnectionError;
    private String serverErrorMessage;
    private Throwable connectionException;

    static Error server(int responseCode, String message) {
        Error error = new Error();
        error.isServerError = true;
        error.serverErrorMessage = "HTTP " + responseCode + (message != null ? " " + message : "");
        return error;
    }

    static Error connection(Throwable cause) {
        Error error = new Error();
        error.isConnectionError = true;
        error.connectionException = cause;
        return error;
    }

    public boolean isServerError() {
        return isServerError;
    }

    public boolean isConnectionError() {
        return isConnectionError;
    }

    @Override
    public String toString() {
        return "Error{isServerError=" + isServerError + ", isConnectionError=" + isConnectionError
                + (serverErrorMessage != null ? ", server=" + serverErrorMessage : "")
                + (connectionException != null ? ", cause=" + connectionException : "") + '}';
    }
}
