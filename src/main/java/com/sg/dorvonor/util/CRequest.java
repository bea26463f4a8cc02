/*
 * Holds one queued POST: its target URL, its form parameters, and an integer tag copied to its
 * task.
 */
package com.sg.dorvonor.util;

import java.util.HashMap;

public class CRequest {

    String url;
    HashMap<String, String> params;
    int tag;
    public CRequest(String url , HashMap<String, String> params , int tag)
    {
        this.url = url;
        this.params = params;
        this.tag = tag;
    }
}
