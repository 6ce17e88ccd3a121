/*
 * Builds spinner rows that each show a label and a small icon tinted with the user's accent color.
 * The constructor reads the saved accent color once. getView and getDropDownView both hand off to
 * createItemView, which inflates spinner_row, sets the label at the position and picks the icon
 * from the position alone, never from the label text. This means the labels array must be in the
 * order the switch cases expect. Positions without a case of their own get a generic web icon.
 */
package aaro.remembrall.android.Classes;

import aaro.remembrall.android.R;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.mikepenz.community_material_typeface_library.CommunityMaterial;
import com.mikepenz.fontawesome_typeface_library.FontAwesome;
import com.mikepenz.iconics.IconicsDrawable;

public class IconSpinnerAdapter extends ArrayAdapter {

    private Context context;
    private String[] labels;
    /**
     * Zero marks "no color chosen yet". createItemView replaces it with the theme accent color the
     * first time it builds a row, and keeps that value for later rows.
     */
    int accentColor = 0;

    /**
     * resource is passed on to ArrayAdapter, but both view methods are overridden, so the rows
     * come from spinner_row in createItemView instead.
     */
    public IconSpinnerAdapter(Context context, int resource, String[] labels) {
        super(context, resource, labels);
        this.context = context;
        this.labels = labels;

        //Load saved accent color
        PreferenceStore store = new PreferenceStore(context);
        // Read only here, so a color saved after the adapter is built does not reach its rows. The
        // default 0 is the same value the check in createItemView treats as unset.
        accentColor = store.getInt("SelectedAccentColor", 0);
    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        return createItemView(position, convertView, parent);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        return createItemView(position, convertView, parent);
    }

