// Stand-in for the Facebook SDK class AccessToken. The stand-in sign-in never grants one.
package com.facebook;

public final class AccessToken {

    private AccessToken() {
    }
}
