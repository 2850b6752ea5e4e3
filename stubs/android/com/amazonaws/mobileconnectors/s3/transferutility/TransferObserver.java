// Small replacement of the AWS SDK's TransferObserver (see TransferUtility): hands the upload's
// state, progress and error to the listener, on the main thread; a listener set late still gets
// the state the upload has reached.
package com.amazonaws.mobileconnectors.s3.transferutility;

import android.os.Handler;
import android.os.Looper;

public class TransferObserver {
    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    private final int id;
    private TransferListener listener;
    private TransferState state = TransferState.WAITING;
    private Exception error;

    TransferObserver(int id) {
        this.id = id;
    }

    public void setTransferListener(TransferListener listener) {
        final TransferState reached;
        final Exception failure;
        synchronized (this) {
            this.listener = listener;
            reached = state;
            failure = error;
        }
        if (reached == TransferState.WAITING) return; // finish reports it
        MAIN.post(() -> {
            if (failure != null) listener.onError(id, failure);
            listener.onStateChanged(id, reached);
        });
    }

    void progress(long bytesCurrent, long bytesTotal) {
        MAIN.post(() -> {
            TransferListener target = listener;
            if (target != null) target.onProgressChanged(id, bytesCurrent, bytesTotal);
        });
    }

    void finish(Exception failure) {
        final TransferListener target;
        synchronized (this) {
            state = failure == null ? TransferState.COMPLETED : TransferState.FAILED;
            error = failure;
            target = listener;
        }
        if (target == null) return; // setTransferListener reports it
        MAIN.post(() -> {
            if (failure != null) target.onError(id, failure);
            target.onStateChanged(id, failure == null ? TransferState.COMPLETED : TransferState.FAILED);
        });
    }
}
