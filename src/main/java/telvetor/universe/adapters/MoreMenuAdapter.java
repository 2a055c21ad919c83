/*
 * Shows a fixed grid of six menu tiles, pairing each icon with the title at the same index in the
 * more_page_titles resource array. Each tile is inflated once, cached by position and then always
 * returned for that position, and it keeps the click listener that was set when it was built.
 */
package telvetor.universe.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import telvetor.universe.R;

public final class MoreMenuAdapter
extends BaseAdapter {
    private final int[] icons = new int[]{R.drawable.more_page_settings, R.drawable.more_page_statistics, R.drawable.more_page_teh_support, R.drawable.more_page_counter, R.drawable.more_page_about, R.drawable.more_page_logout};
    private Context context;
    private String[] titles;
    private View.OnClickListener clickListener;
    /**
     * One cached tile per icon, indexed by position and filled lazily by getView.
     */
    private View[] cachedViews;

    public MoreMenuAdapter(Context context) {
        this.context = context;
        // The titles array must have at least as many entries as there are icons, since getView
        // indexes it by position.
        this.titles = context.getResources().getStringArray(R.array.more_page_titles);
        this.cachedViews = new View[this.icons.length];
    }

    /**
     * Must be called before the first getView: a cached tile keeps the listener it got when
     * inflated, so a later call leaves existing tiles unchanged.
     */
    public final void setClickListener(View.OnClickListener onClickListener) {
        this.clickListener = onClickListener;
    }

    @Override
    public final int getCount() {
        return this.icons.length;
    }

    @Override
    public final Object getItem(int position) {
        return null;
    }

    @Override
    public final long getItemId(int position) {
        return 0;
    }

    @Override
    public final View getView(int position, View view, ViewGroup viewGroup) {
        // The recycled view argument is ignored, so each position always returns its own tile with
        // its own icon, title and tag for the adapter's lifetime.
        if (this.cachedViews[position] == null) {
            RelativeLayout relativeLayout = (RelativeLayout)((LayoutInflater)this.context.getSystemService("layout_inflater")).inflate(R.layout.more_page_gridview_element, null);
            ((ImageView)relativeLayout.findViewById(R.id.more_page_grdimg)).setImageResource(this.icons[position]);
            ((TextView)relativeLayout.findViewById(R.id.more_page_grdtxt)).setText((CharSequence)this.titles[position]);
            // The position tag lets the one shared listener tell which tile was clicked.
            relativeLayout.setTag((Object)Integer.valueOf(position));
            relativeLayout.setOnClickListener(this.clickListener);
            this.cachedViews[position] = relativeLayout;
        }
        return this.cachedViews[position];
    }
}
