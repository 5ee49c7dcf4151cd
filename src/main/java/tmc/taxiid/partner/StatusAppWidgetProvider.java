/*
 * Draws the home-screen status widget. For every widget id it builds a view whose button opens the
 * splash screen. It colours the button from the stored status colour and shows the stored status
 * text, looked up in the language database.
 */
package tmc.taxiid.partner;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;
import android.content.Intent;
import android.text.Html;
import android.widget.RemoteViews;

import tmc.taxiid.partner.activities.SplashScreenActivity_;
import tmc.taxiid.partner.data.LangFileDatabaseHelper;
import tmc.taxiid.partner.data.Preferences_;

public class StatusAppWidgetProvider extends AppWidgetProvider {
    
    @Override
    public void onReceive(Context context, Intent intent) {
        super.onReceive(context, intent);
    }
    
    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        final int N = appWidgetIds.length;
        
        for (int i = 0; i < N; i++) {
            int appWidgetId = appWidgetIds[i];

            Intent intent = new Intent(context, SplashScreenActivity_.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.putExtra("how","opened from widget provider");
            // Request code 0 for every widget gives one shared PendingIntent, which works because
            // all widgets open the same screen.
            PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, intent, 0);
            final Preferences_ prefs = new Preferences_(context);

            RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.status_appwidget);
            views.setOnClickPendingIntent(R.id.status_button, pendingIntent);

            LangFileDatabaseHelper lang = LangFileDatabaseHelper.OpenHelperManager.getHelper(context, LangFileDatabaseHelper.class);

            String btn = prefs.systemStatusColor().get();

            // Shown when the text lookup or the HTML conversion throws; otherwise toString drops
            // the HTML markup from the looked-up string.
            String status = "offline";
            try {
                status = Html.fromHtml(lang.getString(prefs.systemStatusText().get())).toString();
            } catch (Exception e) {}

            // Only grey, green and red are handled; any other value leaves the background set by
            // the layout.
            if(btn.equals("grey")){
                views.setInt(R.id.button_layout, "setBackgroundResource", R.drawable.grey_button);
            } else if(btn.equals("green")){
                views.setInt(R.id.button_layout, "setBackgroundResource", R.drawable.green_button);
            } else if(btn.equals("red")){
                views.setInt(R.id.button_layout, "setBackgroundResource", R.drawable.red_button);
            }

            // The label and the status are on separate lines.
            views.setTextViewText(R.id.status_info, "Taxi status:\n" + status);

            appWidgetManager.updateAppWidget(appWidgetId, views);
        }
        super.onUpdate(context, appWidgetManager, appWidgetIds);
    }
}
