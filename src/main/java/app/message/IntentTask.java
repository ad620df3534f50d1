/*
 * Adapts one intent-handling call to a Runnable for an executor; the TaskCompletionSource lets
 * callers wait on its Task until the intent has been handled.
 */
package app.message;

import android.content.Intent;

import com.google.android.gms.tasks.TaskCompletionSource;
import com.google.firebase.messaging.EnhancedIntentService;

/**
 * Runs one intent through the EnhancedIntentService and always reports a null result to the completion, even
 * when handling throws.
 */
final class IntentTask implements Runnable {

    private final EnhancedIntentService meshMessages;
    private final Intent intent;
    private final TaskCompletionSource<Void> completion;

    IntentTask(EnhancedIntentService meshMessages, Intent intent, TaskCompletionSource<Void> completion) {
        this.meshMessages = meshMessages;
        this.intent = intent;
        this.completion = completion;
    }

    @Override
    public final void run() {
        EnhancedIntentService meshMessages = this.meshMessages;
        Intent intent = this.intent;
        TaskCompletionSource<Void> completion = this.completion;
        try {
            meshMessages.handleIntent(intent);
        } finally {
            completion.setResult(null);
        }
    }
}
