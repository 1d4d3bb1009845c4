// Stand-in for GraphResponse of the Facebook Login SDK (a sign-in service; see LoginManager).
package com.facebook;

/** The answer to a profile request; the callback gets the profile itself. */
public class GraphResponse {
}
