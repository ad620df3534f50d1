package app.sms;

import android.app.Activity;

import com.google.android.gms.auth.api.phone.SmsRetriever;
import com.google.android.gms.auth.api.phone.SmsRetrieverClient;
import com.google.android.gms.tasks.Task;

/**
 * Starts the Play services SMS Retriever, handing on to the served SmsRetrieverClient. Once
 * started, the one matching SMS arrives as the SMS_RETRIEVED broadcast within five minutes.
 */
public final class SmsCodeRetriever {

    private final SmsRetrieverClient client;

    private SmsCodeRetriever(SmsRetrieverClient client) {
        this.client = client;
    }

    public static SmsCodeRetriever getClient(Activity activity) {
        return new SmsCodeRetriever(SmsRetriever.getClient(activity));
    }

    public Task<Void> startRetriever() {
        return client.startSmsRetriever();
    }
}
