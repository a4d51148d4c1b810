// Stand-in for the Facebook SDK's ShareOpenGraphContent: a content kind, named only to ask whether it can be shown.
package com.facebook.share.model;

public class ShareOpenGraphContent {
}
