/*
 * Edits the two profile items LIMIT_RANGE_AILE_U and LIMIT_RANGE_AILE_D through two ProgresEx
 * pickers. onCreate gives the pickers a temporary range, asks stabiProvider for the profile and
 * attaches the change listener. handleMessage then parses the returned bytes into profileCreator
 * and loads each picker's own range, value and enabled state. Each user change writes the new
 * value into the matching profile item and sends that item at once, without waiting for a reply.
 * formItems, formItemsTitle and protocolCode are matched by index, so all three must keep the same
 * length and order.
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

public class LimitAilRangeActivity extends BaseActivity {
    @SuppressWarnings("unused")
    private final String TAG = LimitAilRangeActivity.class.getSimpleName();
    /**
     * Passed to getProfile and matched against msg.what in handleMessage, so the profile reply is
     * routed back to this screen.
     */
    private final int PROFILE_CALL_BACK_CODE = 16;
    /**
     * protocolCode[i] names the profile item that the picker formItems[i] shows and edits.
     */
    private final String protocolCode[] = new String[]{"LIMIT_RANGE_AILE_U", "LIMIT_RANGE_AILE_D"};

    private int[] formItems = {
            R.id.aero_limit_range_ail_left,
            R.id.aero_limit_range_ail_right,
    };

    private int[] formItemsTitle = {
            R.string.to_left,
            R.string.to_right,
    };

    /**
     * Returns the field itself, not a copy, so a caller that changes an element changes this
     * screen's mapping.
     */
    @Override
    public int[] getFormItems() {
        return formItems;
    }

    @Override
    public String[] getProtocolCode() {
        return protocolCode;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout id goes to initSlideMenu before initGui and delegateListener look up the
        // pickers by id.
        initSlideMenu(R.layout.aero_limit_range_ail, TextUtils.concat("...", " → ", getString(R.string.limits), " → ", getString(R.string.limit_range_ail)));
        initGui();
        initConfiguration();
        delegateListener();
    }

    @Override
    public void onResume() {
        super.onResume();
        // In any state other than 3 the screen closes at once instead of showing pickers.
        if (stabiProvider.getState() == 3) {
            ImageView connectedIcon = (ImageView) findViewById(R.id.image_title_status);
            connectedIcon.setImageResource(R.drawable.green);
            // Sends "O" with 0 here, while onPause and beforeChangeBank send 255, so each visit is
            // bracketed by a 0 and a 255. As in afterChangeBank, basic mode sends no 0.
            if (!getAppBasicMode()) {
                stabiProvider.sendDataNoWaitForResponce("O", ByteOperation.intToByteArray(0));
            }
            initDefaultValue();

        } else {
            finish();
        }
    }

    /**
     * A picker stays enabled unless basic mode is on and its item is marked inactive in basic
     * mode. Reads profileCreator, so it runs only after a profile has been parsed.
     */
    protected void initBasicMode() {
        for (int i = 0; i < formItems.length; i++) {
            ProgresEx numberPicker = (ProgresEx) findViewById(formItems[i]);
            DstabiProfile.ProfileItem profileItem = profileCreator.getProfileItemByName(protocolCode[i]);
            numberPicker.setEnabled(!getAppBasicMode() || ! profileItem.isDeactiveInBasicMode());
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Sent on every pause, in basic mode too, even though onResume skips the matching 0 there.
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
            ProgresEx numberPicker = (ProgresEx) findViewById(formItems[i]);
            // Temporary range until the profile arrives; initGuiByProfileString replaces it with
            // each item's own minimum and maximum.
            numberPicker.setRange(32, 255);
            numberPicker.setTitle(formItemsTitle[i]);
        }
    }

    private void delegateListener() {
        for (int i = 0; i < formItems.length; i++) {
            ProgresEx numberPicekr = (ProgresEx) findViewById(formItems[i]);
            numberPicekr.setOnChangeListener(numberPicekrListener);
        }
    }

    /**
     * Finds the index by comparing view ids. For example, if the second picker moves to 120,
     * LIMIT_RANGE_AILE_D is set to 120 and only that item is sent. If no item by that name exists,
     * the write bar still shows but nothing is sent.
     */
    protected ProgresEx.OnChangedListener numberPicekrListener = new ProgresEx.OnChangedListener() {
        @Override
        public void onChanged(ProgresEx numberPicker, int newValue) {
            for (int i = 0; i < formItems.length; i++) {
                if (numberPicker.getId() == formItems[i]) {
                    showInfoBarWrite();
                    DstabiProfile.ProfileItem p = profileCreator.getProfileItemByName(protocolCode[i]);
                    if (p != null) {
                        p.setValue(newValue);
                        stabiProvider.sendDataNoWaitForResponce(p);
                    }
                }
            }
            initDefaultValue();
        }
    };

    private void initConfiguration() {
        // The reply arrives later as a message handled in handleMessage under
        // PROFILE_CALL_BACK_CODE.
        showDialogRead();
        stabiProvider.getProfile(PROFILE_CALL_BACK_CODE);
    }

    private void initGuiByProfileString(byte[] profileString) {
        profileCreator = new DstabiProfile(profileString);
        // An invalid profile stops here, before checkBankNumber, so the pickers keep their earlier
        // range and value.
        if (!profileCreator.isValid()) {
            errorInActivity(R.string.damage_profile);
            return;
        }
        checkBankNumber(profileCreator);
        initBasicMode();
        for (int i = 0; i < formItems.length; i++) {
            ProgresEx numberPicker = (ProgresEx) findViewById(formItems[i]);
            int value = profileCreator.getProfileItemByName(protocolCode[i]).getValueInteger();
            DstabiProfile.ProfileItem p = profileCreator.getProfileItemByName(protocolCode[i]);
            // The item's range is set before its value, so the value is placed against the
            // profile's bounds, not the temporary 32 to 255.
            numberPicker.setRange(p.getMinimum(), p.getMaximum());
            numberPicker.setCurrentNoNotify(value);
            // Pickers are editable only when TYPE is 65. initBasicMode ran before this loop, so
            // the type decides.
            numberPicker.setEnabled(profileCreator.getProfileItemByName("TYPE").getValueInteger() == 65);
        }

    }

    @Override
    public boolean handleMessage(Message msg) {
        // A profile reply with no "data" entry is ignored. Code 150 reloads the profile and also
        // passes the message to BaseActivity. Every other code goes only to BaseActivity, and true
        // is returned for every message.
        switch (msg.what) {
            case PROFILE_CALL_BACK_CODE:
                if (msg.getData().containsKey("data")) {
                    initGuiByProfileString(msg.getData().getByteArray("data"));
                    sendInSuccessDialog();
                    initDefaultValue();
                }
                break;

            case 150:
                initConfiguration();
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

    /**
     * All three limit range screens return 3 here.
     */
    @Override
    protected int getDefaultValueType() {
        return 3;
    }

}
