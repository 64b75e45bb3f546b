/*
 * Screen that edits five servo subtrim values on a connected unit, one slider per channel. On
 * resume it requests the serial number. The serial reply stores the serial and starts a profile
 * read. The profile reply sets each slider's title, visibility, enabled state and value. Moving a
 * slider writes that channel's profile item straight away. The serial is stored before the profile
 * is requested, which is why the slider setup can read it. An "O" command with 0 is sent on resume
 * and after a bank change unless in basic mode, and with 255 on pause and before a bank change.
 */
package com.lanbelor.aero.servo;

import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;

import com.mivaNix.picker.ProgresEx;
import com.dorririx.ByteOperation;
import com.dorririx.DstabiProfile;
import com.dorririx.SerialNumber;
import com.lib.translate.AeroServoSubtrimProgressExTranslate;
import com.lanbelor.BaseActivity;
import com.lanbelor.R;

public class ServosSubtrimActivity extends BaseActivity {

    private final String TAG = ServosSubtrimActivity.class.getSimpleName();
    private final int PROFILE_CALL_BACK_CODE = 0x10;
    private final int GET_SERIAL_NUMBER = 0x76;

    private SerialNumber serial;


    /**
     * Index-aligned with formItems, formItemsTitle1 and formItemsTitle2: index i in each array
     * refers to the same channel, so reordering one array without the others mismatches sliders,
     * titles and profile items.
     */
    private final String[] protocolCode = {
            "AERO_SUBTRIM_AIL",
            "AERO_SUBTRIM_ELE",
            "AERO_SUBTRIM_PIT",
            "AERO_SUBTRIM_RUD",
            "AERO_SUBTRIM_ELE_2"
    };

    private int[] formItems = {R.id.aileron_picker, R.id.elevator_picker, R.id.pitch_picker, R.id.rudder_picker, R.id.elevator_2_picker};


    /**
     * Titles used when the profile's TYPE value is 65; any other TYPE value selects
     * formItemsTitle2.
     */
    private int[] formItemsTitle1 = {
            R.string.aero_servo_ch1,
            R.string.aero_servo_ch2,
            R.string.aero_servo_ch3,
            R.string.aero_servo_ch4,
            R.string.aero_servo_ch0
    };

