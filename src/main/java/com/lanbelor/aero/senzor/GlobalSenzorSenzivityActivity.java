/*
 * Edits a single gain value, SENSOR_SENGYRO, through one ProgresEx picker whose shown values pass
 * through StabiSenzivityYProgressExTranslate. onCreate sets a fallback range, requests the profile
 * under callback code 0x10 and attaches the listener. handleMessage parses the reply into
 * profileCreator, loads the range and value, then decides from AERO_CHANNELS_GAIN whether the
 * picker is editable. User changes update the profile item and send it to the unit, which relies
 * on profileCreator having been set by that reply.
 */
package com.lanbelor.aero.senzor;

import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.widget.ImageView;

import com.mivaNix.picker.ProgresEx;
import com.dorririx.DstabiProfile;
import com.lib.translate.StabiSenzivityYProgressExTranslate;
import com.lanbelor.BaseActivity;
import com.lanbelor.R;

public class GlobalSenzorSenzivityActivity extends BaseActivity {

    private final String TAG = GlobalSenzorSenzivityActivity.class.getSimpleName();

    private final int PROFILE_CALL_BACK_CODE = 0x10;
    /**
     * Parallel to formItems and formItemsTitle by index, with one entry each.
     */
    private final String[] protocolCode = {"SENSOR_SENGYRO"};
    private int[] formItems = {R.id.sen_global};
    private int[] formItemsTitle = {R.string.global_gain};

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initSlideMenu(R.layout.aero_global_senzor_senzivity, TextUtils.concat(getTitle(), " \u2192 ", getString(R.string.senzor_button_text), " \u2192 ", getString(R.string.global_sensor_gain)));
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
    protected int getDefaultValueType() {
        return 3;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Any state other than 3 closes the screen.
        if (stabiProvider.getState() == 3) {
            ImageView connectedStatus = (ImageView) findViewById(R.id.image_title_status);
            connectedStatus.setImageResource(R.drawable.green);
            // Resume does not re-request the profile; only onCreate and message 150 do.
            initDefaultValue();
        } else
            finish();
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    private void delegateListener() {
        for (int i = 0; i < formItems.length; i++) {
            ProgresEx formItem = (ProgresEx) findViewById(formItems[i]);
            formItem.setOnChangeListener(numberPicekrListener);
        }
    }

    private void initGui() {
        for (int i = 0; i < formItems.length; i++) {
            ProgresEx formItem = (ProgresEx) findViewById(formItems[i]);
            formItem.setTranslate(new StabiSenzivityYProgressExTranslate());
            // Fallback range 0x00..0xC8 (0..200), used until the profile item's minimum and
            // maximum replace it.
            formItem.setRange(0x00, 0xC8);
            formItem.setTitle(formItemsTitle[i]);
        }
    }

    private void initConfiguration() {
        showDialogRead();
        stabiProvider.getProfile(PROFILE_CALL_BACK_CODE);
    }

    protected void initBasicMode() {
        for (int i = 0; i < formItems.length; i++) {
            ProgresEx formItem = (ProgresEx) findViewById(formItems[i]);
            DstabiProfile.ProfileItem formItemRecord = profileCreator.getProfileItemByName(protocolCode[i]);
            // An item missing from the profile leaves the picker's enabled state unchanged here.
            if (formItemRecord != null) {
                formItem.setEnabled(!(getAppBasicMode() && formItemRecord.isDeactiveInBasicMode()));
            }
        }
    }

    private void initGuiByProfileString(byte[] data) {
        profileCreator = new DstabiProfile(data);
        if (!profileCreator.isValid()) {
            errorInActivity(R.string.damage_profile);
            return;
        }

        checkBankNumber(profileCreator);
        initBasicMode();

        ProgresEx progresEx;
        DstabiProfile.ProfileItem item;
        for (int i = 0; i < formItems.length; i++) {
            // A profile without SENSOR_SENGYRO keeps the fallback range and the current picker
            // value.
            if (profileCreator.exists(protocolCode[i])) {
                progresEx = (ProgresEx) findViewById(formItems[i]);
                item = profileCreator.getProfileItemByName(protocolCode[i]);
                progresEx.setRange(item.getMinimum(), item.getMaximum());
                progresEx.setCurrentNoNotify(item.getValueInteger());
            }
        }

        // global gain is editable only when channel gain mode is 7 (a profile without it: never)
        ProgresEx formItem = (ProgresEx) findViewById(formItems[0]);
        // Runs after initBasicMode, so this decision replaces the basic-mode enabled state.
        DstabiProfile.ProfileItem gainMode = profileCreator.getProfileItemByName("AERO_CHANNELS_GAIN");
        formItem.setEnabled(gainMode != null && gainMode.getValueInteger() == 7);
    }

    protected ProgresEx.OnChangedListener numberPicekrListener = new ProgresEx.OnChangedListener() {

        @Override
        public void onChanged(ProgresEx numberPicker, int newValue) {
            // With one picker, a match always means index 0; a missing profile item skips the
            // send, but initDefaultValue still runs.
            for (int i = 0; i < formItems.length; i++) {
                if (numberPicker.getId() == formItems[i]) {
                    showInfoBarWrite();
                    DstabiProfile.ProfileItem formItemRecord = profileCreator.getProfileItemByName(protocolCode[i]);
                    if (formItemRecord != null) {
                        formItemRecord.setValue(newValue);
                        stabiProvider.sendDataNoWaitForResponce(formItemRecord);
                    }
                }
            }
            initDefaultValue();
        }

    };

    @Override
    public boolean handleMessage(Message msg) {
        Bundle b;
        switch (msg.what) {
            // Message 150 re-reads the profile, then lets the base class handle it too.
            case 150:
                initConfiguration();
                super.handleMessage(msg);
                break;
            case PROFILE_CALL_BACK_CODE:
                b = msg.getData();
                // An invalid profile still leads to sendInSuccessDialog and initDefaultValue after
                // initGuiByProfileString returns.
                if (b.containsKey("data")) {
                    initGuiByProfileString(b.getByteArray("data"));
                    sendInSuccessDialog();
                    initDefaultValue();
                }
                break;
            default:
                super.handleMessage(msg);
                break;
        }
        // Every message is reported as handled.
        return true;
    }
}
