/*
 * Checks that a push message reaches the messaging service the manifest registers, and what that
 * service logs. messagingService() finds the one service in the app's package that answers
 * Firebase's messaging-event action and builds it through Robolectric. Each test hands that
 * service a RemoteMessage built from a Bundle, then compares the lines logged under the service's
 * tag, read back by log(), with the expected list.
 */
package com.obverix.dotit.carthageland;

import static org.junit.Assert.assertEquals;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Bundle;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

/** A push message reaches the app's messaging service, which logs its sender and body. */
public class PushTest extends AppTestCase {

    /** Creates the service that the manifest registers for Firebase's messaging event. */
    private static FirebaseMessagingService messagingService() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        Intent event = new Intent("com.google.firebase.MESSAGING_EVENT").setPackage(context.getPackageName());
        List<ResolveInfo> services = context.getPackageManager().queryIntentServices(event, 0);
        // Exactly one service of the package may handle the action; a second one makes this
        // assertion fail.
        assertEquals(1, services.size());
        // The class name comes from the manifest entry, not from the test, and asSubclass throws
        // ClassCastException if that class is not a Service.
        Class<? extends Service> cls = Class.forName(services.get(0).serviceInfo.name).asSubclass(Service.class);
        return (FirebaseMessagingService) Robolectric.buildService(cls).create().get();
    }

    private static List<String> log() {
        List<String> lines = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("MyFirebaseMsgService")) {
            lines.add(item.msg);
        }
        return lines;
    }

    @Test
    public void aReceivedNotificationIsLoggedWithItsSenderAndBody() throws Exception {
        Bundle data = new Bundle();
        data.putString("from", "/topics/club");
        // "gcm.n.e" set to "1" makes RemoteMessage treat the bundle as a notification message, so
        // gcm.n.body becomes the notification body shown in the third expected line.
        data.putString("gcm.n.e", "1");
        data.putString("gcm.n.title", "Offre du jour");
        data.putString("gcm.n.body", "Vos points comptent double aujourd'hui.");

        messagingService().onMessageReceived(new RemoteMessage(data));

        assertEquals(List.of("From: /topics/club", "Short lived task is done.",
                "Message Notification Body: Vos points comptent double aujourd'hui."), log());
    }

    @Test
    public void aDataOnlyMessageIsLoggedWithItsSenderAlone() throws Exception {
        Bundle data = new Bundle();
        data.putString("from", "/topics/club");
        // Without gcm.n keys the message carries no notification, so only the two common lines are
        // expected.
        data.putString("points", "100");

        messagingService().onMessageReceived(new RemoteMessage(data));

        assertEquals(List.of("From: /topics/club", "Short lived task is done."), log());
    }
}
