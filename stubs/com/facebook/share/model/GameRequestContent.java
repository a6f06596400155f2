// Stand-in for the Facebook Share SDK's GameRequestContent: the message and title of a game request.
package com.facebook.share.model;

public class GameRequestContent {
    private String message;
    private String title;

    public String getMessage() {
        return message;
    }

    public String getTitle() {
        return title;
    }

    public static class Builder {
        private final GameRequestContent content = new GameRequestContent();

        public Builder setMessage(String message) {
            content.message = message;
            return this;
        }

        public Builder setTitle(String title) {
            content.title = title;
            return this;
        }

        public GameRequestContent build() {
            return content;
        }
    }
}
