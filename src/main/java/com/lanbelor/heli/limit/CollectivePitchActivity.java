/*
 * Shows one slider for the collective pitch range and keeps it in step with the profile read from
 * the connected unit. onCreate gives the slider a temporary range, asks the provider for the
 * profile and attaches the change listener. The profile arrives later through handleMessage, which
 * parses it, applies bank and basic-mode rules, and loads the limits and value into the slider.
 * Each later slider move writes the new value into the shared profileCreator and sends that one
 * item to the unit.
 */
package com.lanbelor.heli.limit;

import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.widget.ImageView;

import com.mivaNix.picker.ProgresEx;
import com.dorririx.DstabiProfile;
import com.dorririx.DstabiProfile.ProfileItem;
import com.lanbelor.BaseActivity;
import com.lanbelor.R;

public class CollectivePitchActivity extends BaseActivity {

    private final String TAG = ServosCyclickRingRangeActivity.class.getSimpleName();
    /**
     * Request code passed with the profile read; handleMessage recognises the reply by it, so both
     * uses must stay equal.
     */
    private final int PROFILE_CALL_BACK_CODE = 0x10;
    /**
     * protocolCode, formItems and formItemsTitle are parallel arrays: index i ties a profile item
     * name to a slider id and its title, so all three must keep the same length and order.
     */
    private final String[] protocolCode = {"RANGE_PIT"};
    private int[] formItems = {R.id.cyclic_pitch};
    private int[] formItemsTitle = {R.string.pitch_range};

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initSlideMenu(R.layout.collective_pitch_range, TextUtils.concat("...", " → ", getString(R.string.limits)
                , " → ", getString(R.string.limit_pitch)));
        // Order matters here: the slider gets its title and a 32..255 range before the profile is
        // requested, and the listener is attached last.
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
        // Any provider state other than 3 closes the screen; in state 3 the title icon turns green
        // and default values are refreshed on every resume.
        if (stabiProvider.getState() == 3) {
            ImageView titleStatus = (ImageView) findViewById(R.id.image_title_status);
            titleStatus.setImageResource(R.drawable.green);
            initDefaultValue();
        } else {
            // disconnected
            finish();
        }

    }

    /**
     * Needs profileCreator to hold a parsed profile, so it runs only from the profile load. A
     * slider is disabled only when the app is in basic mode and its item is flagged inactive
     * there; with basic mode off every slider stays enabled.
     */
    protected void initBasicMode() {
        for (int i = 0; i < formItems.length; i++) {
            ProgresEx plus = (ProgresEx) findViewById(formItems[i]);
            ProfileItem profileItem = profileCreator.getProfileItemByName(protocolCode[i]);
            plus.setEnabled(!(getAppBasicMode() && profileItem.isDeactiveInBasicMode()));
        }
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    private void initGui() {
        for (int i = 0; i < formItems.length; i++) {
            ProgresEx plus = (ProgresEx) findViewById(formItems[i]);
            plus.setRange(32, 255);
            plus.setTitle(formItemsTitle[i]);
        }
    }

    private void delegateListener() {
        for (int i = 0; i < formItems.length; i++) {
            ProgresEx plus = (ProgresEx) findViewById(formItems[i]);
            plus.setOnChangeListener(numberPicekrListener);
        }
    }


    private void initConfiguration() {
        showDialogRead();
        // The read is asynchronous: the dialog stays until the reply tagged PROFILE_CALL_BACK_CODE
        // reaches handleMessage.
        stabiProvider.getProfile(PROFILE_CALL_BACK_CODE);
    }


    private void initGuiByProfileString(byte[] data) {
        profileCreator = new DstabiProfile(data);
        // A damaged profile reports an error and leaves the slider with its temporary range and no
        // loaded value.
        if (!profileCreator.isValid()) {
            errorInActivity(R.string.damage_profile);
            return;
        }
        checkBankNumber(profileCreator);
        initBasicMode();
        for (int i = 0; i < formItems.length; i++) {
            ProgresEx plus = (ProgresEx) findViewById(formItems[i]);
            Integer value = profileCreator.getProfileItemByName(protocolCode[i]).getValueInteger();


            ProfileItem item = profileCreator.getProfileItemByName(protocolCode[i]);
            // The profile's own limits replace the 32..255 range from initGui, and the value is
            // set without notifying so loading does not run the listener and send the value back.
            plus.setRange(item.getMinimum(), item.getMaximum());
            plus.setCurrentNoNotify(value);
        }
    }


    /**
     * numberpciker nezmiňuje změnu hodnoty pokud je to z kódu programátorovi oprava
     */
    protected ProgresEx.OnChangedListener numberPicekrListener = new ProgresEx.OnChangedListener() {

        @Override
        public void onChanged(ProgresEx np, int newVal) {
            // Finds the slider's index by view id, updates the matching profile item in place and
            // sends only that item, without waiting for a reply. A missing item is skipped, but
            // default values are refreshed either way.
            for (int i = 0; i < formItems.length; i++) {
                if (np.getId() == formItems[i]) {
                    showInfoBarWrite();
                    ProfileItem profileItem = profileCreator.getProfileItemByName(protocolCode[i]);
                    if (profileItem != null) {
                        profileItem.setValue(newVal);
                        stabiProvider.sendDataNoWaitForResponce(profileItem);
                    }
                }
            }
            initDefaultValue();
        }
    };

    @Override
    public boolean handleMessage(Message msg) {
        switch (msg.what) {

            // A reply without a data entry is ignored.
            case PROFILE_CALL_BACK_CODE:
                if (msg.getData().containsKey("data")) {
                    byte[] bytes = msg.getData().getByteArray("data");
                    initGuiByProfileString(bytes);
                    sendInSuccessDialog();
                    initDefaultValue();
                }
                break;
            // Message 150 starts a fresh profile read before the base class also handles it.
            case 150:
                initConfiguration();
                super.handleMessage(msg);
                break;

            default:
                super.handleMessage(msg);
                break;
        }
        // Every message is reported as handled, including those passed on to the base class.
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

    @Override
    protected int getDefaultValueType() {
        return 3;
    }

}
