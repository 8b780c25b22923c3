/* Stand-in for the Facebook SDK (not served by any registry): the outcome of a request, handed to its callback. */
package com.facebook;

public class Response {
}
