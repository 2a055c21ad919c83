/*
 * Lists mileage entries, each a string array, showing a name, a remaining distance in kilometres,
 * a formatted mileage and a delete button. All delete buttons share the one listener given at
 * construction, and each button carries its entry's id in its tag so that listener can tell which
 * entry to act on.
 */
package telvetor.universe.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;

import telvetor.universe.R;

public final class MileageAdapter
extends BaseAdapter {
    private ArrayList items;
    private Context context;
    private View.OnClickListener deleteListener;
    private String mileageFormat;

    public MileageAdapter(Context context, View.OnClickListener onClickListener) {
        this.context = context;
        this.deleteListener = onClickListener;
        this.mileageFormat = this.context.getString(R.string.cl_text_value_mileage);
    }

    /**
     * Keeps the caller's list itself rather than a copy and redraws; before the first call the
     * list is null and getCount reports 0.
     */
    public final void setItems(ArrayList arrayList) {
        this.items = arrayList;
        this.notifyDataSetChanged();
    }

    @Override
    public final int getCount() {
        int count = this.items != null ? this.items.size() : 0;
        return count;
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
        if (view == null) {
            view = ((LayoutInflater)this.context.getSystemService("layout_inflater")).inflate(R.layout.cl_element, null);
        }
        String[] values = (String[])this.items.get(position);
        ((TextView)view.findViewById(R.id.cl_elm_name)).setText((CharSequence)values[2]);
        // Field 4, passed through b.b, fills the left-mileage text as " value km " with a space on
        // each side; field 3 fills the first "%V" of the mileage format, and since replaceFirst
        // treats '$' and '\' in the replacement as special, that text must not contain them.
        StringBuilder builder = new StringBuilder(" ");
        ((TextView)view.findViewById(R.id.cl_text_left_mileage)).setText((CharSequence)builder.append(com.google.android.gms.c.b.b(values[4])).append(" ").append(this.context.getString(R.string.km)).append(" ").toString());
        ((TextView)view.findViewById(R.id.cl_text_mileage)).setText((CharSequence)this.mileageFormat.replaceFirst("%V", com.google.android.gms.c.b.b(values[3])));
        ImageView imageView = (ImageView)view.findViewById(R.id.cl_elm_delete);
        imageView.setOnClickListener(this.deleteListener);
        // Field 0, the entry id, is what the shared delete listener reads from the clicked button.
        imageView.setTag((Object)values[0]);
        return view;
    }
}
