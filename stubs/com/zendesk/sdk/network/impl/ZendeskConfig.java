// Stand-in for the Zendesk SDK's ZendeskConfig: the shared help-desk settings (the help centre's address, who is asking).
package com.zendesk.sdk.network.impl;

import android.content.Context;

import com.zendesk.sdk.model.access.Identity;

public enum ZendeskConfig {
    INSTANCE;

    private volatile String mZendeskUrl;
    private volatile Identity mIdentity;

    /** No help-desk account is reached, so only the help centre's address is kept. */
    public void init(Context context, String zendeskUrl, String applicationId, String oauthClientId) {
        mZendeskUrl = zendeskUrl;
    }

    public String getZendeskUrl() {
        return mZendeskUrl;
    }

    public void setIdentity(Identity identity) {
        mIdentity = identity;
    }

    public Identity getIdentity() {
        return mIdentity;
    }
}
