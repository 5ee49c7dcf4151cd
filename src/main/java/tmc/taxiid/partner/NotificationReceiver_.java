/*
 * Wraps NotificationReceiver: each broadcast first stores the context and looks up the
 * notification manager, so the inherited field is set before the parent onReceive runs.
 */
package tmc.taxiid.partner;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

public final class NotificationReceiver_ extends NotificationReceiver {
  private Context context_;

  private void init_() {
    mNotificationManager = (NotificationManager) context_.getSystemService(Context.NOTIFICATION_SERVICE);
  }

  @Override
  public void onReceive(Context context, Intent intent) {
    this.context_ = context;
    init_();
    super.onReceive(context, intent);
    intent.getAction();
    intent.getScheme();
  }

}
