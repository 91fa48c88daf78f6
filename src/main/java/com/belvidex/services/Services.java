/*
 * Reports an error by printing the message to standard error, followed by the throwable's stack
 * trace.
 */
package com.belvidex.services;

public class Services {

    public static void logError(String message, Throwable t) {
        System.err.println(message);
        t.printStackTrace();
    }
}
