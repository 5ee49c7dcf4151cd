// Stand-in for the Zendesk SDK's AnonymousIdentity: a name and e-mail address, with no account.
package com.zendesk.sdk.model.access;

public final class AnonymousIdentity implements Identity {

    private final String mEmail;
    private final String mName;

    private AnonymousIdentity(String email, String name) {
        mEmail = email;
        mName = name;
    }

    @Override
    public String toString() {
        return mName + " <" + mEmail + ">";
    }

    public static final class Builder {

        private String mEmail;
        private String mName;

        public Builder withEmailIdentifier(String email) {
            mEmail = email;
            return this;
        }

        public Builder withNameIdentifier(String name) {
            mName = name;
            return this;
        }

        public Identity build() {
            return new AnonymousIdentity(mEmail, mName);
        }
    }
}