    /**
     * Builds one row from labels[position] and the icon switch below. A position outside labels
     * throws from the array access before any icon is chosen.
     */
    public View createItemView(int position, View convertView, ViewGroup parent) {
        //Get custom spinner row
        final LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // A new row is inflated on each call and convertView is not reused. attachToRoot is false
        // because the spinner attaches the returned view itself.
        View itemView = inflater.inflate(R.layout.spinner_row, parent, false);

        TextView label = (TextView) itemView.findViewById(R.id.txtSpinner);
        label.setText(labels[position]);

        // The fallback is resolved lazily. Because accentColor is a field, the first row that
        // resolves it to a non-zero color saves the lookup for all later rows.
        if (accentColor == 0) {
            accentColor = ContextCompat.getColor(context, R.color.colorAccent);
        }

        // The icon depends only on position. Positions 4, 11, 13, 14 and 15, and any position
        // above 17, have no case and fall to the default web icon. For example, the label at index
        // 4 gets the web glyph whatever its text says.
        ImageView icon = (ImageView) itemView.findViewById(R.id.imgSpinner);

        //Set different icons for different items
        switch (position) {

            //facebook
            case 0:
                // Each case builds the same kind of drawable: one glyph, the accent color and a
                // size of 8 dp. Only the glyph differs from case to case.
                CommunityMaterial.Icon fbIcon = CommunityMaterial.Icon.cmd_facebook;
                IconicsDrawable fbDrawable = new IconicsDrawable(context)
                        .icon(fbIcon)
                        .color(accentColor)
                        .sizeDp(8);
                icon.setImageDrawable(fbDrawable);
                break;

            //twitter
            case 1:
                CommunityMaterial.Icon twitterIcon = CommunityMaterial.Icon.cmd_twitter;
                IconicsDrawable twitterDrawable = new IconicsDrawable(context)
                        .icon(twitterIcon)
                        .color(accentColor)
                        .sizeDp(8);
                icon.setImageDrawable(twitterDrawable);
                break;

            //youtube
            case 2:
                CommunityMaterial.Icon youtubeIcon = CommunityMaterial.Icon.cmd_youtube_play;
                IconicsDrawable youtubeDrawable = new IconicsDrawable(context)
                        .icon(youtubeIcon)
                        .color(accentColor)
                        .sizeDp(8);
                icon.setImageDrawable(youtubeDrawable);
                break;

            //instagram
            case 3:
                CommunityMaterial.Icon instagramIcon = CommunityMaterial.Icon.cmd_instagram;
                IconicsDrawable instagramDrawable = new IconicsDrawable(context)
                        .icon(instagramIcon)
                        .color(accentColor)
                        .sizeDp(8);
                icon.setImageDrawable(instagramDrawable);
                break;

            //linkedin
            case 5:
                // Case 4 is skipped in the numbering, so position 5 is the next with its own
                // glyph.
                CommunityMaterial.Icon linkedinIcon = CommunityMaterial.Icon.cmd_linkedin_box;
                IconicsDrawable linkedinDrawable = new IconicsDrawable(context)
                        .icon(linkedinIcon)
                        .color(accentColor)
                        .sizeDp(8);
                icon.setImageDrawable(linkedinDrawable);
                break;

            //pinterest
            case 6:
                CommunityMaterial.Icon pinterestIcon = CommunityMaterial.Icon.cmd_pinterest;
                IconicsDrawable pinterestDrawable = new IconicsDrawable(context)
                        .icon(pinterestIcon)
                        .color(accentColor)
                        .sizeDp(8);
                icon.setImageDrawable(pinterestDrawable);
                break;

            //google plus
            case 7:
                CommunityMaterial.Icon googlePlusIcon = CommunityMaterial.Icon.cmd_google_plus;
                IconicsDrawable googlePlusDrawable = new IconicsDrawable(context)
                        .icon(googlePlusIcon)
                        .color(accentColor)
                        .sizeDp(8);
                icon.setImageDrawable(googlePlusDrawable);
                break;

            //tumblr
            case 8:
                CommunityMaterial.Icon tumblrIcon = CommunityMaterial.Icon.cmd_tumblr;
                IconicsDrawable tumblrDrawable = new IconicsDrawable(context)
                        .icon(tumblrIcon)
                        .color(accentColor)
                        .sizeDp(8);
                icon.setImageDrawable(tumblrDrawable);
                break;

            //reddit
            case 9:
                CommunityMaterial.Icon redditIcon = CommunityMaterial.Icon.cmd_reddit;
                IconicsDrawable redditDrawable = new IconicsDrawable(context)
                        .icon(redditIcon)
                        .color(accentColor)
                        .sizeDp(8);
                icon.setImageDrawable(redditDrawable);
                break;

            //vk
            case 10:
                // The cases jump from 10 to 12, so position 11 takes the default icon.
                CommunityMaterial.Icon vkIcon = CommunityMaterial.Icon.cmd_vk;
                IconicsDrawable vkIconDrawable = new IconicsDrawable(context)
                        .icon(vkIcon)
                        .color(accentColor)
                        .sizeDp(8);
                icon.setImageDrawable(vkIconDrawable);
                break;

            //vine
            case 12:
                CommunityMaterial.Icon vineIcon = CommunityMaterial.Icon.cmd_vine;
                IconicsDrawable vineIconDrawable = new IconicsDrawable(context)
                        .icon(vineIcon)
                        .color(accentColor)
                        .sizeDp(8);
                icon.setImageDrawable(vineIconDrawable);
                break;

            //deviantart
            case 16:
                // Positions 13 to 15 have no case, so the numbering resumes at 16.
                CommunityMaterial.Icon deviantIcon = CommunityMaterial.Icon.cmd_deviantart;
                IconicsDrawable deviantIconDrawable = new IconicsDrawable(context)
                        .icon(deviantIcon)
                        .color(accentColor)
                        .sizeDp(8);
                icon.setImageDrawable(deviantIconDrawable);
                break;

            //stumbleupon
            case 17:
                // Only this case takes its glyph from the FontAwesome set. Every other case, and
                // the default, uses CommunityMaterial.
                FontAwesome.Icon stumbleIcon = FontAwesome.Icon.faw_stumbleupon;
                IconicsDrawable stumbleIconDrawable = new IconicsDrawable(context)
                        .icon(stumbleIcon)
                        .color(accentColor)
                        .sizeDp(8);
                icon.setImageDrawable(stumbleIconDrawable);
                break;

            // Reached for any position without a case above, for example 4 or 18. It uses the same
            // color and 8 dp size as the named cases.
            default:
                IconicsDrawable drawable = new IconicsDrawable(context)
                        .icon(CommunityMaterial.Icon.cmd_web)
                        .color(accentColor)
                        .sizeDp(8);

                icon.setImageDrawable(drawable);
        }


        return itemView;
    }
}
