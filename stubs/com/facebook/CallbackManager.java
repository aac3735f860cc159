// Stand-in for Facebook's CallbackManager: hands each activity result to the handler of its request code.
package com.facebook;

import android.content.Intent;
import java.util.HashMap;
import java.util.Map;

public class CallbackManager {
    public interface Handler { boolean onActivityResult(int requestCode, int resultCode, Intent data); }

    private final Map<Integer, Handler> handlers = new HashMap<>();

    public void register(int requestCode, Handler handler) { handlers.put(requestCode, handler); }

    public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
        Handler h = handlers.get(requestCode);
        return h != null && h.onActivityResult(requestCode, resultCode, data);
    }

    public static class Factory {
        public static CallbackManager create() { return new CallbackManager(); }
    }
}
