package com.daltador.batas.ebanking.model;

/**
 * Loading state of the bank list: 0 loading, 1 loaded, 2 error, with a message.
 */
public class State {
    private int state;
    private String message;

    public void setparams(int state, String message) {
        this.state = state;
        this.message = message;
    }

    public int getState() {
        return state;
    }

    public String getMessage() {
        return message;
    }
}
