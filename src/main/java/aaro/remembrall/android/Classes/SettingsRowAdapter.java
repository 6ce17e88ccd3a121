/*
 * ArrayAdapter that draws settings rows, each with a label and an icon picked by position and
 * tinted with the user's saved primary colour. Each getView call inflates a new settings_row view,
 * reloads the colours from PreferenceStore, sets the label and assigns one of five icons, from
 * fingerprint at position 0 to bug report at position 4. Other positions get no icon. Exceptions
 * are sent to Crashlytics and turn into a null row.
 */
package aaro.remembrall.android.Classes;

import aaro.remembrall.android.R;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.crashlytics.android.Crashlytics;
import com.mikepenz.google_material_typeface_library.GoogleMaterial;
import com.mikepenz.iconics.IconicsDrawable;
import com.mikepenz.iconics.view.IconicsImageView;

public class SettingsRowAdapter extends ArrayAdapter<String> {
    PreferenceStore prefs;
    private Context context;
    private String[] labels;
    private int primaryColor, secondaryColor, accentColor;

    public SettingsRowAdapter(Context context, String[] labels) {
        // -1 is passed as the resource id since rows are inflated by getView itself.
        super(context, -1, labels);
        this.context = context;
        this.labels = labels;
        this.prefs = new PreferenceStore(context);
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        try {
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // A fresh view is inflated each time, ignoring convertView.
            View rowView = inflater.inflate(R.layout.settings_row, parent, false);

            // Reading the colours per call picks up a colour changed since the adapter was
            // created.
            loadColors();

            TextView txtSetts = (TextView) rowView.findViewById(R.id.txtSetts);

            IconicsImageView imgSetts = (IconicsImageView) rowView.findViewById(R.id.imgSetts);


            txtSetts.setText(labels[position]);

            // Change icon based on position
            Drawable myDrawable = null;
            // Position 0 shows the fingerprint icon at 40dp; an index of 5 or more leaves
            // myDrawable null, so the image is cleared.
            switch (position)
            {
                case 0:
                    myDrawable = new IconicsDrawable(context)
                            .icon(GoogleMaterial.Icon.gmd_fingerprint)
                            .color(primaryColor)
                            .sizeDp(40);
                    break;
                case 1:
                    myDrawable = new IconicsDrawable(context)
                            .icon(GoogleMaterial.Icon.gmd_assignment)
                            .color(primaryColor)
                            .sizeDp(40);
                    break;

                case 2:
                    myDrawable = new IconicsDrawable(context)
                            .icon(GoogleMaterial.Icon.gmd_developer_board)
                            .color(primaryColor)
                            .sizeDp(40);
                    break;

                case 3:
                    myDrawable = new IconicsDrawable(context)
                            .icon(GoogleMaterial.Icon.gmd_question_answer)
                            .color(primaryColor)
                            .sizeDp(40);
                    break;

                case 4:
                    myDrawable = new IconicsDrawable(context)
                            .icon(GoogleMaterial.Icon.gmd_bug_report)
                            .color(primaryColor)
                            .sizeDp(40);
                    break;
            }

            imgSetts.setImageDrawable(myDrawable);

            return rowView;

        } catch (Exception e) {
            // A failure in any step is reported here and the row becomes null.
            Crashlytics.logException(e);
            return null;
        }

    }

    /**
     * 0 is the default when nothing is saved, which is transparent as ARGB, so icons would not be
     * visible.
     */
    private void loadColors()
    {
        primaryColor = prefs.getInt("SelectedPrimaryColor", 0);
        secondaryColor = prefs.getInt("SelectedSecondaryColor", 0);
        accentColor = prefs.getInt("SelectedAccentColor", 0);
    }
}
