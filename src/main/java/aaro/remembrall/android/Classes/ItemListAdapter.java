/*
 * Drives the RecyclerView list of saved entries and the actions taken on them. Each row shows a
 * ListItem's title and date and an icon. The icon comes from the item's two-letter type code, or,
 * for social media entries, from the service name stored in its note. Binding, deleting and
 * opening an entry each create their own RemembrallDatabaseHelper, query or change one entry by
 * type and title, and close it again. startEditActivity and startShowActivity share
 * startEntryActivity, which reads the stored columns into an entry object and hands it to the Add
 * or Show activity for that type.
 */
package aaro.remembrall.android.Classes;

import aaro.remembrall.android.AddClasses.AddCards;
import aaro.remembrall.android.AddClasses.AddComputerLogins;
import aaro.remembrall.android.AddClasses.AddEmails;
import aaro.remembrall.android.AddClasses.AddNetBanking;
import aaro.remembrall.android.AddClasses.AddSocialMedia;
import aaro.remembrall.android.AddClasses.AddWebsites;
import aaro.remembrall.android.R;
import aaro.remembrall.android.ShowClasses.ShowCards;
import aaro.remembrall.android.ShowClasses.ShowComputerLogins;
import aaro.remembrall.android.ShowClasses.ShowEmails;
import aaro.remembrall.android.ShowClasses.ShowNetBanking;
import aaro.remembrall.android.ShowClasses.ShowSocialMedia;
import aaro.remembrall.android.ShowClasses.ShowWebsites;
import aaro.remembrall.android.entries.CardItem;
import aaro.remembrall.android.entries.EmailEntry;
import aaro.remembrall.android.entries.LoginItem;
import aaro.remembrall.android.entries.NetBankingEntry;
import aaro.remembrall.android.entries.SocialMediaEntry;
import aaro.remembrall.android.entries.WebsiteEntry;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.mikepenz.community_material_typeface_library.CommunityMaterial;
import com.mikepenz.fontawesome_typeface_library.FontAwesome;
import com.mikepenz.iconics.IconicsDrawable;

import java.util.Collections;
import java.util.List;

public class ItemListAdapter extends RecyclerView.Adapter {

    Context context;
    /**
     * The empty list is replaced by the constructor's list, which is stored by reference.
     * showDeleteDialog removes from that same object, so the caller's list shrinks too and must
     * support remove.
     */
    List<ListItem> items = Collections.emptyList();

    /**
     * Holds the three child views of recycler_row, so binding a recycled row does not have to
     * search the layout again.
     */
    class ItemViewHolder extends RecyclerView.ViewHolder {
        TextView title;
        TextView date;
        ImageView icon;

        public ItemViewHolder(View itemView) {
            super(itemView);
            title = (TextView) itemView.findViewById(R.id.txtTitle);
            date = (TextView) itemView.findViewById(R.id.txtDate);
            icon = (ImageView) itemView.findViewById(R.id.imgRow);

        }

    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The cast holds because onCreateViewHolder only ever returns an ItemViewHolder.
        bindItemView((ItemViewHolder) holder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createItemViewHolder(parent, viewType);
    }

    @Override
    public int getItemCount() {
        // items must not be null, since the count is read straight from it.
        return items.size();
    }

    /**
     * The context is used for the database helper, colors, dialogs and starting activities, so it
     * has to stay valid while the list is shown.
     */
    public ItemListAdapter(List<ListItem> items, Context context) {
        this.items = items;
        this.context = context;
    }

    public ItemViewHolder createItemViewHolder(ViewGroup parent, int viewType) {
        // Uses the parent's context and attachToRoot false, because RecyclerView attaches the row
        // itself. viewType is not read, since every row uses the same layout.
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.recycler_row, parent, false);

        return new ItemViewHolder(itemView);
    }