    private int[] formItemsTitle2 = {
            R.string.aero_servo_ch1_inverted,
            R.string.servo_ch2,
            R.string.aero_servo_ch3_inverted,
            R.string.aero_servo_ch4,
            R.string.aero_servo_ch0
    };


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initSlideMenu(R.layout.servos_subtrim, TextUtils.concat(getTitle(), " → ", getString(R.string.servos_button_text), " → ", getString(R.string.subtrim)));
        initGui();
    }

    @Override
    public int[] getFormItems() {
        return formItems;
    }

    @Override
    public String[] getProtocolCode() {
        return protocolCode;
    }

    /**
     * Starting the profile read from here means the profile reply normally arrives after serial is
     * set, which initGuiByProfileString relies on for the fifth slider.
     */
    public void initSerialNumber(byte[] data) {
        serial = new SerialNumber(data);
        initConfiguration();
    }

    @Override
    public void onResume() {
        super.onResume();
        // 3 = connected
        if (stabiProvider.getState() == 3) {
            ImageView status = (ImageView) findViewById(R.id.image_title_status);
            status.setImageResource(R.drawable.green);

            // Skipped in basic mode, while onPause and beforeChangeBank send 255 unconditionally;
            // afterChangeBank repeats this same basic-mode check.
            if (!getAppBasicMode()) {
                stabiProvider.sendDataNoWaitForResponce("O", ByteOperation.intToByteArray(0));
            }
            initDefaultValue();
            // Slider listeners are attached only after a successful connection check, so nothing
            // is written while disconnected.
            stabiProvider.getSerial(GET_SERIAL_NUMBER);
            delegateListener();

        } else {
            finish();
        }
    }

    // in basic mode, disable pickers whose items are not available there
    protected void initBasicMode() {
        for (int i = 0; i < formItems.length; i++) {
            ProgresEx picker = (ProgresEx) findViewById(formItems[i]);
            DstabiProfile.ProfileItem item = profileCreator.getProfileItemByName(protocolCode[i]);
            // Enabled when not in basic mode, or when the item is not marked as deactivated for
            // basic mode; for example, basic mode plus a deactivated item gives false.
            picker.setEnabled(!getAppBasicMode() || !item.isDeactiveInBasicMode());
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        stabiProvider.sendDataNoWaitForResponce("O", ByteOperation.intToByteArray(255));
    }

    @Override
    protected void beforeChangeBank(int newBankIndex) {
        stabiProvider.sendDataNoWaitForResponce("O", ByteOperation.intToByteArray(255));
    }

    @Override
    protected void afterChangeBank(int newBankIndex) {
        if (!getAppBasicMode()) {
            stabiProvider.sendDataNoWaitForResponce("O", ByteOperation.intToByteArray(0));
        }
    }

    private void initGui() {
        for (int i = 0; i < formItems.length; i++) {
            ProgresEx picker = (ProgresEx) findViewById(formItems[i]);
            // Every slider accepts 0 to 254 inclusive; the range is set once in onCreate, before
            // any profile value is loaded.
            picker.setRange(0, 254);
        }
    }

    private void delegateListener() {
        for (int i = 0; i < formItems.length; i++) {
            ProgresEx picker = (ProgresEx) findViewById(formItems[i]);
            picker.setOnChangeListener(numberPicekrListener);
        }
    }

    protected ProgresEx.OnChangedListener numberPicekrListener = new ProgresEx.OnChangedListener() {
        @Override
        public void onChanged(ProgresEx picker, int newVal) {
            // Finds the channel by comparing view ids, then writes the new value without waiting
            // for a reply; a channel whose item is absent from the profile is skipped silently.
            for (int i = 0; i < formItems.length; i++) {
                if (picker.getId() == formItems[i]) {
                    showInfoBarWrite();
                    DstabiProfile.ProfileItem item = profileCreator.getProfileItemByName(protocolCode[i]);
                    if (item != null) {
                        item.setValue(newVal);
                        stabiProvider.sendDataNoWaitForResponce(item);
                    }
                }
            }

            initDefaultValue();
        }
    };

    private void initConfiguration() {
        showDialogRead();
        stabiProvider.getProfile(PROFILE_CALL_BACK_CODE);
    }

    private void initGuiByProfileString(byte[] data) {
        // Each read replaces the whole profile; an invalid one reports an error and returns before
        // any slider is touched.
        profileCreator = new DstabiProfile(data);
        if (!profileCreator.isValid()) {
            errorInActivity(R.string.damage_profile);
            return;
        }
        checkBankNumber(profileCreator);
        initBasicMode();
        for (int i = 0; i < formItems.length; i++) {
            ProgresEx picker = (ProgresEx) findViewById(formItems[i]);

            int val = profileCreator.getProfileItemByName(protocolCode[i]).getValueInteger();
            // TYPE drives both slider visibility and title choice; for example, 66 hides sliders
            // 1, 3 and 4 and selects formItemsTitle2.
            int valType = profileCreator.getProfileItemByName("TYPE").getValueInteger();
            Log.d(TAG, String.valueOf(profileCreator.getProfileItemByName(protocolCode[i]).getValueInteger()));

            // All five sliders get the same value translator; only the visibility and enabled
            // rules differ per index.
            switch (i) {
                case 0:
                    picker.setTranslate(new AeroServoSubtrimProgressExTranslate());
                    break;
                case 1:
                    picker.setTranslate(new AeroServoSubtrimProgressExTranslate());
                    if (valType == 66) {
                        picker.setVisibility(View.INVISIBLE);
                        if (helpLayount.containsKey(picker.getId())) {
                            // The matching help view is hidden together with its slider, but only
                            // when one is registered for that id.
                            helpLayount.get(picker.getId()).setVisibility(View.INVISIBLE);
                        }
                    }
                    break;
                case 2:
                    picker.setTranslate(new AeroServoSubtrimProgressExTranslate());
                    break;
                case 3:
                    picker.setTranslate(new AeroServoSubtrimProgressExTranslate());
                    if (valType == 66) {
                        picker.setVisibility(View.INVISIBLE);
                        if (helpLayount.containsKey(picker.getId())) {
                            helpLayount.get(picker.getId()).setVisibility(View.INVISIBLE);
                        }
                    }
                    break;
                case 4:
                    picker.setTranslate(new AeroServoSubtrimProgressExTranslate());
                    if (valType == 66) {
                        picker.setVisibility(View.INVISIBLE);
                        if (helpLayount.containsKey(picker.getId())) {
                            helpLayount.get(picker.getId()).setVisibility(View.INVISIBLE);
                        }
                    }
                    // This runs after initBasicMode, so a non-pro serial disables the fifth slider
                    // even when basic-mode rules would enable it.
                    if (!serial.isProVersion()) {
                        picker.setEnabled(false);
                    }
                    break;
            }
            if (valType == 65) {
                picker.setTitle(formItemsTitle1[i]);
            } else {
                picker.setTitle(formItemsTitle2[i]);
            }

            // Sets the value without notifying, so loading a profile does not fire the listener
            // and write every value back to the unit.
            picker.setCurrentNoNotify(val);
        }
    }

    @Override
    public boolean handleMessage(Message msg) {
        switch (msg.what) {
            case PROFILE_CALL_BACK_CODE:
                Bundle bundleInit = msg.getData();
                if (bundleInit.containsKey("data")) {
                    initGuiByProfileString(bundleInit.getByteArray("data"));
                    sendInSuccessDialog();
                    initDefaultValue();
                }
                break;
            case 150:
                initConfiguration();
                super.handleMessage(msg);
                break;
            case GET_SERIAL_NUMBER:
                sendInSuccessDialog();
                Bundle bundle = msg.getData();
                if (bundle.containsKey("data")) {
                    initSerialNumber(bundle.getByteArray("data"));
                }
                break;
            default:
                super.handleMessage(msg);
                break;
        }
        return true;
    }

    @Override
    protected int getDefaultValueType() {
        return 3;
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
