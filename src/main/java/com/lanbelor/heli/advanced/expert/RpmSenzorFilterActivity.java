/*
 * Edits the RPM sensor filter value of a profile read through stabiProvider, using a single
 * ProgresEx slider. onCreate sets the title, requests the profile and registers the listener.
 * handleMessage then receives the profile bytes, parses them into profileCreator and loads the
 * slider. Loading also decides whether the slider may be edited, based on two other profile items.
 * Each later slider change is written into profileCreator's item and sent to the device without
 * waiting. The screen closes on resume if stabiProvider is not in state 3.
 */
package com.lanbelor.heli.advanced.expert;

import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.widget.ImageView;

import com.mivaNix.picker.ProgresEx;
import com.dorririx.DstabiProfile;
import com.dorririx.DstabiProfile.ProfileItem;
import com.lanbelor.BaseActivity;
import com.lanbelor.R;

public class RpmSenzorFilterActivity extends BaseActivity {

    private final String TAG = RpmSenzorFilterActivity.class.getSimpleName();

    /**
     * Used as the reply code for getProfile and matched in handleMessage.
     */
    private final int PROFILE_CALL_BACK_CODE = 16;

    /**
     * Kept in the same order as formItems and formItemsTitle; the listener and the loaders look up
     * all three arrays by the same index.
     */
    private final String[] protocolCode = {"RPM_SENZOR_FILTER"};

    private int[] formItems = new int[]{R.id.rpm_senzor_filter};

    private int[] formItemsTitle = new int[]{R.string.rpm_senzor_filter};

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        initSlideMenu(R.layout.rpm_senzor_filter, TextUtils.concat("... \u2192 ", this.getString(R.string.advanced_expert) + " \u2192 ", this.getString(R.string.rpm_senzor_filter)));
        initGui();
        initConfiguration();
        delegateListener();
    }

    @Override
    public int[] getFormItems() {
        return formItems;
    }

    @Override
    public String[] getProtocolCode() {
        return protocolCode;
    }

    @Override
    public void onResume() {
        super.onResume();

        // state 3 = connected
        if (stabiProvider.getState() == 3) {
            ((ImageView) this.findViewById(R.id.image_title_status)).setImageResource(R.drawable.green);
            initDefaultValue();
        }
        else {
            this.finish();
        }
    }

    /**
     * Depends on profileCreator, so it must run after parsing. It disables a control only when
     * basic mode is on and the item is inactive there; initGuiByProfileString later overrides this
     * setting.
     */
    protected void initBasicMode() {
        for (int i = 0; i < formItems.length; i++) {
            ProgresEx item = (ProgresEx) this.findViewById(this.formItems[i]);
            ProfileItem profileItem = this.profileCreator.getProfileItemByName(this.protocolCode[i]);
            item.setEnabled(!(this.getAppBasicMode() && profileItem.isDeactiveInBasicMode()));
        }
    }

    private void initGui() {
        for (int i = 0; i < this.formItems.length; i++) {
            ProgresEx item = (ProgresEx) this.findViewById(this.formItems[i]);
            item.setTitle(formItemsTitle[i]);
        }
    }

    private void delegateListener() {
        for (int i = 0; i < this.formItems.length; i++) {
            ProgresEx item = (ProgresEx) this.findViewById(this.formItems[i]);
            item.setOnChangeListener(numberPicekrListener);
        }
    }

    /**
     * get profile from card
     */
    private void initConfiguration() {
        this.showDialogRead();
        // The profile returns asynchronously as a message tagged with PROFILE_CALL_BACK_CODE.
        this.stabiProvider.getProfile(PROFILE_CALL_BACK_CODE);
    }

    /**
     * process data to form from profile string
     */
    private void initGuiByProfileString(byte[] data) {
        this.profileCreator = new DstabiProfile(data);

        // An invalid profile ends loading here, so neither the range nor the enable rule is
        // applied.
        if (!this.profileCreator.isValid()) {
            this.errorInActivity(R.string.damage_profile);
            return;
        }

        this.checkBankNumber(this.profileCreator);

        // Runs before the loop, so the setEnabled call inside the loop decides the final enabled
        // state.
        this.initBasicMode();
        for (int i = 0; i < formItems.length; i++) {
            ProgresEx item = (ProgresEx) this.findViewById(this.formItems[i]);
            ProfileItem profileItem = profileCreator.getProfileItemByName(this.protocolCode[i]);
            item.setRange(profileItem.getMinimum(), profileItem.getMaximum());
            // The slider's range and current value come from the profile item; the value is set
            // through setCurrentNoNotify.
            item.setCurrentNoNotify(profileItem.getValueInteger());

            // The filter is editable only when CHANNELS_THT is not 7 and RECEIVER is at least 67,
            // and basic mode allows it.
            ProfileItem channels_tht = profileCreator.getProfileItemByName("CHANNELS_THT");
            ProfileItem receiver = profileCreator.getProfileItemByName("RECEIVER");
            // Example: with CHANNELS_THT at 7 the slider is disabled whatever RECEIVER holds. With
            // CHANNELS_THT at 3 and RECEIVER at 66 it is also disabled. With CHANNELS_THT at 3 and
            // RECEIVER at 67 the basic-mode rule decides.
            if (!(channels_tht.getValueInteger() == 7) && receiver.getValueInteger() >= 67) {
                item.setEnabled(!(this.getAppBasicMode() && profileItem.isDeactiveInBasicMode()));
            }
            else {
                item.setEnabled(false);
            }
        }

    }

    @Override
    public boolean handleMessage(Message msg) {
        switch (msg.what) {
            case PROFILE_CALL_BACK_CODE:
                // Only a reply whose bundle contains data is parsed; any other reply is ignored.
                if (msg.getData().containsKey("data")) {
                    this.initGuiByProfileString(msg.getData().getByteArray("data"));
                    this.sendInSuccessDialog();
                    initDefaultValue();
                }
                break;
            // Message 150 rereads the profile, and the base class then also handles the message.
            case 150:
                this.initConfiguration();
                super.handleMessage(msg);
                break;
            default:
                super.handleMessage(msg);
        }
        return true;
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    protected ProgresEx.OnChangedListener numberPicekrListener = new ProgresEx.OnChangedListener() {

        @Override
        public void onChanged(ProgresEx picker, int newVal) {
            // Matches the picker's id against formItems to get the protocol code; profileCreator
            // must hold a loaded profile.
            for (int i = 0; i < formItems.length; i++) {
                if (picker.getId() == formItems[i]) {
                    showInfoBarWrite();
                    ProfileItem item = profileCreator.getProfileItemByName(protocolCode[i]);

                    // A null item is skipped. Otherwise its value is updated in the cached profile
                    // and sent without waiting for a response.
                    if (item != null) {
                        item.setValue(newVal);
                        stabiProvider.sendDataNoWaitForResponce(item);
                    }
                }
            }
            initDefaultValue();
        }
    };

    @Override
    protected int getDefaultValueType() {
        return 3;
    }

}
