/*
 * Map overlay that draws a trip as colored polylines, stroking segment i of the trip's point lists
 * in color i. Points are projected through the map's current projection on every draw call, so the
 * route follows panning and zooming.
 */
package telvetor.universe.screens;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;

import com.google.android.maps.GeoPoint;
import com.google.android.maps.MapView;
import com.google.android.maps.Overlay;
import com.google.android.maps.Projection;

import java.util.ArrayList;

import telvetor.universe.storage.TripRecord;

public final class RouteOverlay extends Overlay {
    private ArrayList points;
    private ArrayList colors;

    public RouteOverlay(TripRecord route) {
	super();
	points = route.getSegments();
	colors = route.getColors();
    }

    @Override
    public final boolean draw(Canvas canvas, MapView mapView, boolean shadow, long when) {
	Projection projection = mapView.getProjection();

	// Loops over colors, so there must be at least as many segments as colors, and each drawn
	// segment needs a first point for get(0).
	for (int i = 0; i < colors.size(); i++) {
	    Path path = new Path();
	    Paint paint = new Paint();

	    paint.setAntiAlias(true);
	    paint.setColor((Integer) colors.get(i));
	    paint.setStyle(Paint.Style.STROKE);
	    paint.setStrokeWidth(5);
	    // Alpha is set after the color because setColor also replaces alpha; every stroke ends up
	    // half transparent whatever alpha the stored color had.
	    paint.setAlpha(127);

	    Point startPoint = new Point();
	    projection.toPixels((GeoPoint) ((ArrayList) points.get(i)).get(0), startPoint);

	    path.moveTo(startPoint.x, startPoint.y);
	    for (GeoPoint pt : (ArrayList<GeoPoint>) points.get(i)) {
		Point point = new Point();
		projection.toPixels(pt, point);
		path.lineTo(point.x, point.y);
	    }

	    canvas.drawPath(path, paint);
	}

	return super.draw(canvas, mapView, shadow, when);
    }
}
