/*
 * Checks two helpers used with Firebase messaging. MessageCreator reads a RemoteMessage from a
 * parcel written in SafeParcel form, and IntentTask runs an intent through an
 * EnhancedIntentService and completes a TaskCompletionSource. The parcel holds a string at field 1
 * and the data bundle at field 2, and only the bundle is checked. The second half shows that a
 * task completes successfully even when the handler throws, while the exception still reaches the
 * caller.
 */
package app.message;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.content.Intent;
import android.os.Bundle;
import android.os.Parcel;

import com.google.android.gms.common.internal.safeparcel.SafeParcelWriter;
import com.google.android.gms.tasks.TaskCompletionSource;
import com.google.firebase.messaging.EnhancedIntentService;
import com.google.firebase.messaging.RemoteMessage;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class MessageCreatorTest {

    @Test
    public void messageIsReadFromItsParcelAndEveryIntentCompletesItsTask() {
        Bundle data = new Bundle();
        data.putString("cmd", "sync");
        Parcel parcel = Parcel.obtain();
        // beginObjectHeader writes a header whose length finishObjectHeader fills in once the
        // fields are written.
        int header = SafeParcelWriter.beginObjectHeader(parcel);
        SafeParcelWriter.writeString(parcel, 1, "skipped", false);
        SafeParcelWriter.writeBundle(parcel, 2, data, false);
        SafeParcelWriter.finishObjectHeader(parcel, header);
        // Rewinds the parcel so createFromParcel starts reading at the header.
        parcel.setDataPosition(0);
        RemoteMessage message = (RemoteMessage) new MessageCreator().createFromParcel(parcel);
        parcel.recycle();
        assertEquals("sync", message.getData().get("cmd"));

        List<String> handled = new ArrayList<>();
        EnhancedIntentService service = new EnhancedIntentService() {
            @Override
            public void handleIntent(Intent intent) {
                handled.add(intent.getAction());
                if ("fail".equals(intent.getAction())) {
                    throw new IllegalStateException("fail");
                }
            }
        };
        TaskCompletionSource<Void> ok = new TaskCompletionSource<>();
        new IntentTask(service, new Intent("ok"), ok).run();
        TaskCompletionSource<Void> failed = new TaskCompletionSource<>();
        try {
            // The handler throws for the action fail; run passes the exception on, so fail() is
            // reached only if the exception was swallowed.
            new IntentTask(service, new Intent("fail"), failed).run();
            fail();
        } catch (IllegalStateException expected) {
            // handling errors still propagate
        }
        // Both intents reached the handler, in the order they were run.
        assertEquals(List.of("ok", "fail"), handled);
        assertTrue(ok.getTask().isSuccessful());
        // The failed task also reports success, so anything waiting on it completes whether
        // handling threw or not.
        assertTrue(failed.getTask().isSuccessful());
    }
}
