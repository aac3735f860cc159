// Stand-in for Google's Task: a result or an exception; listeners are posted to the main looper.
package com.google.android.gms.tasks;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import java.util.function.Consumer;

public class Task<T> {
    private final T result;
    private final Exception error;

    public Task(T result, Exception error) { this.result = result; this.error = error; }

    public Task<T> addOnCompleteListener(Consumer<Task<T>> listener) {
        new Handler(Looper.getMainLooper()).post(() -> listener.accept(this));
        return this;
    }

    // The Activity-bound listeners below are dropped once that Activity is destroyed.
    public Task<T> addOnSuccessListener(Activity a, Consumer<T> onSuccess) {
        return addOnCompleteListener(t -> { if (t.isSuccessful() && !a.isDestroyed()) onSuccess.accept(t.getResult()); });
    }

    public Task<T> addOnFailureListener(Activity a, Consumer<Exception> onFailure) {
        return addOnCompleteListener(t -> { if (!t.isSuccessful() && !a.isDestroyed()) onFailure.accept(t.getException()); });
    }

    public boolean isSuccessful() { return error == null; }
    public Exception getException() { return error; }

    public T getResult() {
        if (error != null) throw new IllegalStateException("Task failed", error);
        return result;
    }

    public <X extends Throwable> T getResult(Class<X> type) throws X {
        if (type.isInstance(error)) throw type.cast(error);
        return getResult();
    }
}
