/*
 * Edits the sensor filter setting of a profile read through stabiProvider, using a single Spinner.
 * onCreate requests the profile and registers the selection listener. handleMessage then parses
 * the reply into profileCreator and selects the matching spinner entry. The lock counter is shared
 * by the loader and the listener: it makes the listener skip selection events caused by the code
 * itself, so only user choices are written back and sent to the device. The activity finishes on
 * resume if stabiProvider is not in state 3.
 */
package com.lanbelor.heli.advanced.expert;

import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.Spinner;

import com.exception.IndexOutOfException;
import com.dorririx.DstabiProfile;
import com.dorririx.DstabiProfile.ProfileItem;
import com.lanbelor.BaseActivity;
import com.lanbelor.R;

public class SensorFilterActivity extends BaseActivity {

    private final String TAG = SensorFilterActivity.class.getSimpleName();

    /**
     * Sent with getProfile and matched in handleMessage to recognise the profile reply.
     */
    private final int PROFILE_CALL_BACK_CODE = 16;

    private final String[] protocolCode = {"SENSOR_FILTER"};

    /**
     * Index-aligned with protocolCode: entry i is the spinner for protocol code i.
     */
    private int[] formItems = new int[]{R.id.sensor_filter_select_id};

    // number of selection events to ignore (programmatic spinner changes)
    private int lock = formItems.length;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initSlideMenu(R.layout.advanced_sensor_filter, TextUtils.concat(this.getTitle(), " \u2192 ", this.getString(R.string.advanced_expert), " \u2192 ", this.getString(R.string.sensor_filter)));
        this.initConfiguration();
        this.delegateListener();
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
     * Uses profileCreator, so it runs only after parsing. A spinner is disabled only in basic mode
     * when its item is flagged inactive there.
     */
    protected void initBasicMode() {
        for (int i = 0; i < formItems.length; i++) {
            ((Spinner) findViewById(formItems[i])).setEnabled(!(getAppBasicMode()
                    && profileCreator.getProfileItemByName(protocolCode[i]).isDeactiveInBasicMode()));
        }
    }

    private void delegateListener() {
        for (int i = 0; i < this.formItems.length; i++) {
            Spinner item = (Spinner) this.findViewById(this.formItems[i]);
            item.setOnItemSelectedListener(this.spinnerListener);
        }
    }

    /**
     * get profile from card
     */
    private void initConfiguration() {
        this.showDialogRead();
        // The result arrives later as a message tagged PROFILE_CALL_BACK_CODE.
        this.stabiProvider.getProfile(PROFILE_CALL_BACK_CODE);
    }

    /**
     * process data to form from profile string
     */
    private void initGuiByProfileString(byte[] data) {
        this.profileCreator = new DstabiProfile(data);

        // A damaged profile raises an error and leaves the spinners untouched.
        if (!this.profileCreator.isValid()) {
            this.errorInActivity(R.string.damage_profile);
            return;
        }

        this.checkBankNumber(this.profileCreator);

        this.initBasicMode();
        try {
            for (int i = 0; i < formItems.length; i++) {
                Spinner item = (Spinner) this.findViewById(this.formItems[i]);
                // The stored value is converted to a spinner position against the spinner's item
                // count. An IndexOutOfException from this mapping is treated as a damaged profile.
                int selectNum = profileCreator.getProfileItemByName(this.protocolCode[i]).getValueForSpinner(item.getCount());
                // lock is raised only when the position actually changes, so the one callback that
                // follows setSelection is skipped. Example: lock 0, current position 2, stored
                // position 4 gives lock 1, and the next onItemSelected only decrements it back to
                // 0.
                if (selectNum != item.getSelectedItemPosition()) {
                    lock++;
                }
                item.setSelection(selectNum);
            }
        }
        catch (IndexOutOfException e) {
            this.errorInActivity(R.string.damage_profile);
            return;
        }
    }

    @Override
    public boolean handleMessage(Message msg) {
        switch (msg.what) {
            case PROFILE_CALL_BACK_CODE:
                // Only a bundle carrying data is parsed; a reply without it changes nothing.
                if (msg.getData().containsKey("data")) {
                    this.initGuiByProfileString(msg.getData().getByteArray("data"));
                    this.sendInSuccessDialog();
                    initDefaultValue();
                }
                break;
            // Code 150 starts a new profile read, and the base class then handles the message too.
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

    protected AdapterView.OnItemSelectedListener spinnerListener = new AdapterView.OnItemSelectedListener() {

        @Override
        public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
            // A nonzero lock means this event came from code, so one event is consumed and nothing
            // is sent.
            if (lock != 0) {
                lock--;
            }
            else {
                // This leaves lock at 0: --lock makes it -1, and Math.max with 0 stores 0.
                lock = Math.max(--lock, 0);
                for (int i = 0; i < formItems.length; i++) {
                    if (parent.getId() == formItems[i]) {
                        // The spinner position is converted back into the item's value, which is
                        // then sent without waiting for the device.
                        ProfileItem item = profileCreator.getProfileItemByName(protocolCode[i]);
                        item.setValueFromSpinner(position);
                        stabiProvider.sendDataNoWaitForResponce(item);
                        showInfoBarWrite();
                    }
                }
                initDefaultValue();
            }
        }

        @Override
        public void onNothingSelected(AdapterView<?> parent) {
        }
    };

    @Override
    protected int getDefaultValueType() {
        return 1;
    }

}
