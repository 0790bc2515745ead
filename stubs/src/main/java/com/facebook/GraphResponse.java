// Stand-in for the Facebook SDK class GraphResponse; here every response is a failure with no object.
package com.facebook;

public final class GraphResponse {

    GraphResponse() {
    }
}
