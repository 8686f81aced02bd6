/*
 * Stand-in for AndroidAcp (com.mylhyl.acp, a run-time permission library): the options of a
 * permission request, with the builder members the talviren screens call.
 */
package com.mylhyl.acp;

public class AcpOptions {
    final String[] permissions;
    /**
     * Shown before asking again for a permission the user refused once, with its button.
     */
    final String rationalMessage;
    final String rationalButton;
    /**
     * Shown when a permission is refused for good, with a close button and a button that opens
     * the app's settings.
     */
    final String deniedMessage;
    final String deniedCloseButton;
    final String deniedSettingButton;

    private AcpOptions(Builder builder) {
        permissions = builder.permissions;
        rationalMessage = builder.rationalMessage;
        rationalButton = builder.rationalButton;
        deniedMessage = builder.deniedMessage;
        deniedCloseButton = builder.deniedCloseButton;
        deniedSettingButton = builder.deniedSettingButton;
    }

    public static class Builder {
        private String[] permissions = new String[0];
        private String rationalMessage;
        private String rationalButton;
        private String deniedMessage;
        private String deniedCloseButton;
        private String deniedSettingButton;

        public Builder setPermissions(String... permissions) {
            this.permissions = permissions;
            return this;
        }

        /**
         * The rationale message.
         */
        public Builder setRationalMessage(String message) {
            rationalMessage = message;
            return this;
        }

        /**
         * The rationale dialog's button, which goes on to ask.
         */
        public Builder setRationalBtn(String text) {
            rationalButton = text;
            return this;
        }

        /**
         * The message shown when a permission is refused for good.
         */
        public Builder setDeniedMessage(String message) {
            deniedMessage = message;
            return this;
        }

        /**
         * The close button of that message.
         */
        public Builder setDeniedCloseBtn(String text) {
            deniedCloseButton = text;
            return this;
        }

        /**
         * The button of that message that opens the app's settings.
         */
        public Builder setDeniedSettingBtn(String text) {
            deniedSettingButton = text;
            return this;
        }

        public AcpOptions build() {
            return new AcpOptions(this);
        }
    }
}