    public void bindItemView(ItemViewHolder holder, int position) {
        // Every bind rewrites the title, date and icon, because a recycled holder still carries
        // the previous row's values.
        ListItem item = items.get(position);

        holder.title.setText(item.getTitle());
        holder.date.setText(item.getDate());

        // A helper is created and opened on every bind, so each scrolled-in row opens the
        // database; it is closed again at the end of the bind.
        RemembrallDatabaseHelper db = new RemembrallDatabaseHelper(context);
        db.open();

        // The cursor is only consulted for "SM" rows, where it decides whether an icon is shown at
        // all. Every other type gets its icon from the type code alone.
        Cursor c = db.queryEntry(item.getType(), item.getTitle());

        // These two glyphs are set up before the type checks but are only read in the Facebook and
        // StumbleUpon cases further down.
        CommunityMaterial.Icon fbIcon = CommunityMaterial.Icon.cmd_facebook;
        FontAwesome.Icon stumbleIcon = FontAwesome.Icon.faw_stumbleupon;

        //Icons for non-social-media entries
        if (item.getType().equals("CL")) {
            // Each type branch builds a 35 dp glyph in the theme accent color. For example, a "CC"
            // row gets the credit card glyph and a "WS" row the earth glyph.
            IconicsDrawable icon = new IconicsDrawable(context)
                    .icon(CommunityMaterial.Icon.cmd_desktop_mac)
                    .color(ContextCompat.getColor(context, R.color.colorAccent))
                    .sizeDp(35);
            holder.icon.setImageDrawable(icon);
        } else if (item.getType().equals("NB")) {
            IconicsDrawable icon = new IconicsDrawable(context)
                    .icon(CommunityMaterial.Icon.cmd_comment_account)
                    .color(ContextCompat.getColor(context, R.color.colorAccent))
                    .sizeDp(35);
            holder.icon.setImageDrawable(icon);
        } else if (item.getType().equals("EI")) {
            IconicsDrawable icon = new IconicsDrawable(context)
                    .icon(CommunityMaterial.Icon.cmd_at)
                    .color(ContextCompat.getColor(context, R.color.colorAccent))
                    .sizeDp(35);
            holder.icon.setImageDrawable(icon);
        } else if (item.getType().equals("CC")) {
            IconicsDrawable icon = new IconicsDrawable(context)
                    .icon(CommunityMaterial.Icon.cmd_credit_card)
                    .color(ContextCompat.getColor(context, R.color.colorAccent))
                    .sizeDp(35);
            holder.icon.setImageDrawable(icon);
        } else if (item.getType().equals("WS")) {
            IconicsDrawable icon = new IconicsDrawable(context)
                    .icon(CommunityMaterial.Icon.cmd_earth)
                    .color(ContextCompat.getColor(context, R.color.colorAccent))
                    .sizeDp(35);
            holder.icon.setImageDrawable(icon);
        } else if (!item.getType().equals("SM")) {
            //Unknown type: clear the icon
            holder.icon.setImageDrawable(null);
        }


        //Icons for social media entries
        if (item.getType().equals("SM")) {
            // Social media rows get an icon only when the query returns a row. Otherwise the
            // icon is cleared, so a recycled row does not keep the previous one.
            if (c != null && c.moveToFirst()) {
                // Matches the exact, case-sensitive service text stored as the item's note. Any
                // other text, such as "Tumblr" or "facebook", falls to the default web icon.
                switch (item.getNote()) {
                    case "Facebook":
                        // Every case below follows the same pattern: one glyph, the accent color
                        // from the resources and 35 dp. Only the glyph differs.
                        IconicsDrawable fbDrawable = new IconicsDrawable(context)
                                .icon(fbIcon)
                                .color(ContextCompat.getColor(context, R.color.colorAccent))
                                .sizeDp(35);

                        holder.icon.setImageDrawable(fbDrawable);
                        break;

                    case "Twitter":

                        IconicsDrawable twitterDrawable = new IconicsDrawable(context)
                                .icon(CommunityMaterial.Icon.cmd_twitter)
                                .color(ContextCompat.getColor(context, R.color.colorAccent))
                                .sizeDp(35);

                        holder.icon.setImageDrawable(twitterDrawable);
                        break;

                    case "Youtube":

                        IconicsDrawable youtubeDrawable = new IconicsDrawable(context)
                                .icon(CommunityMaterial.Icon.cmd_youtube_play)
                                .color(ContextCompat.getColor(context, R.color.colorAccent))
                                .sizeDp(35);

                        holder.icon.setImageDrawable(youtubeDrawable);
                        break;

                    case "Instagram":
                        IconicsDrawable instagramDrawable = new IconicsDrawable(context)
                                .icon(CommunityMaterial.Icon.cmd_instagram)
                                .color(ContextCompat.getColor(context, R.color.colorAccent))
                                .sizeDp(35);

                        holder.icon.setImageDrawable(instagramDrawable);
                        break;

                    case "LinkedIn":
                        IconicsDrawable linkedinDrawable = new IconicsDrawable(context)
                                .icon(CommunityMaterial.Icon.cmd_linkedin_box)
                                .color(ContextCompat.getColor(context, R.color.colorAccent))
                                .sizeDp(35);

                        holder.icon.setImageDrawable(linkedinDrawable);
                        break;

                    case "Pinterest":
                        IconicsDrawable pinterestDrawable = new IconicsDrawable(context)
                                .icon(CommunityMaterial.Icon.cmd_pinterest)
                                .color(ContextCompat.getColor(context, R.color.colorAccent))
                                .sizeDp(35);

                        holder.icon.setImageDrawable(pinterestDrawable);
                        break;

                    case "Google Plus":
                        IconicsDrawable googleDrawable = new IconicsDrawable(context)
                                .icon(CommunityMaterial.Icon.cmd_google_plus)
                                .color(ContextCompat.getColor(context, R.color.colorAccent))
                                .sizeDp(35);

                        holder.icon.setImageDrawable(googleDrawable);
                        break;

                    case "Reddit":
                        IconicsDrawable redditDrawable = new IconicsDrawable(context)
                                .icon(CommunityMaterial.Icon.cmd_reddit)
                                .color(ContextCompat.getColor(context, R.color.colorAccent))
                                .sizeDp(35);

                        holder.icon.setImageDrawable(redditDrawable);
                        break;

                    case "VK":
                        IconicsDrawable vkDrawable = new IconicsDrawable(context)
                                .icon(CommunityMaterial.Icon.cmd_vk)
                                .color(ContextCompat.getColor(context, R.color.colorAccent))
                                .sizeDp(35);

                        holder.icon.setImageDrawable(vkDrawable);
                        break;

                    case "Vine":
                        IconicsDrawable vineDrawable = new IconicsDrawable(context)
                                .icon(CommunityMaterial.Icon.cmd_vine)
                                .color(ContextCompat.getColor(context, R.color.colorAccent))
                                .sizeDp(35);

                        holder.icon.setImageDrawable(vineDrawable);
                        break;

                    case "DevianArt":
                        IconicsDrawable deviantArtDrawable = new IconicsDrawable(context)
                                .icon(CommunityMaterial.Icon.cmd_deviantart)
                                .color(ContextCompat.getColor(context, R.color.colorAccent))
                                .sizeDp(35);

                        holder.icon.setImageDrawable(deviantArtDrawable);
                        break;

                    case "StumbleUpon":
                        IconicsDrawable stumbleUponDrawable = new IconicsDrawable(context)
                                .icon(stumbleIcon)
                                .color(ContextCompat.getColor(context, R.color.colorAccent))
                                .sizeDp(35);

                        holder.icon.setImageDrawable(stumbleUponDrawable);
                        break;

                    default:
                        IconicsDrawable defaultDrawable = new IconicsDrawable(context)
                                .icon(CommunityMaterial.Icon.cmd_web)
                                .color(ContextCompat.getColor(context, R.color.colorAccent))
                                .sizeDp(35);

                        holder.icon.setImageDrawable(defaultDrawable);
                        break;
                }
            } else {
                // Clearing the icon here means a recycled row never keeps an icon from the entry
                // it showed before.
                holder.icon.setImageDrawable(null);
            }
        }

        // Reached on every path, including non-"SM" types whose cursor was never read, so the
        // cursor and database are both released before the bind returns.
        if (c != null) c.close();
        db.close();
    }

