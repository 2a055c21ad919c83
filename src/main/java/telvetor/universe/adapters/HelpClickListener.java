/*
 * Click handler set on each phone settings row's help text; it shows a short toast through the
 * owning SettingsAdapter's context.
 */
package telvetor.universe.adapters;

import android.view.View;
import android.widget.Toast;

final class HelpClickListener implements View.OnClickListener {

    private SettingsAdapter owner;

    HelpClickListener(SettingsAdapter owner) {
        super();
        this.owner = owner;
    }

    @Override
    public final void onClick(View view) {
        // TODO: реализация кнопки Help
        Toast.makeText(this.owner.context, "Not did yet ", Toast.LENGTH_SHORT).show();
    }

}
