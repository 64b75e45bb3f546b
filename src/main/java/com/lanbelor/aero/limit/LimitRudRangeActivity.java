/*
 * Edits two profile values, LIMIT_RANGE_RUD_U and LIMIT_RANGE_RUD_D, through two ProgresEx pickers
 * and sends each change to the unit through stabiProvider. onCreate sets fallback ranges, asks
 * stabiProvider for the profile under callback code 0x10 and attaches the change listener.
 * handleMessage then parses the returned bytes into profileCreator, which the listener and
 * initBasicMode later read, so both rely on that reply having arrived. formItems, protocolCode and
 * formItemsTitle are parallel arrays matched by index. While the screen is resumed it sends "O"
 * with 0 (skipped in basic mode), sends "O" with 0xFF on pause, and the same pair brackets a bank
 * change.
 */
package com.lanbelor.aero.limit;

import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.widget.ImageView;

import com.mivaNix.picker.ProgresEx;
import com.dorririx.ByteOperation;
import com.dorririx.DstabiProfile;
import com.lanbelor.BaseActivity;
import com.lanbelor.R;

public class LimitRudRangeActivity extends BaseActivity {

    private final String TAG = LimitRudRangeActivity.class.getSimpleName();

    /**
     * Handler id the profile reply is delivered under; handleMessage switches on it.
     */
    private final int PROFILE_CALL_BACK_CODE = 0x10;
    /**
     * Index i here must match index i in formItems and formItemsTitle: the left picker edits the U
     * item and the right picker the D item.
     */
    private final String[] protocolCode = {"LIMIT_RANGE_RUD_U", "LIMIT_RANGE_RUD_D"};
    private int[] formItems = {R.id.aero_limit_range_rud_left, R.id.aero_limit_range_rud_right};
    private int[] formItemsTitle = {R.string.to_left, R.string.to_right};

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The title is "..." followed by the limits and rudder-range strings, joined with arrows.
        initSlideMenu(R.layout.aero_limit_range_rud, TextUtils.concat("...", " \u2192 ", getString(R.string.limits), " \u2192 ", getString(R.string.limit_range_rud)));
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
        // Only state 3 keeps the screen open; any other state finishes the activity at once.
        if (stabiProvider.getState() == 3) {
            ImageView connectedStatus = (ImageView) findViewById(R.id.image_title_status);
            connectedStatus.setImageResource(R.drawable.green);
            if (!getAppBasicMode()) {
                // Sent on every resume outside basic mode; onPause sends the 0xFF counterpart.
                stabiProvider.sendDataNoWaitForResponce("O", ByteOperation.intToByteArray(0));
            }
            initDefaultValue();
        } else
            finish();
    }

    @Override
    public void onPause() {
        super.onPause();
        stabiProvider.sendDataNoWaitForResponce("O", ByteOperation.intToByteArray(0xFF));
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
    protected void beforeChangeBank(int newBankValue) {
        // Same 0xFF command as onPause, sent before the bank switches; afterChangeBank sends 0
        // again unless in basic mode.
        stabiProvider.sendDataNoWaitForResponce("O", ByteOperation.intToByteArray(0xFF));
    }

    @Override
    protected void afterChangeBank(int newBankValue) {
        if (!getAppBasicMode()) {
            stabiProvider.sendDataNoWaitForResponce("O", ByteOperation.intToByteArray(0x00));
        }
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
            // Fallback range 0x20..0xFF (32..255), used until the profile reply replaces it with
            // the item's own minimum and maximum.
            formItem.setRange(0x20, 0xFF);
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
            // A picker is disabled only when basic mode is on and the item is flagged for it; in
            // every other case it is enabled.
            formItem.setEnabled(!(getAppBasicMode() && formItemRecord.isDeactiveInBasicMode()));
        }
    }

    private void initGuiByProfileString(byte[] data) {
        // Replaces the shared profile even when it turns out invalid; the listener then works on
        // this new object.
        profileCreator = new DstabiProfile(data);
        if (!profileCreator.isValid()) {
            errorInActivity(R.string.damage_profile);
            return;
        }

        int v;
        ProgresEx progresEx;
        DstabiProfile.ProfileItem item;
        // initBasicMode sets the enabled state first, but the TYPE check in the loop below runs
        // later and overwrites it for each picker.
        checkBankNumber(profileCreator);
        initBasicMode();
        for (int i = 0; i < formItems.length; i++) {
            progresEx = (ProgresEx) findViewById(formItems[i]);
            v = profileCreator.getProfileItemByName(protocolCode[i]).getValueInteger();
            item = profileCreator.getProfileItemByName(protocolCode[i]);
            // The range comes from the profile item, so values outside the fallback 0x20..0xFF can
            // be shown if the profile allows them.
            progresEx.setRange(item.getMinimum(), item.getMaximum());
            progresEx.setCurrentNoNotify(v);
            // editable only for model type 65
            progresEx.setEnabled(profileCreator.getProfileItemByName("TYPE").getValueInteger() == 65);
        }
    }

    protected ProgresEx.OnChangedListener numberPicekrListener = new ProgresEx.OnChangedListener() {

        @Override
        public void onChanged(ProgresEx numberPicker, int newValue) {
            // Finds which picker fired by comparing view ids; for the right picker i is 1, so
            // protocolCode[1] is written. An item the profile lacks is skipped without sending.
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
            // Runs even when no picker id matched.
            initDefaultValue();
        }

    };

    @Override
    public boolean handleMessage(Message msg) {
        Bundle b;
        switch (msg.what) {
            // Message 150 re-requests the profile before the base class handles the same message.
            case 150:
                initConfiguration();
                super.handleMessage(msg);
                break;
            case PROFILE_CALL_BACK_CODE:
                b = msg.getData();
                // Without "data" the reply is ignored. An invalid profile still reaches
                // sendInSuccessDialog and initDefaultValue, because initGuiByProfileString only
                // returns early from itself.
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
        // Every message counts as handled, including those passed to super.
        return true;
    }
}
