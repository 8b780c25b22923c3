/* Stand-in for the Facebook SDK (not served by any registry): the outcome of a request (null error when it succeeded). */
package com.facebook;

public class Response {
    private final String error;

    public Response(String error) {
        this.error = error;
    }

    public String getError() {
        return error;
    }
}
