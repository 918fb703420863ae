/*
 * Shows the user's notifications in a list that is rebuilt from UserManager on every resume, after
 * which all notifications are marked as read. Creation finds the views, adds a blank spacer footer
 * and wires the back button. Resume fills a new adapter and shows either the list or an
 * empty-state message. Destroy unbinds drawables under the main container.
 */
package com.dalrodor.mazika.android.view;

import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.talravia.mazika.android.R;
import com.dalrodor.mazika.android.controller.managers.NotificationViewManager;
import com.dalrodor.mazika.android.controller.managers.UserManager;
import com.dalrodor.mazika.android.model.Notification;
import com.dalrodor.mazika.android.view.Adapters.NotificationsAdapter;

import java.util.List;

public class NotificationsActivity extends MazikaBaseActivity {

    ListView listViewNotificationsList;
    NotificationsAdapter notificationsAdapter;
    List<Notification> notificationsList;
    LinearLayout linearLayoutNotificationsBack;
    TextView textViewNoNotifications;

    public NotificationsActivity() {
        super(R.layout.notifications, true, true);
    }

    @Override
    protected void doOnCreate(Bundle savedInstanceState) {
        listViewNotificationsList = (ListView) findViewById(R.id.listViewNotificationsList);
        linearLayoutNotificationsBack = (LinearLayout) findViewById(R.id.linearLayoutNotificationsBack);
        textViewNoNotifications = (TextView) findViewById(R.id.textViewNoNotifications);

        // An empty layout with a minimum height from a dimension resource, added as a footer so
        // the list ends with blank space below its last row.
        LinearLayout btnAddMore = new LinearLayout(this);
        btnAddMore.setMinimumHeight((int) getResources().getDimension(R.dimen.base_activity_emppty_space_height));
        // Passing false for isSelectable keeps the spacer from reacting to taps, and disabling
        // footer dividers keeps a line from being drawn above it.
        listViewNotificationsList.addFooterView(btnAddMore, null, false);
        listViewNotificationsList.setFooterDividersEnabled(false);

        handleButtonsEvents();
    }

    private void handleButtonsEvents() {
        linearLayoutNotificationsBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    @Override
    protected void onPause() {
        super.onPause();
        listViewNotificationsList.setAdapter(notificationsAdapter);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The returned list is used directly and its size() is read, so it must not be null. It is
        // fetched again on every resume, so the screen always starts from the manager's current
        // list.
        notificationsList = UserManager.getInstance().getNotificationList();
        // For example, an empty list hides the ListView and shows the "no notifications" text,
        // while three items show the list and hide the text.
        handlelistViewNotificationsListVisibility(notificationsList.size() > 0);
        notificationsAdapter = new NotificationsAdapter(this, notificationsList);
        listViewNotificationsList.setAdapter(notificationsAdapter);
        // This runs on every resume, after the adapter has already been given the list.
        NotificationViewManager.getInstance().markAllNotificationsAsRead();
    }

    /**
     * The two views always get opposite visibilities, so exactly one of the list and the empty
     * message is shown.
     */
    void handlelistViewNotificationsListVisibility(boolean visibility) {
        listViewNotificationsList.setVisibility(visibility ? View.VISIBLE : View.GONE);
        textViewNoNotifications.setVisibility(!visibility ? View.VISIBLE : View.GONE);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // This runs after super.onDestroy(), on the view tree rooted at the notifications
        // container.
        unbindDrawables(findViewById(R.id.layoutMainContainerNotif));
    }
}
