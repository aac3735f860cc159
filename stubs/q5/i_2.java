// Stand-in for Google's Task under its obfuscated name: short aliases over tasks.Task.
package q5;

import android.app.Activity;
import java.util.function.Consumer;
import tasks.Task;

public class i_2<T> extends Task<T> {
    public i_2(T result, Exception error) { super(result, error); }
    public boolean p() { return isSuccessful(); }
    public Exception k() { return getException(); }
    public T l() { return getResult(); }
    public i_2<T> c(Consumer<i_2<T>> l) { addOnCompleteListener(t -> l.accept(this)); return this; }

    // The Activity-bound listeners below are dropped once that Activity is destroyed.
    public i_2<T> g(Activity a, Consumer<T> onSuccess) {
        addOnCompleteListener(t -> { if (t.isSuccessful() && !a.isDestroyed()) onSuccess.accept(t.getResult()); });
        return this;
    }

    public i_2<T> d(Activity a, Consumer<Exception> onFailure) {
        addOnCompleteListener(t -> { if (!t.isSuccessful() && !a.isDestroyed()) onFailure.accept(t.getException()); });
        return this;
    }
}
