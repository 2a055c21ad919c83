/*
 * Drawable that fills an anti-aliased circle in one fixed colour, centred on the given view and
 * sized to its shorter side; alpha and colour filter calls are ignored.
 */
package telvetor.universe.utils.views;

import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.drawable.Drawable;
import android.view.View;

public final class CircleDrawable extends Drawable {

    private View view;
    private Paint paint;

    public CircleDrawable(final View view, final int color) {

        this.view = view;
        paint = new Paint();
        paint.setColor(color);
        paint.setAntiAlias(true);
        paint.setStyle(Paint.Style.FILL);

    }

    @Override
    public final void draw(final Canvas canvas) {

        final int dx = view.getWidth()/2;
        final int dy = view.getHeight()/2;

        // The radius is the smaller half-dimension, so the circle touches the shorter edges: a
        // 100x60 view gives centre (50,30) and radius 30. The size comes from the view, not from
        // getBounds().
        canvas.drawCircle(dx, dy, dx>dy ? dy: dx, paint);

    }

    @Override
    public final int getOpacity() {

        return PixelFormat.UNKNOWN;

    }

    @Override
    public final  void setAlpha(final int alpha) {}

    @Override
    public final void setColorFilter(final ColorFilter cf) {}
}
