// Stand-in for the Zendesk SDK's BaseZendeskFeedbackConfiguration: what a contact request to the help desk carries.
package com.zendesk.sdk.feedback;

import java.util.List;

public abstract class BaseZendeskFeedbackConfiguration {

    public abstract String getRequestSubject();

    public abstract String getAdditionalInfo();

    public abstract List<String> getTags();
}
