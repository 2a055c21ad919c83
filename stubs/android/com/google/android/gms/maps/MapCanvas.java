// Part of the Google Maps v2 stand-in (no counterpart of its own): MapFragment's view, drawing the
// map's polylines and markers around the camera target (Web-Mercator, 256 dp tiles), no tiles.
package com.google.android.gms.maps;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PointF;
import android.util.SparseArray;
import android.view.View;

import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.PolylineOptions;

import java.util.List;

final class MapCanvas extends View {
    private final GoogleMap map;
    private final SparseArray<Bitmap> icons = new SparseArray<Bitmap>();
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    MapCanvas(Context context, GoogleMap map) {
        super(context);
        this.map = map;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float density = getResources().getDisplayMetrics().density;
        double world = GoogleMap.TILE_DP * density * Math.pow(2, map.getCameraPosition().zoom);
        for (PolylineOptions line : map.getPolylines()) {
            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeWidth(line.getWidth());
            paint.setColor(line.getColor());
            List<LatLng> points = line.getPoints();
            for (int k = 1; k < points.size(); k++) {
                PointF from = toScreen(points.get(k - 1), world);
                PointF to = toScreen(points.get(k), world);
                canvas.drawLine(from.x, from.y, to.x, to.y, paint);
            }
        }
        for (Marker marker : map.getMarkers()) {
            if (marker.getPosition() == null) {
                continue;
            }
            PointF at = toScreen(marker.getPosition(), world);
            Bitmap icon = icon(marker.getIcon());
            if (icon != null) {
                canvas.drawBitmap(icon, at.x - marker.getAnchorU() * icon.getWidth(),
                        at.y - marker.getAnchorV() * icon.getHeight(), null);
            } else {
                // A marker with no icon is drawn as a filled 6 dp circle here, where Google Maps
                // shows its default marker pin.
                paint.setStyle(Paint.Style.FILL);
                paint.setColor(0xFFE53935);
                canvas.drawCircle(at.x, at.y, 6 * density, paint);
            }
        }
    }

    private PointF toScreen(LatLng point, double world) {
        LatLng target = map.getCameraPosition().target;
        double dx = (GoogleMap.worldX(point.longitude) - GoogleMap.worldX(target.longitude)) * world;
        double dy = (GoogleMap.worldY(point.latitude) - GoogleMap.worldY(target.latitude)) * world;
        return new PointF((float) (getWidth() / 2.0 + dx), (float) (getHeight() / 2.0 + dy));
    }

    private Bitmap icon(BitmapDescriptor descriptor) {
        if (descriptor == null) {
            return null;
        }
        int id = descriptor.getResourceId();
        Bitmap bitmap = icons.get(id);
        if (bitmap == null) {
            try {
                bitmap = BitmapFactory.decodeResource(getResources(), id);
            } catch (RuntimeException unknownResource) {
                return null;
            }
            if (bitmap != null) {
                icons.put(id, bitmap);
            }
        }
        return bitmap;
    }
}
