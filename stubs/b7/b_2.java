// Stand-in for Firebase Dynamic Links' PendingDynamicLinkData: the deep link.
package b7;

import android.net.Uri;

public class b_2 {
    private final Uri link;

    b_2(Uri link) { this.link = link; }
    public Uri a() { return link; }
}
