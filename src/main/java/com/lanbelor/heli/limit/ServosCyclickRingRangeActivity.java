/*
 * Shows the aileron cyclic ring range slider, loads it from the profile read from the connected
 * unit and writes each change back, following the same read, load and write path as the collective
 * pitch screen. The slider shows values translated through the GEOMETRY item, both for the current
 * profile and for the original profile held by ChangeInProfile. A warning text is recomputed from
 * RANGE_AIL and GEOMETRY after loading and after each change. While the screen is active outside
 * basic mode it sends command "O" with 4, and it sends "O" with 255 when paused or before a bank
 * change.
 */
package com.lanbelor.heli.limit;

import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.widget.ImageView;
import android.widget.TextView;

import com.mivaNix.picker.ProgresEx;
import com.dorririx.ByteOperation;
import com.dorririx.DstabiProfile;
import com.dorririx.DstabiProfile.ProfileItem;
import com.lib.ChangeInProfile;
import com.lib.translate.ServoCyclickRingProgressExTranslate;
import com.lanbelor.BaseActivity;
import com.lanbelor.R;

public class ServosCyclickRingRangeActivity extends BaseActivity {

    private final String TAG = ServosCyclickRingRangeActivity.class.getSimpleName();
    private final int PROFILE_CALL_BACK_CODE = 0x10;
    /**
     * Parallel arrays: index i links the profile item name, the slider id and its title, so their
     * lengths and order must match.
     */
    private final String[] protocolCode = {"RANGE_AIL"};
    private int[] formItems = {R.id.limit_range_ail_left};
    private int[] formItemsTitle = {R.string.ail_ele};

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initSlideMenu(R.layout.cyclic_ring_range, TextUtils.concat("...", " → ", getString(R.string.limits)
                , " → ", getString(R.string.cyclic_ring_range_no_break)));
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
        // Only state 3 keeps the screen open. Outside basic mode the unit gets "O" with 4 before
        // defaults refresh; in basic mode nothing is sent.
        if (stabiProvider.getState() == 3) {
            ImageView titleStatus = (ImageView) findViewById(R.id.image_title_status);
            titleStatus.setImageResource(R.drawable.green);

            if (!getAppBasicMode()) {
                stabiProvider.sendDataNoWaitForResponce("O", ByteOperation.intToByteArray(4));
            }
            initDefaultValue();
        } else {
            // disconnected
            finish();
        }
    }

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
        // Sent on every pause whatever the mode, so it also follows a resume that sent nothing.
        stabiProvider.sendDataNoWaitForResponce("O", ByteOperation.intToByteArray(255));
    }

    @Override
    protected void beforeChangeBank(int newBankNumber) {
        stabiProvider.sendDataNoWaitForResponce("O", ByteOperation.intToByteArray(255));
    }

    @Override
    protected void afterChangeBank(int newBankNumber) {
        if (!getAppBasicMode()) {
            stabiProvider.sendDataNoWaitForResponce("O", ByteOperation.intToByteArray(4));
        }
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
        stabiProvider.getProfile(PROFILE_CALL_BACK_CODE);
    }


    private void initGuiByProfileString(byte[] data) {
        profileCreator = new DstabiProfile(data);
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
            // The display translator uses the current profile's GEOMETRY, while the original-value
            // translator uses GEOMETRY from the profile kept by ChangeInProfile, so the two can
            // differ once GEOMETRY has been edited.
            plus.setTranslate(new ServoCyclickRingProgressExTranslate(profileCreator.getProfileItemByName("GEOMETRY").getValueInteger()));
            plus.setTranslateOriginalValue(new ServoCyclickRingProgressExTranslate(ChangeInProfile.getInstance().getOriginalProfile().getProfileItemByName("GEOMETRY").getValueInteger()));


            plus.setRange(item.getMinimum(), item.getMaximum());
            plus.setCurrentNoNotify(value);
            // With the single item the warning is computed once, after the value is loaded.
            if (i == 0) {
                initEagleWarning(profileCreator);
            }
        }
    }

    /**
     * Scales RANGE_AIL by 6 and 1.4184397, divides by GEOMETRY and uses the ratio to pick one of
     * three texts. Example: range 100 and geometry 120 give 100 × 6 × 1.4184397 ≈ 851.06, and
     * 851.06 / 120 ≈ 7.09, which is below 8, so the low warning shows; a ratio from 8 to 12
     * inclusive clears the text.
     */
    private void initEagleWarning(DstabiProfile profileCreator) {
        float scaledRange = (float) profileCreator.getProfileItemByName("RANGE_AIL").getValueInteger() * 6 * 1.4184397F;
        float geometry = (float) profileCreator.getProfileItemByName("GEOMETRY").getValueInteger();

        // Float division: a geometry of 0 gives Infinity and the high warning, or NaN when the
        // range is also 0, which fails both tests and clears the text.
        float eagleRes = (scaledRange / geometry);

        if (eagleRes < 8.0) {
            ((TextView) findViewById(R.id.warn_text)).setText(R.string.warning_low_eagle);
        } else if (eagleRes > 12.0) {
            ((TextView) findViewById(R.id.warn_text)).setText(R.string.warning_high_eagle);
        } else {
            ((TextView) findViewById(R.id.warn_text)).setText("");
        }

    }


    /**
     * numberpciker nezmiňuje změnu hodnoty pokud je to z kódu programátorovi oprava
     */
    protected ProgresEx.OnChangedListener numberPicekrListener = new ProgresEx.OnChangedListener() {

        @Override
        public void onChanged(ProgresEx np, int newVal) {
            for (int i = 0; i < formItems.length; i++) {
                // Same write path as the load: the item is updated in place, the warning is
                // recomputed from the new value, then only that item is sent without waiting for a
                // reply.
                if (np.getId() == formItems[i]) {
                    showInfoBarWrite();
                    ProfileItem profileItem = profileCreator.getProfileItemByName(protocolCode[i]);
                    if (profileItem != null) {
                        profileItem.setValue(newVal);
                        initEagleWarning(profileCreator);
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

            // The slider is built only when the reply carries data; otherwise nothing on screen
            // changes.
            case PROFILE_CALL_BACK_CODE:
                if (msg.getData().containsKey("data")) {
                    byte[] bytes = msg.getData().getByteArray("data");
                    initGuiByProfileString(bytes);
                    sendInSuccessDialog();
                    initDefaultValue();
                }
                break;
            // Message 150 reads the profile again, which also reapplies the translators and the
            // warning, before the base class handles it.
            case 150:
                initConfiguration();
                super.handleMessage(msg);
                break;

            default:
                super.handleMessage(msg);
                break;
        }
        // Returns true for every message, including those passed on to the base class.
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
