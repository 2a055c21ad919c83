package telvetor.universe.screens;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Rect;

import com.google.android.maps.GeoPoint;
import com.google.android.maps.MapView;
import com.google.android.maps.Overlay;
import com.google.android.maps.Projection;

/**
 * Map marker drawn either as a bitmap or as a filled circle, chosen by flag bits in type.
 */
public final class MapMarkerOverlay extends Overlay {
	private int type;
	private int color = 0;
	private Bitmap bitmap = null;
	private GeoPoint location;
	public int course;
	private int radius = 5;

	public MapMarkerOverlay(int type, int lat, int lon, Object value, float scale) {
		// Scales the radius and rounds it, e.g. 5 * 1.5 + 0.5 = 8.0 gives 8.
		radius = (int) (radius * scale + 0.5f);
		location = new GeoPoint(lat, lon);
		setContent(type, value);
	}

	public final GeoPoint getLocation() {
		return location;
	}

	public final void setContent(int type, Object value) {
		this.type = type;
		// Both fields are cleared first, so switching a marker's kind drops the old content. The
		// bitmap flag wins if both flags are set.
		bitmap = null;
		color = 0;
		// bitmap marker
		if ((this.type & 0x1000000) != 0) {
			// value must be a Bitmap when bit 0x1000000 is set, and an Integer when bit 0x2000000
			// is set.
			bitmap = (Bitmap) value;
		// color marker
		} else if ((this.type & 0x2000000) != 0) {
			color = (Integer) value;
		}
	}

	public final void setLocation(GeoPoint location) {
		this.location = location;
	}

	public final int getType() {
		return type;
	}

	public final void draw(Canvas canvas, MapView mapView, boolean shadow) {
		Projection projection = mapView.getProjection();
		Point point = new Point();
		projection.toPixels(location, point);
		// The bitmap is centred on the projected point.
		if ((type & 0x1000000) != 0) {
			int px = point.x - bitmap.getWidth() / 2;
			int py = point.y - bitmap.getHeight() / 2;
			canvas.save();
			// animated sprite sheet: 8 frames per row, 37px per frame
			if (type == 16777219) {
				// Each frame covers 5 degrees of course. For example, course 47 gives frame 9,
				// which is column 1, row 1, offset (37, 37).
				int frame = course / 5;
				final int FRAMES_PER_LINE = 8;
				final int dim = 37;
				int x = dim * (frame % FRAMES_PER_LINE);
				int y = dim * (frame / FRAMES_PER_LINE);
				px = point.x - dim / 2;
				py = point.y - dim / 2;
				Rect rect = new Rect(px, py, px + dim, py + dim);
				// Clip to one 37px cell centred on the point, then shift the sheet so the chosen
				// frame falls inside that cell. The restore after the draw undoes the clip.
				canvas.clipRect(rect);

				px -= x;
				py -= y;
			}
			canvas.drawBitmap(bitmap, px, py, null);
			canvas.restore();
		} else {
			// Circle marker. With no colour flag, color stays 0.
			Paint paint = new Paint();
			paint.setColor(color);
			paint.setStyle(Paint.Style.FILL);
			canvas.drawCircle(point.x, point.y, radius, paint);
		}
	}
}