    //Show delete confirmation dialog
    public void showDeleteDialog(final int pos) {
        // The item is read before the dialog opens. Its type and title name the row to delete, and
        // pos is the index removed from the list once Delete is pressed.
        final ListItem item = items.get(pos);

        // For a title "Bank", the heading becomes the delete_confirm_title text followed by "
        // Bank?".
        String title = context.getResources().getString(R.string.delete_confirm_title);
        title += " " + item.getTitle() + "?";

        new MaterialDialog.Builder(context)
                .title(title)
                .content(R.string.delete_confirm_message)
                .positiveText(context.getResources().getString(R.string.positive_text))
                .onPositive(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(MaterialDialog dialog, DialogAction which) {
                        // A separate helper is opened inside the click handler, so the database is
                        // only touched once the user confirms.
                        RemembrallDatabaseHelper db = new RemembrallDatabaseHelper(context);
                        db.open();

                        //On success remove relevant ListItem at index pos
                        if (db.deleteEntry(item.getType(), item.getTitle())) {
                            items.remove(pos);
                            // notifyItemRemoved animates the single removal, and the range update
                            // that follows rebinds the rows from pos onward under their new
                            // indices. Example: removing index 1 of 5 leaves 4 items, so rows from
                            // index 1 are refreshed with a count of 4.
                            notifyItemRemoved(pos);
                            //Shift remaining items
                            notifyItemRangeChanged(pos, items.size());
                        }
                        db.close();

                    }
                })
                .negativeText(context.getResources().getString(R.string.negative_text))
                .onNegative(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(MaterialDialog dialog, DialogAction which) {
                        // Cancel deletes nothing. It dismisses the dialog and rebinds every row.
                        dialog.dismiss();
                        notifyDataSetChanged();
                    }
                })
                .show();
    }

    //Create relevant Intent for Add... activity and start it
    public void startEditActivity(int pos) {
        // Passes edit as true, so the Add activity for the entry's type is opened.
        startEntryActivity(pos, true);
    }

    //Create relevant Intent for Show... activity and start it
    public void startShowActivity(int pos) {
        // Passes edit as false, so the Show activity for the entry's type is opened.
        startEntryActivity(pos, false);
    }

    private void startEntryActivity(int pos, boolean edit) {
        // Reads the full entry for the row at pos, wraps it in the matching entry class and opens
        // the Add activity (edit) or the Show activity for its type.
        Intent intent = null;
        // The row's type picks the table and entry class, and its title both finds the stored row
        // and becomes the entry's title.
        ListItem item = items.get(pos);
        RemembrallDatabaseHelper db = new RemembrallDatabaseHelper(context);
        db.open();

        //Bundle for holding entry details
        Bundle bundle = new Bundle();
        // Column indices used below are positions in the table's row, in the column order of
        // RemembrallDatabaseHelper.onCreate: 0 is _id and 1 is Title, which is taken from the list
        // item. For example, "SM" reads the username from 2 and the password from 3.
        Cursor c = db.queryEntry(item.getType(), item.getTitle());

        // Only the six type codes below are handled. Any other type, or a query that returns no
        // row, leaves intent null, so the method returns without starting anything.
        switch (item.getType()) {
            case "SM":
                // The entry object is created before the row check, but it is placed in the bundle
                // only when the cursor has a row.
                SocialMediaEntry smEntry = new SocialMediaEntry();

                //Read the queried entry
                if (c != null && c.moveToFirst()) {
                    // SM columns: 2 username, 3 password, 4 service, 5 date, 6 notes.
                    smEntry.setTitle(item.getTitle());
                    smEntry.setUsername(c.getString(2));
                    smEntry.setPassword(c.getString(3));
                    smEntry.setService(c.getString(4));
                    smEntry.setNotes(c.getString(6));

                    // edit set to true opens the Add activity and false opens the Show activity.
                    // Both receive the same entry object.
                    intent = new Intent(context, edit ? AddSocialMedia.class : ShowSocialMedia.class);
                    // The Add and Show activities receive the entry under the key "Object".
                    bundle.putSerializable("Object", smEntry);
                }
                break;

            case "NB":
                NetBankingEntry nbEntry = new NetBankingEntry();
                if (c != null && c.moveToFirst()) {
                    // NB columns: 2 username, 3 password, 4 bank name, 5 date, 6 notes.
                    nbEntry.setTitle(item.getTitle());
                    nbEntry.setUsername(c.getString(2));
                    nbEntry.setPassword(c.getString(3));
                    nbEntry.setBankName(c.getString(4));
                    nbEntry.setNotes(c.getString(6));

                    intent = new Intent(context, edit ? AddNetBanking.class : ShowNetBanking.class);
                    bundle.putSerializable("Object", nbEntry);
                }
                break;

            case "CC":
                CardItem ccEntry = new CardItem();
                if (c != null && c.moveToFirst()) {
                    // CC columns: 2 bank name, 3 card holder, 4 card number, 5 PIN, 6 CVV, 7 date,
                    // 8 note.
                    ccEntry.setTitle(item.getTitle());
                    ccEntry.setBankName(c.getString(2));
                    ccEntry.setCardHolder(c.getString(3));
                    ccEntry.setCardNumber(c.getString(4));
                    ccEntry.setPin(c.getString(5));
                    ccEntry.setCvv(c.getString(6));
                    // Column 7, the date, is not read into the card entry. The note comes from
                    // column 8, two places later than in the other entry types.
                    ccEntry.setNote(c.getString(8));

                    intent = new Intent(context, edit ? AddCards.class : ShowCards.class);
                    bundle.putSerializable("Object", ccEntry);
                }
                break;

            case "CL":
                LoginItem clEntry = new LoginItem();
                if (c != null && c.moveToFirst()) {
                    // CL columns: 2 password, 3 date, 4 notes.
                    clEntry.setTitle(item.getTitle());
                    // CL rows have no username or service column. That is why notes sit at index 4
                    // here rather than at 6.
                    clEntry.setPassword(c.getString(2));
                    clEntry.setNotes(c.getString(4));

                    intent = new Intent(context, edit ? AddComputerLogins.class : ShowComputerLogins.class);
                    bundle.putSerializable("Object", clEntry);
                }
                break;

            case "EI":
                EmailEntry eiEntry = new EmailEntry();
                if (c != null && c.moveToFirst()) {
                    // EI columns: 2 email, 3 password, 4 account, 5 date, 6 notes.
                    eiEntry.setTitle(item.getTitle());
                    eiEntry.setEmail(c.getString(2));
                    eiEntry.setPassword(c.getString(3));
                    eiEntry.setAccount(c.getString(4));
                    eiEntry.setNotes(c.getString(6));

                    intent = new Intent(context, edit ? AddEmails.class : ShowEmails.class);
                    bundle.putSerializable("Object", eiEntry);
                }
                break;

            case "WS":
                WebsiteEntry wsEntry = new WebsiteEntry();
                if (c != null && c.moveToFirst()) {
                    // WS columns: 2 username, 3 password, 4 website, 5 date, 6 notes.
                    wsEntry.setTitle(item.getTitle());
                    wsEntry.setUsername(c.getString(2));
                    wsEntry.setPassword(c.getString(3));
                    wsEntry.setWebsite(c.getString(4));
                    wsEntry.setNotes(c.getString(6));

                    intent = new Intent(context, edit ? AddWebsites.class : ShowWebsites.class);
                    bundle.putSerializable("Object", wsEntry);
                }
                break;

        }
        // Closed before the activity starts. The entry has already been copied into the bundle, so
        // the cursor is no longer needed.
        if (c != null) c.close();
        db.close();

        // An entry no longer found under its type and title opens nothing
        if (intent == null) return;
        //Send entry details and start respective activity
        intent.putExtras(bundle);
        // The entry travels as a Serializable extra, so the started activity works on its own copy
        // and not on objects held by this adapter.
        context.startActivity(intent);

    }
}
