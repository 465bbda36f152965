package com.lordazo.ossmodule;

/**
 * The request did not reach the server or its answer could not be read.
 */
public class ClientException extends Exception {

    public ClientException(String message, Throwable cause) {
        super(message, cause);
    }
}
