package app.message;

import android.content.Intent;

import callback.Completion;

/**
 * Runs one intent through MeshMessages and always reports a null result to the completion, even
 * when handling throws.
 */
final class IntentTask implements Runnable {

    private final MeshMessages meshMessages;
    private final Intent intent;
    private final Completion completion;

    IntentTask(MeshMessages meshMessages, Intent intent, Completion completion) {
        this.meshMessages = meshMessages;
        this.intent = intent;
        this.completion = completion;
    }

    @Override
    public final void run() {
        MeshMessages meshMessages = this.meshMessages;
        Intent intent = this.intent;
        Completion completion = this.completion;
        try {
            meshMessages.handleIntent(intent);
        } finally {
            // In finally so a waiter on the completion is released on failure too; the exception
            // still propagates afterwards.
            completion.setResult(null);
        }
    }
}
