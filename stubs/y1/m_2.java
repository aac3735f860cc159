// Stand-in for Facebook's CallbackManager: hands each activity result to the handler of its request code.
package y1;

import android.content.Intent;
import java.util.HashMap;
import java.util.Map;
import facebook.FacebookCallbackManager;

public class m_2 implements FacebookCallbackManager {
    private final Map<Integer, FacebookCallbackManager> handlers = new HashMap<>();

    public void register(int requestCode, FacebookCallbackManager handler) { handlers.put(requestCode, handler); }

    @Override
    public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
        FacebookCallbackManager h = handlers.get(requestCode);
        return h != null && h.onActivityResult(requestCode, resultCode, data);
    }

    public static class a_2 {
        public static m_2 a() { return new m_2(); }
    }
}
