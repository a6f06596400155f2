// Stand-in for the Facebook Share SDK's ShareLinkContent: a link post (only named, as the content
// type asked about in ShareDialog.canShow).
package com.facebook.share.model;

public class ShareLinkContent {
}
