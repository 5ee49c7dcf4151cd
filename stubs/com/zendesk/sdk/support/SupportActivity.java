// Stand-in for the Zendesk SDK's SupportActivity (help desk screen): a plain screen that shows the configured help and contact details.
package com.zendesk.sdk.support;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.ScrollView;
import android.widget.TextView;

import com.zendesk.sdk.feedback.BaseZendeskFeedbackConfiguration;
import com.zendesk.sdk.network.impl.ZendeskConfig;

import java.util.Arrays;

public class SupportActivity extends Activity {

    private static final String EXTRA_SECTIONS = "sections";
    private static final String EXTRA_SUBJECT = "subject";
    private static final String EXTRA_INFO = "info";
    private static final String EXTRA_TAGS = "tags";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        StringBuilder text = new StringBuilder("Help\n\n");
        if (ZendeskConfig.INSTANCE.getZendeskUrl() != null) {
            text.append("Help centre: ").append(ZendeskConfig.INSTANCE.getZendeskUrl()).append('\n');
        }
        long[] sections = intent.getLongArrayExtra(EXTRA_SECTIONS);
        if (sections != null) {
            text.append("Sections: ").append(Arrays.toString(sections)).append("\n\n");
        }
        if (intent.hasExtra(EXTRA_SUBJECT)) {
            text.append("Contact: ").append(intent.getStringExtra(EXTRA_SUBJECT)).append('\n')
                    .append("From: ").append(ZendeskConfig.INSTANCE.getIdentity()).append('\n')
                    .append("Tags: ").append(intent.getStringExtra(EXTRA_TAGS)).append("\n\n")
                    .append(intent.getStringExtra(EXTRA_INFO));
        }
        TextView view = new TextView(this);
        int padding = (int) (16 * getResources().getDisplayMetrics().density);
        view.setPadding(padding, padding, padding, padding);
        view.setText(text);
        ScrollView scroll = new ScrollView(this);
        scroll.addView(view);
        setContentView(scroll);
    }

    public static class Builder {

        private final Intent mIntent = new Intent();

        public Builder listSections(long... sectionIds) {
            mIntent.putExtra(EXTRA_SECTIONS, sectionIds);
            return this;
        }

        public Builder withContactConfiguration(BaseZendeskFeedbackConfiguration configuration) {
            mIntent.putExtra(EXTRA_SUBJECT, configuration.getRequestSubject());
            mIntent.putExtra(EXTRA_INFO, configuration.getAdditionalInfo());
            mIntent.putExtra(EXTRA_TAGS, TextUtils.join(", ", configuration.getTags()));
            return this;
        }

        public void show(Context context) {
            context.startActivity(new Intent(mIntent).setClass(context, SupportActivity.class));
        }
    }
}
