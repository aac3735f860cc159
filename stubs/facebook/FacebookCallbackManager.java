// Stand-in for Facebook's CallbackManager: takes the activity results meant for Facebook.
package facebook;

import android.content.Intent;

public interface FacebookCallbackManager {
    boolean onActivityResult(int requestCode, int resultCode, Intent data);
}
