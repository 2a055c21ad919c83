/*
 * Fragment showing a car page built from a map, a top layer and a layer over the map, and it wires
 * the slider and centering buttons to their listeners. onCreateView sets the view fields, which
 * SlideTouchListener later reads and changes to resize the over-map layer between its inflated
 * height and the full layout height. stateIcons maps state codes to drawable resources.
 */
package telvetor.universe.screens;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.google.android.maps.MapView;

import java.util.HashMap;

import telvetor.universe.R;
import telvetor.universe.utils.BaseFragment;

public final class CarPage extends BaseFragment {
    final static private HashMap stateIcons = new HashMap();

    static {
	stateIcons.put(0, R.drawable.car_state_0);
	stateIcons.put(100, R.drawable.car_state_100);
	stateIcons.put(101, R.drawable.car_state_101);
	stateIcons.put(102, R.drawable.car_state_102);
	stateIcons.put(103, R.drawable.car_state_103);
	stateIcons.put(104, R.drawable.car_state_104);
	stateIcons.put(105, R.drawable.car_state_105);
	stateIcons.put(106, R.drawable.car_state_106);
	stateIcons.put(107, R.drawable.car_state_107);
	stateIcons.put(108, R.drawable.car_state_108);
	stateIcons.put(109, R.drawable.car_state_109);
	stateIcons.put(11, R.drawable.car_state_11);
	stateIcons.put(110, R.drawable.car_state_110);
	stateIcons.put(111, R.drawable.car_state_111);
	stateIcons.put(112, R.drawable.car_state_112);
	stateIcons.put(113, R.drawable.car_state_113);
	stateIcons.put(114, R.drawable.car_state_114);
	stateIcons.put(12, R.drawable.car_state_12);
	stateIcons.put(13, R.drawable.car_state_13);
	stateIcons.put(14, R.drawable.car_state_14);
	stateIcons.put(15, R.drawable.car_state_15);
	stateIcons.put(16, R.drawable.car_state_16);
	stateIcons.put(18, R.drawable.car_state_18);
	stateIcons.put(19, R.drawable.car_state_19);
	stateIcons.put(20, R.drawable.car_state_20);
	stateIcons.put(21, R.drawable.car_state_21);
	stateIcons.put(22, R.drawable.car_state_22);
	stateIcons.put(24, R.drawable.car_state_24);
    }

    /**
     * Package-visible so SlideTouchListener can change these params in place; both params casts
     * need the layers to sit directly inside a RelativeLayout.
     */
    RelativeLayout layout, topLayer, overMapLayer;
    RelativeLayout.LayoutParams topParams, overMapParams;
    int collapsedHeight;

    static void setCollapsed(CarPage carPage, boolean collapsed) {
    }

    static MapMarkerOverlay getOverlay(CarPage carPage) {
	return null;
    }

    @Override
	public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
	View v = inflater.inflate(R.layout.car_page, null);

	topLayer = (RelativeLayout) v.findViewById(R.id.car_page_layer_top);
	// Consumes every touch on the top layer, so touches never reach the views beneath it.
	topLayer.setOnTouchListener(new NoOpTouchListener(CarPage.this));
	topParams = (RelativeLayout.LayoutParams) topLayer.getLayoutParams();

	overMapLayer = (RelativeLayout) v.findViewById(R.id.car_page_layer_over_map);
	overMapParams = (RelativeLayout.LayoutParams) overMapLayer.getLayoutParams();

	layout = (RelativeLayout) v.findViewById(R.id.car_page_layout);
	// The over-map layer's inflated height is kept as the collapsed size that SlideTouchListener
	// restores.
	collapsedHeight = overMapParams.height;

	MapView mapView = (MapView) v.findViewById(R.id.car_page_map_view);
	mapView.setBuiltInZoomControls(false);
	mapView.getController().setZoom(10);

	ImageView btn = (ImageView) v.findViewById(R.id.car_page_btn_slider);

	btn.setOnTouchListener(new SlideTouchListener(CarPage.this));

	// The map stays unclickable while collapsed; SlideTouchListener turns clicks on when it
	// expands the map and off again when it collapses it.
	mapView.setClickable(false);
	((ImageView) v.findViewById(R.id.cp_mv_btn_autotrack)).setOnClickListener(new CenterCarListener(CarPage.this));

	return v;
    }
}
