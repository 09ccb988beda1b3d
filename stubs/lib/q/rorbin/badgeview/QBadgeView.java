// Stand-in for QBadgeView of q.rorbin.badgeview (not served here): a red dot (number -1) or number drawn on the
// target's overlay.
package q.rorbin.badgeview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.view.View;

public class QBadgeView extends View implements Badge {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private View target;
    private int number;
    private final Drawable dot = new Drawable() {
        @Override
        public void draw(Canvas canvas) {
            float radius = number == -1 ? 8 : 16;
            canvas.drawCircle(getBounds().right - radius, radius, radius, paint);
            if (number > 0) {
                Paint text = new Paint(Paint.ANTI_ALIAS_FLAG);
                text.setColor(Color.WHITE);
                text.setTextSize(radius);
                canvas.drawText(String.valueOf(number), getBounds().right - radius * 1.5f, radius * 1.3f, text);
            }
        }

        @Override
        public void setAlpha(int alpha) {
        }

        @Override
        public void setColorFilter(android.graphics.ColorFilter colorFilter) {
        }

        @Override
        public int getOpacity() {
            return android.graphics.PixelFormat.TRANSLUCENT;
        }
    };

    public QBadgeView(Context context) {
        super(context);
        paint.setColor(Color.RED);
    }

    @Override
    public Badge bindTarget(View view) {
        target = view;
        return this;
    }

    @Override
    public Badge setBadgeTextSize(float size, boolean isSpValue) {
        return this;
    }

    @Override
    public Badge stroke(int color, float width, boolean isDpValue) {
        return this;
    }

    @Override
    public Badge setShowShadow(boolean showShadow) {
        return this;
    }

    @Override
    public Badge setBadgeNumber(int number) {
        this.number = number;
        target.getOverlay().remove(dot);
        if (number != 0) {
            dot.setBounds(0, 0, target.getWidth(), target.getHeight());
            target.getOverlay().add(dot);
        }
        return this;
    }

    @Override
    public void hide(boolean animate) {
        setBadgeNumber(0);
    }
}
