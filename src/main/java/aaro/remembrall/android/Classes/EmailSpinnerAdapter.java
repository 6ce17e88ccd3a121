/*
 * Builds the rows of an email spinner. getView and getDropDownView both hand off to
 * createItemView, so the closed spinner and every drop-down row look the same: a spinner_row_email
 * layout whose text is labels[position].
 */
package aaro.remembrall.android.Classes;

import aaro.remembrall.android.R;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

public class EmailSpinnerAdapter extends ArrayAdapter {

    private Context context;
    private String[] labels;

    /**
     * resource is passed on to ArrayAdapter, but the rows shown are inflated from
     * spinner_row_email in createItemView.
     */
    public EmailSpinnerAdapter(Context context, int resource, String[] labels) {
        super(context, resource, labels);
        this.context = context;
        this.labels = labels;
    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        return createItemView(position, convertView, parent);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        return createItemView(position, convertView, parent);
    }

    public View createItemView(int position, View convertView, ViewGroup parent) {
        //Get custom spinner row
        final LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // A new row is inflated on every call and convertView is not reused.
        View itemView = inflater.inflate(R.layout.spinner_row_email, parent, false);

        TextView label = (TextView) itemView.findViewById(R.id.txtSpinner);
        label.setText(labels[position]);

        return itemView;
    }
}
