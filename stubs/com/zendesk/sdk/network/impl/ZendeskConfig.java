// Stand-in for the Zendesk SDK's ZendeskConfig: the shared help-desk settings (here, who is asking).
package com.zendesk.sdk.network.impl;

import com.zendesk.sdk.model.access.Identity;

public enum ZendeskConfig {
    INSTANCE;

    private volatile Identity mIdentity;

    public void setIdentity(Identity identity) {
        mIdentity = identity;
    }

    public Identity getIdentity() {
        return mIdentity;
    }
}
