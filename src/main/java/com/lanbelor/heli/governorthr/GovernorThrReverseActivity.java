/*
 * Shows and edits one governor throttle reverse checkbox backed by a device profile. Creating the
 * activity requests the profile asynchronously, and handleMessage receives the bytes, parses them
 * and sets the checkbox from the stored value. A user toggle opens a confirmation dialog:
 * confirming sends the changed profile item, cancelling puts the checkbox back. The shared lock
 * counter lets the checkbox listener ignore changes made by the code itself, so only user toggles
 * open the dialog.
 */
package com.lanbelor.heli.governorthr;

import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;

import com.dorririx.DstabiProfile;
import com.lanbelor.BaseActivity;
import com.lanbelor.R;

public class GovernorThrReverseActivity extends BaseActivity{

    private final String TAG = GovernorThrReverseActivity.class.getSimpleName();
    /**
     * Passed to getProfile and matched in handleMessage, so the reply can be told apart from other
     * messages.
     */
    private final int PROFILE_CALL_BACK_CODE = 16;
    /**
     * protocolCode and formItems are parallel arrays, so index i of one pairs with index i of the
     * other, and every loop here depends on them having the same length.
     */
    private final String protocolCode[] = new String[]{ "GOVERNOR_THR_REVERSE" };
    private int formItems[] = new int[]{ R.id.thr_reverse};

    /**
     * Counts the setChecked calls made by the code whose listener callbacks must be swallowed.
     */
    private int lock = 0;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initSlideMenu(R.layout.governor_thr_reverse, TextUtils.concat(getTitle()," → ",getString(R.string.governor_thr)," → ",getString(R.string.governor_thr_reverse)));
        initConfiguration();
        delegateListener();
    }

    @Override
    public int[] getFormItems() {
        return formItems;
    }

    @Override
    public String[] getProtocolCode() { return protocolCode;  }

    @Override
    protected int getDefaultValueType() {
        return 2;
    }

    private void initConfiguration(){
        // The read dialog opens before the request; the profile arrives later through
        // handleMessage.
        showDialogRead();
        stabiProvider.getProfile(PROFILE_CALL_BACK_CODE);
    }

    private CompoundButton.OnCheckedChangeListener checkboxListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public synchronized void onCheckedChanged(final CompoundButton buttonView,final boolean isChecked) {

            if (lock != 0) {
                lock--;
                return;
            }

            // When lock is 0 here, --lock gives -1 and Math.max brings it back to 0, so the
            // counter never goes negative.
            lock = Math.max(--lock,0);

            for (int i=0; i< formItems.length; i++)
                if(buttonView.getId() == formItems[i]){
                    final int itemIndex = i;
                    showConfirmDialogWithCancel(R.string.thr_reverse_warning, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Reads the item from profileCreator, which is only assigned once a
                            // profile reply has been parsed.
                            DstabiProfile.ProfileItem item = profileCreator.getProfileItemByName(protocolCode[itemIndex]);
                            item.setValueFromCheckBox(isChecked);
                            stabiProvider.sendDataNoWaitForResponce(item);
                            initDefaultValue();
                            showInfoBarWrite();
                        }
                    }, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // lock is raised before the revert, so the callback fired by
                            // setChecked(!isChecked) returns early instead of opening a second
                            // dialog.
                            lock++;
                            buttonView.setChecked(!isChecked);
                            initDefaultValue();
                        }
                    });
                }

        }
    };

    private void delegateListener() {
        for (int i = 0; i < formItems.length; i++) {
            CheckBox checkBox = (CheckBox)findViewById(formItems[i]);
            checkBox.setOnCheckedChangeListener(checkboxListener);
        }

    }

    @Override
    public void onResume() {
        super.onResume();
        // State 3 keeps the activity open and refreshes it; any other state closes it.
        if(stabiProvider.getState()== 3){
            ((ImageView)findViewById(R.id.image_title_status)).setImageResource(R.drawable.green);
            initDefaultValue();
        }else
            finish();
    }

    protected void initBasicMode() {
        for (int i=0; i<formItems.length ;i++) {
            CheckBox checkBox = (CheckBox)findViewById(formItems[i]);
            DstabiProfile.ProfileItem item = profileCreator.getProfileItemByName(protocolCode[i]);
            // Enabled unless basic mode is on and the item is flagged as deactive in basic mode.
            boolean enabled = !getAppBasicMode() || !item.isDeactiveInBasicMode();
            checkBox.setEnabled(enabled);
        }
    }

    private void initGuiByProfileString(byte[] profileString){
        // Replaces the shared profileCreator that the listener and initBasicMode read.
        profileCreator = new DstabiProfile(profileString);

        if(!profileCreator.isValid()) {
            errorInActivity(R.string.damage_profile);
            return;
        }
        checkBankNumber(profileCreator);

        //Disable view elements in basic mode
        initBasicMode();

        for (int i=0; i<formItems.length ;i++) {
            CheckBox checkBox = (CheckBox)findViewById(formItems[i]);
            DstabiProfile.ProfileItem item = profileCreator.getProfileItemByName(protocolCode [i]);

            Boolean value = item.getValueForCheckBox();
            // setChecked notifies the listener only when the state actually changes, so lock rises
            // only then. For example, with true stored and the box unchecked, lock becomes 1, and
            // the callback lowers it to 0 and returns without a dialog.
            if (checkBox.isChecked() != value) lock++;
            checkBox.setChecked(value);

            DstabiProfile.ProfileItem receiverItem = profileCreator.getProfileItemByName("RECEIVER");
            Integer receiver = receiverItem.getValueInteger();

            DstabiProfile.ProfileItem channels = profileCreator.getProfileItemByName("CHANNELS_THT");
            Integer value_ch = channels.getValueInteger();

            // This runs after initBasicMode, so it can only disable the box, never re-enable it.
            // The box is disabled when RECEIVER is below 66 or CHANNELS_THT equals 7.
            if(receiver < 66 || value_ch == 7){
                checkBox.setEnabled(false);
            }
        }
    }

    @Override
    public boolean handleMessage(Message msg) {

        switch (msg.what){
            case PROFILE_CALL_BACK_CODE: {
                // A reply without a "data" key is ignored here.
                if (msg.getData().containsKey("data")) {
                    byte[] resultData = msg.getData().getByteArray("data");
                    initGuiByProfileString(resultData);
                    sendInSuccessDialog();
                    initDefaultValue();
                }
            } break;
            // Message 150 requests the profile again before the base class handles the message.
            case 150: {
                initConfiguration();
                super.handleMessage(msg);
            } break;
            default: super.handleMessage(msg);
        }
        // Reports every message as handled, whichever branch ran.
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
