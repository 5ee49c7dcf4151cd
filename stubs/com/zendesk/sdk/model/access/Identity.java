// Stand-in for the Zendesk SDK's Identity: who asks the help desk.
package com.zendesk.sdk.model.access;

public interface Identity {
}
