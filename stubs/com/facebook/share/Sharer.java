// Stand-in for the Facebook Share SDK's Sharer: its Result carries the id of the post the share
// activity made.
package com.facebook.share;

public interface Sharer {

    class Result {
        private final String postId;

        public Result(String postId) {
            this.postId = postId;
        }
    }
}
