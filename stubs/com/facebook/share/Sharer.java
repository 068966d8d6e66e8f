package com.facebook.share;

/**
 * Stand-in for the Facebook Share SDK's Sharer (facebook-share): the result of a share, its post id.
 */
public interface Sharer {
    final class Result {
        private final String postId;

        public Result(String postId) {
            this.postId = postId;
        }

        public String getPostId() {
            return postId;
        }
    }
}
