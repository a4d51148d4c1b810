// Stand-in for the Facebook SDK's GameRequestContent: the message and data of a game request.
package com.facebook.share.model;

public class GameRequestContent {
    private final String message;
    private final String data;

    private GameRequestContent(String message, String data) {
        this.message = message;
        this.data = data;
    }

    /** Read by the game request dialog stand-in. */
    public String getMessage() {
        return message;
    }

    /** Read by the game request dialog stand-in. */
    public String getData() {
        return data;
    }

    public static class Builder {
        private String message;
        private String data;

        public Builder() {
        }

        public Builder setMessage(String message) {
            this.message = message;
            return this;
        }

        public Builder setData(String data) {
            this.data = data;
            return this;
        }

        public GameRequestContent build() {
            return new GameRequestContent(message, data);
        }
    }
}
