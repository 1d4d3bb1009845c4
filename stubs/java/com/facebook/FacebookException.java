// Stand-in for FacebookException of the Facebook Login SDK (a sign-in service; see LoginManager).
package com.facebook;

/** A failed sign-in; the stand-in's sign-in either succeeds or is cancelled. */
public class FacebookException extends RuntimeException {
}
