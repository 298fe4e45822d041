/*
 * Shows one row per sub-profile plus a trailing create row, so the position equal to the list size
 * is the create row. Editing an existing sub-profile selects it in DataStore and opens the edit
 * screen with no prompt. The create row and the parental-control link both go through askPassword,
 * which checks the typed password with AccountMgr and, on success, selects the sub-profile and
 * loads the target screen. Holders are reused, so every bind sets the link's visibility and all
 * listeners again.
 */
package tv.galderel.vod.components.rvSubProfile;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.ArrayList;

import tv.galderel.vod.R;
import tv.galderel.vod.auth.AccountMgr;
import tv.galderel.vod.components.customViews.CustomAlertDialog;
import tv.galderel.vod.data.DataStore;
import tv.galderel.vod.data.models.api.SubProfile;
import tv.galderel.vod.fragments.ScreenMgr;
import tv.galderel.vod.uiconfig.UIConfigMgr;

/**
 * The account's sub-profiles, one row each, and a last row that creates one. A row opens the
 * sub-profile's edit screen, its link the parental control; creating and parental control first ask
 * for the account's password, which the server checks and DataStore keeps for their calls.
 */
public class SubProfileAdapter extends RecyclerView.Adapter<SubProfileAdapter.ViewHolder> {

    private final Context context;
    private final ArrayList<SubProfile> subProfiles;
    /**
     * The shared DataStore singleton, used here for translated labels and for the selected
     * sub-profile.
     */
    private final DataStore dataStore = DataStore.getInstance();

    public SubProfileAdapter(Context context, ArrayList<SubProfile> subProfiles) {
        this.context = context;
        this.subProfiles = subProfiles;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(context).inflate(R.layout.tmpl_subprofile_item, parent, false));
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        // For example, with 2 sub-profiles, positions 0 and 1 are profiles and position 2 is the
        // create row.
        if (position == subProfiles.size()) {
            holder.name.setText(dataStore.translateString("_Create_SubProfile_"));
            // The create row has no parental-control link, so the link is hidden here and made
            // visible again for profile rows at 501.
            holder.parentalControl.setVisibility(View.GONE);
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    askPassword(null, ScreenMgr.Type.MY_ACC_SUBPROFILE_EDIT);
                }
            });
            // Returning here keeps the code below from reading past the end of the list.
            return;
        }
        final SubProfile subProfile = subProfiles.get(position);
        holder.name.setText(subProfile.profileName);
        holder.parentalControl.setVisibility(View.VISIBLE);
        // The link's label is the nav link name that DataStore finds for the slug
        // "parental-control".
        holder.parentalControl.setText(dataStore.findNameByTypeAndSlug("nav", "link", "parental-control"));
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The selection is set before the edit screen opens.
                dataStore.setSelectedSubProfile(subProfile);
                ScreenMgr.getInstance().showScreen(ScreenMgr.Type.MY_ACC_SUBPROFILE_EDIT, null, false);
            }
        });
        holder.parentalControl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                askPassword(subProfile, ScreenMgr.Type.MY_ACC_PARENTAL_CONTROL);
            }
        });
    }

    @Override
    public int getItemCount() {
        // The extra row is the create row, so an empty list still shows that row.
        return subProfiles.size() + 1;
    }

    /** Once the server accepts the password, the sub-profile (null: a new one) is selected and the screen opens. */
    private void askPassword(final SubProfile subProfile, final ScreenMgr.Type next) {
        // Each call builds a new dialog.
        final CustomAlertDialog alert = new CustomAlertDialog(context);
        alert.setTitle(dataStore.translateString("_password_"));
        alert.setMessage(dataStore.translateString("_msg_enter_account_password_"));
        // The input starts empty, and the line below turns the field into a masked password field.
        alert.setInputText("");
        ((TextView) alert.getDialog().findViewById(R.id.etDialogInput))
                .setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        alert.setPositiveButtonText(dataStore.translateString("_Ok_"));
        alert.setNegativeButtonText(dataStore.translateString("_Cancel_"));
        alert.setPositiveButtonListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog closes before the server answers, so the password cannot be corrected
                // in place.
                alert.getDialog().dismiss();
                AccountMgr.getInstance().validatePassword(alert.getInputText(), new AccountMgr.OnTaskCompleted() {
                    @Override
                    public void onTaskCompleted(boolean success) {
                        // A refused password does nothing further here; the user has to tap again
                        // to retry.
                        if (success) {
                            // For the create row subProfile is null, so null is what gets
                            // selected.
                            dataStore.setSelectedSubProfile(subProfile);
                            AccountMgr.getInstance().loadScreen(next);
                        }
                    }
                });
            }
        });
        alert.getDialog().show();
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        final TextView name;
        final TextView parentalControl;

        ViewHolder(View view) {
            super(view);
            // The views are looked up once per holder: the name uses the text color and the link
            // uses the accent color.
            name = view.findViewById(R.id.txtProfileName);
            parentalControl = view.findViewById(R.id.txtParentalControl);
            name.setTextColor(UIConfigMgr.getInstance().getColors().textColor);
            parentalControl.setTextColor(UIConfigMgr.getInstance().getColors().accentColor);
        }
    }
}
