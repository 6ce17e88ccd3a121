/*
 * RecyclerView adapter that shows a list of Message items, one row each, with a header text and a
 * message text. onCreateViewHolder and onBindViewHolder hand off to the public createRow and
 * bindRow. The constructor keeps the caller's list reference, so later changes to that list show
 * up only after the caller notifies the adapter.
 */
package aaro.remembrall.android.Classes;

import aaro.remembrall.android.R;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.List;

public class NotificationAdapter extends RecyclerView.Adapter<NotificationAdapter.NotificationViewHolder> {
    private List<Message> items;

    @Override
    public void onBindViewHolder(NotificationViewHolder holder, int position) {
        bindRow(holder, position);
    }

    @Override
    public NotificationViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createRow(parent, viewType);
    }

    /**
     * Finds both TextViews once per inflated row, so binding only has to set text.
     */
    public class NotificationViewHolder extends RecyclerView.ViewHolder{

        public TextView headerView, messageView;

        public NotificationViewHolder (View v) {
            super(v);
            headerView = (TextView) v.findViewById(R.id.txtNotificationHeader);
            messageView = (TextView) v.findViewById(R.id.txtNotificationMessage);
        }
    }

    public NotificationAdapter (List<Message> items) {
        this.items = items;
    }

    public NotificationViewHolder createRow (ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView attaches the row itself; parent is still
        // passed so the row gets its layout params.
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.notification_recycler_row, parent, false);
        return new NotificationViewHolder(v);
    }

    public void bindRow (NotificationViewHolder holder, int position) {
        Message item = items.get(position);
        holder.headerView.setText(item.getHeader());
        holder.messageView.setText(item.getMessage());
    }

    @Override
    public int getItemCount() {
        return items.size();
    }
}
