/*
 * Simple holder for share text and a URL, both public and mutable.
 */
package com.cynevex.data.models;

public class ShareContent {
    public String text;
    public String url;
}
