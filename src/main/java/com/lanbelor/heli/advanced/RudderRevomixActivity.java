/*
 * Edits two profile items, RUDDER_REVOMIX and RUDDER_CYCMIX, with one ProgresEx picker each and
 * sends every change to the unit. initGui sets both titles, but only the revomix picker gets a
 * fixed offset and range; the cycmix picker takes its range from the profile once it arrives.
 * onCreate requests the profile with callback code 16 and attaches the shared listener.
 * handleMessage passes the bytes to initGuiByProfileString, which builds profileCreator, applies
 * basic-mode enablement and loads both values.
 */
package com.lanbelor.heli.advanced;

import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.widget.ImageView;

import com.mivaNix.picker.ProgresEx;
import com.dorririx.DstabiProfile;
import com.lanbelor.BaseActivity;
import com.lanbelor.R;

public class RudderRevomixActivity extends BaseActivity {
    private final String TAG = RudderRevomixActivity.class.getSimpleName();
    /**
     * Tag given to getProfile and recognised in handleMessage.
     */
    private final int PROFILE_CALL_BACK_CODE = 16;
    /**
     * Index 0 is revomix and index 1 is cycmix in all three arrays; initGui and
     * initGuiByProfileString test these indices directly, so reordering the arrays changes which
     * picker gets the fixed range.
     */
    private final String[] protocolCode = {"RUDDER_REVOMIX", "RUDDER_CYCMIX"};
    private int[] formItems = { R.id.rudder_revomix, R.id.rudder_cycmix };
    private int[] formItemsTitle = { R.string.rudder_revomix, R.string.rudder_cycmix };

    @Override
    protected int getDefaultValueType() {
        return 3;
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initSlideMenu(R.layout.advanced_rudder_revomix,
                TextUtils.concat("... → ", getString(R.string.advanced_button_text), " → ", getString(R.string.rudder_revomix)));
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
        // Only state 3 shows the screen; any other state finishes it.
        if (this.stabiProvider.getState() == 3) {
            ((ImageView) findViewById(R.id.image_title_status)).setImageResource(R.drawable.green);
            initDefaultValue();
        } else {
            finish();
        }
    }

    protected void initBasicMode() {
        for (int i = 0; i < formItems.length; i++) {
            ProgresEx progressEx = (ProgresEx) findViewById(formItems[i]);
            DstabiProfile.ProfileItem profileItem = profileCreator.getProfileItemByName(protocolCode[i]);
            // A picker is disabled only when basic mode is on and its item is inactive in basic
            // mode.
            if (!getAppBasicMode() || !profileItem.isDeactiveInBasicMode()) {
                progressEx.setEnabled(true);
            } else {
                progressEx.setEnabled(false);
            }
        }
    }

    private void initGui() {
        for (int i = 0; i < formItems.length; i++) {
            ProgresEx progressEx = (ProgresEx) findViewById(formItems[i]);
            // Only index 0 gets the offset and fixed range here; index 1 waits for the profile
            // range.
            if (i==0){
                // revomix is stored with an offset of 128 and shown as 0..10
                progressEx.setOffset(-128);
                // The raw bounds line up with the shown bounds through the -128 offset: 128 - 128
                // = 0 and 138 - 128 = 10.
                progressEx.setRange(128, 138, 0, 10);
            }
            progressEx.setTitle(formItemsTitle[i]);
        }
    }

    protected ProgresEx.OnChangedListener numberPicekrListener = new ProgresEx.OnChangedListener() {
        @Override
        public void onChanged(ProgresEx view, int newValue) {
            for (int i = 0; i < formItems.length; i++) {
                // The matching index picks the profile item for the picker that changed; both
                // pickers share this listener.
                if (view.getId() == formItems[i]) {
                    showInfoBarWrite();
                    DstabiProfile.ProfileItem profileItem = profileCreator.getProfileItemByName(protocolCode[i]);
                    // An unknown name sends nothing, yet the write bar is already shown and
                    // initDefaultValue still runs.
                    if (profileItem != null) {
                        profileItem.setValue(newValue);
                        stabiProvider.sendDataNoWaitForResponce(profileItem);
                    }
                }
            }
            initDefaultValue();
        }
    };

    private void delegateListener() {
        for (int i = 0; i < formItems.length; i++) {
            ProgresEx p = (ProgresEx) findViewById(formItems[i]);
            p.setOnChangeListener(numberPicekrListener);
        }
    }

    private void initConfiguration() {
        showDialogRead();
        this.stabiProvider.getProfile(PROFILE_CALL_BACK_CODE);
    }

    private void initGuiByProfileString(byte[] data) {
        profileCreator = new DstabiProfile(data);
        // A damaged profile is reported and no picker gets a value.
        if (!profileCreator.isValid()) {
            errorInActivity(R.string.damage_profile);
            return;
        }
        checkBankNumber(profileCreator);
        initBasicMode();
        for (int i = 0; i < formItems.length; i++) {
            ProgresEx p = (ProgresEx) findViewById(formItems[i]);
            DstabiProfile.ProfileItem profileItem = profileCreator.getProfileItemByName(protocolCode[i]);
            // Only cycmix takes min and max from the profile; revomix keeps the 128..138 range
            // from initGui, so profile bounds for that item are not applied.
            if (i == 1) {
                p.setRange(profileItem.getMinimum().intValue(), profileItem.getMaximum().intValue());
            }
            // Both pickers get the stored value via setCurrentNoNotify rather than the
            // listener-driven path, keeping loading apart from writing.
            p.setCurrentNoNotify(profileItem.getValueInteger().intValue());
        }
    }

    @Override
    public boolean handleMessage(Message msg) {
        switch (msg.what) {
            case PROFILE_CALL_BACK_CODE:
                // With no data key the reply is ignored and sendInSuccessDialog is not called.
                if (msg.getData().containsKey("data")) {
                    initGuiByProfileString(msg.getData().getByteArray("data"));
                    sendInSuccessDialog();
                    initDefaultValue();
                }
                break;
            // Code 150 requests the profile again and falls through to the base class.
            case 150:
                initConfiguration();
            default:
                super.handleMessage(msg);
                break;
        }
        // Every message is reported as handled.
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


}
