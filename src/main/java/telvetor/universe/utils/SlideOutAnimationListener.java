/*
 * Finishes the unlock once the slide-out animation ends. lockVisible goes false, so the back key
 * works again, the logout button is hidden and the header indicator is shown. The PIN boxes are
 * also cleared once more. It reaches the activity through the PinPadListener's host.
 */
package telvetor.universe.utils;

import android.view.View;
import android.view.animation.Animation;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import telvetor.universe.R;

final class SlideOutAnimationListener implements Animation.AnimationListener {
	
	private PinPadListener owner;
	
	SlideOutAnimationListener(PinPadListener owner) {
		this.owner = owner;
	}
	
	@Override
	public final void onAnimationEnd(Animation animation) {
		
		owner.host.lockVisible = false;
		
		((RelativeLayout)owner.host.findViewById(R.id.header_btn_logout)).setVisibility(View.INVISIBLE);
		((ImageView)owner.host.findViewById(R.id.header_indicator)).setVisibility(View.VISIBLE);
		
		for (int i = 0; i < owner.host.pinBoxIds.length; i++) {
			TextView pinBox = (TextView)owner.host.lockView.findViewById(owner.host.pinBoxIds[i]);
			pinBox.setText("");
		}
	}
	
	@Override
	public final void onAnimationRepeat(Animation animation) {}
	
	@Override
	public final void onAnimationStart(Animation animation) {}
}
