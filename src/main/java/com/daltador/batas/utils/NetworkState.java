package com.daltador.batas.utils;

/**
 * Outcome of a network call: its status, a message and, on success, the data it brought.
 */
public class NetworkState<T> {
    public enum STATUS {SUCCESS, FAILED}

    private final STATUS status;
    private final String message;
    private final T data;

    public NetworkState(STATUS status, String message) {
        this(status, message, null);
    }

    public NetworkState(STATUS status, String message, T data) {
        this.status = status;
        this.message = message;
        this.data = data;
    }

    public STATUS getStatus() {
        return status;
    }

    public String getMessage() {
        return message;
    }

    public T getData() {
        return data;
    }
}
