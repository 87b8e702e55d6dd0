// Stand-in for GraphResponse of the Facebook SDK (com.facebook), whose sign-in is not rebuilt here
// and whose SDK is not used: the response a GraphRequest hands to its callback beside the answer,
// which the app does not read.
package com.facebook;

public class GraphResponse {

    GraphResponse() {
    }
}
