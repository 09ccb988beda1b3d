// Stand-in for Badge of q.rorbin.badgeview (not served here).
package q.rorbin.badgeview;

import android.view.View;

public interface Badge {
    Badge bindTarget(View view);

    Badge setBadgeTextSize(float size, boolean isSpValue);

    Badge stroke(int color, float width, boolean isDpValue);

    Badge setShowShadow(boolean showShadow);

    Badge setBadgeNumber(int number);

    void hide(boolean animate);
}
