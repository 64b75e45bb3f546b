/*
 * Lets the user assign six functions. Each function is a pair of spinners, one for the function
 * and one for its channel, and every change the user makes is written straight to the connected
 * unit as a profile item. When connected, onResume asks for the serial; its reply builds the
 * SerialNumber and asks for the profile, and the profile reply fills the spinners, collects the
 * base channel positions and starts polling. Polling alternates diagnostic and function-value
 * requests 100 ms apart, feeding six progress bars and value labels until onStop. Selection
 * changes pass a lock counter that swallows callbacks caused by code, then receiver, serial and
 * duplicate checks that reset a rejected spinner to 0.
 */
package com.lanbelor.heli.general.function;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.TextView;

import com.exception.IndexOutOfException;
import com.dorririx.ByteOperation;
import com.dorririx.DstabiProfile;
import com.dorririx.SerialNumber;
import com.lanbelor.BaseActivity;
import com.lanbelor.R;

import java.util.ArrayList;
import java.util.BitSet;

public class FunctionActivity extends BaseActivity {

    private final String TAG = FunctionActivity.class.getSimpleName();
    /**
     * Request codes handed to stabiProvider and matched as msg.what in handleMessage; as switch
     * labels they must differ from each other and from the literal cases 3 and 150 there.
     */
    private final int GET_SERIAL_NUMBER = 0x000076;
    /**
     * Built from the serial reply in initSerialNumber; the spinner listener reads it for every
     * version-dependent check.
     */
    private SerialNumber serial;
    private final int PROFILE_CALL_BACK_CODE = 0x000010;
    private final int DIAGNOSTIC_CALL_BACK_CODE = 0x0004c5;
    private final int FUNCTION_VALUE_CALL_BACK_CODE = 0x0004c4;

    /**
     * Parallel to formItems: an even index holds a slot's function item and the next odd index
     * holds that slot's channel item, so slot n uses indexes 2n-2 and 2n-1.
     */
    private final String[] protocolCode = { "FUNCTION_1", "FUNCTION_1_CHANEL",
            "FUNCTION_2", "FUNCTION_2_CHANEL", "FUNCTION_3",
            "FUNCTION_3_CHANEL", "FUNCTION_4", "FUNCTION_4_CHANEL",
            "FUNCTION_5", "FUNCTION_5_CHANEL", "FUNCTION_6",
            "FUNCTION_6_CHANEL" };

    /**
     * Base channel items read after each profile load; their spinner values below 7 become
     * basePositions.
     */
    private final String[] protocolCodeChanels = { "CHANNELS_THT",
            "CHANNELS_AIL", "CHANNELS_ELE", "CHANNELS_RUD", "CHANNELS_GAIN",
            "CHANNELS_PITH", "CHANNELS_BANK" };

    /**
     * Spinner ids in the same order as protocolCode, exposed through the getFormItems and
     * getProtocolCode overrides, so both arrays must keep the same length and order.
     */
    private int[] formItems = {
            R.id.function_1,
            R.id.function_1_chanel,
            R.id.function_2,
            R.id.function_2_chanel,
            R.id.function_3,
            R.id.function_3_chanel,
            R.id.function_4,
            R.id.function_4_chanel,
            R.id.function_5,
            R.id.function_5_chanel,
            R.id.function_6,
            R.id.function_6_chanel   };

    /**
     * Replaced on each profile load; checkColision refuses any nonzero function channel equal to
     * one of these values.
     */
    private ArrayList<Integer> basePositions = new ArrayList<Integer>();

    /**
     * Number of coming onItemSelected callbacks to ignore because code, not the user, caused them;
     * starts at 12, one per spinner, and initGuiByProfileString adds one for each spinner whose
     * selection it moves.
     */
    private int lock = formItems.length; // first initialize.....
    /**
     * Counts what-3 messages tagged with the function-value callback since the last diagnostic
     * reply; the first one reschedules the diagnostic request instead of reaching the superclass,
     * and a diagnostic reply resets it to 0.
     */
    private int counter = 0;

    private final Handler delayHandle = new Handler();
    // True while the polling chains run: from the first complete fill until the screen stops.
    private boolean polling = false;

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
        // The title reads as a path: activity title, the general button text, then the function
        // label.
        initSlideMenu(R.layout.function, TextUtils.concat(getTitle(), " → ", getString(R.string.general_button_text), " → ", getString(R.string.function)));
    }

    @Override
    public void onResume() {
        super.onResume();
        // only while connected
        if (stabiProvider.getState() == 3) {
            ((ImageView) findViewById(R.id.image_title_status)).setImageResource(R.drawable.green);
            initDefaultValue();
            showDialogRead();
            // Starts the setup chain: the GET_SERIAL_NUMBER reply calls initSerialNumber, which
            // requests the profile, whose reply fills the spinners.
            stabiProvider.getSerial(GET_SERIAL_NUMBER);
            // The listener is attached before any profile data exists; lock keeps the callbacks
            // from this early phase from sending values.
            delegateListener();
        } else {
            // Any other provider state closes the screen at once.
            finish();
        }
    }

    @Override
    protected int getDefaultValueType()
    {
        return 1;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                // On a clash checkColision has already shown its dialog; returning false skips
                // super, so the back press does not leave the screen.
                if (!checkColision())
                    return false;
                break;
        }

        return super.onKeyDown(keyCode, event);
    }

    /**
     * Turns each channel spinner position into a channel number: position 0 stays 0, which the
     * checks skip, position 1 becomes 4, and any higher position p becomes p + 4, so position 2
     * gives 6 and the dialog reports channel 7. Returns false after one dialog for the first clash
     * found, true when there is none.
     */
    public boolean checkColision() {
        int chanel;
        ArrayList<Integer> chanels = new ArrayList<Integer>();
        ArrayList<Integer> funcionsNumber = new ArrayList<Integer>();
        for (int i = 1; i < formItems.length; i = i + 2) {
            Spinner functions = (Spinner) findViewById(formItems[i - 1]);
            Spinner chanelSelect = (Spinner) findViewById(formItems[i]);
            chanel = chanelSelect.getSelectedItemPosition();
            if (chanelSelect.getSelectedItemPosition() == 0) {
                chanel += 0;
            } else if (chanelSelect.getSelectedItemPosition() == 1) {
                chanel += 3;
            } else
                chanel += 4;
            chanels.add(chanel);
            funcionsNumber.add(functions.getSelectedItemPosition());
        }
        Log.d(TAG, "---- check Collision --");
        Log.d(TAG, chanels.toString());
        Log.d(TAG, funcionsNumber.toString());
        // Each pair is tried in both orders and only slot i's function is tested for the 27 to 32
        // exemption, so a shared channel passes only when both slots hold functions at positions
        // 27 to 32. Example: the first and third slots on channel 6 with functions 28 and 5 fail
        // when i is the third slot.
        for (int i = 0; i < chanels.size(); i++) {
            for (int t = 0; t < chanels.size(); t++) {
                if (chanels.get(i) == chanels.get(t) && i != t && chanels.get(t) != 0 && (!(funcionsNumber.get(i) >= 27 && funcionsNumber.get(i) <= 32))) {
                    String msg = String.format(getResources().getString(R.string.channelColision), String.valueOf((chanels.get(t) + 1)));
                    showConfirmDialog(msg);
                    return false;
                }
            }
        }
        // colisions on base channels in other fields.
        for (int i = 0; i < chanels.size(); i++) {
            for (int t = 0; t < basePositions.size(); t++) {
                // Values are compared as stored, so a base value of 4 clashes with a slot whose
                // channel spinner is at position 1, and the dialog reports channel 5.
                if (chanels.get(i) == basePositions.get(t) && chanels.get(i) != 0) {
                    String msg = String.format(getResources().getString(R.string.channelColision), String.valueOf((basePositions.get(t) + 1)));
                    showConfirmDialog(msg);
                    return false;
                }
            }
        }
        return true;
    }

    /**
     * Enables every spinner unless basic mode is on and its profile item is marked deactive in
     * basic mode; runs before the spinners are filled.
     */
    protected void initBasicMode() {
        DstabiProfile.ProfileItem current;
        Spinner spinnerItem;
        for (int i = 0; i < formItems.length; i++) {
            spinnerItem = (Spinner) findViewById(formItems[i]);
            current = profileCreator.getProfileItemByName(protocolCode[i]);
            spinnerItem.setEnabled(!(getAppBasicMode() && current.isDeactiveInBasicMode()));
        }
    }

    // hook for subclasses depending on the receiver type
    protected void initByTypeReceiver()
    {
    }

    // listener for spinner selection changes
    protected AdapterView.OnItemSelectedListener spinnerListener = new AdapterView.OnItemSelectedListener() {
        @Override
        public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
            int spinnerIndex;
            // Selections made by code also reach this listener; while lock is positive a call only
            // uses up one count and sends nothing.
            if (lock != 0) {
                lock--;
                return;
            } else {
                lock = Math.max(lock - 1, 0);
            }
            // Finds which of the twelve spinners fired by its id; spinnerIndex then also picks the
            // profile item through protocolCode.
            for (int i = 0; i < formItems.length; i++) {
                if (parent.getId() != formItems[i])
                    continue;
                spinnerIndex = i;
                DstabiProfile.ProfileItem current = profileCreator
                        .getProfileItemByName(protocolCode[spinnerIndex]);
                // The chosen value is sent before the checks below run. A check that rejects it
                // calls setSelection(0), which fires this listener again with lock at 0, so the
                // unit then receives position 0.
                current.setValueFromSpinner(pos);
                stabiProvider.sendDataNoWaitForResponce(current);
                if (protocolCode[spinnerIndex] == "CHANNELS_BANK") {
                    checkBankNumber(profileCreator);
                }
                // dynamic work unenabled Spinners.
                if (spinnerIndex == 0 || spinnerIndex == 2
                        || spinnerIndex == 4 || spinnerIndex == 6
                        || spinnerIndex == 8 || spinnerIndex == 10) {
                    Spinner chanelSpinner = (Spinner) findViewById(formItems[spinnerIndex + 1]);
                    chanelSpinner.setEnabled((pos > 0));
                    if (pos <= 0)
                        chanelSpinner.setSelection(0);
                }

                // limited PWM channels
                if ((profileCreator.getProfileItemByName("RECEIVER").getValueInteger() == 0x41)
                        && (spinnerIndex == 1 || spinnerIndex == 3
                        || spinnerIndex == 5 || spinnerIndex == 7
                        || spinnerIndex == 9 || spinnerIndex == 11)) {
                    if (serial.isProVersion()) {
                        if (pos > 2) {
                            Spinner chanelSpinner = (Spinner) findViewById(formItems[spinnerIndex]);
                            chanelSpinner.setSelection(0);
                            showConfirmDialog(getResources().getString(
                                    R.string.allowedPWMChannelsFunctionPro));
                        }
                    } else {
                        if (pos > 1) {
                            Spinner chanelSpinner = (Spinner) findViewById(formItems[spinnerIndex]);
                            chanelSpinner.setSelection(0);
                            showConfirmDialog(getResources().getString(
                                    R.string.allowedPWMChannels));
                        }
                    }
                }

                // limited PPM channels
                if ((profileCreator.getProfileItemByName("RECEIVER").getValueInteger() == 0x42)
                        && (spinnerIndex == 1 || spinnerIndex == 3
                        || spinnerIndex == 5 || spinnerIndex == 7
                        || spinnerIndex == 9 || spinnerIndex == 11)) {
                    if (pos > 3) {
                        Spinner chanelSpinner = (Spinner) findViewById(formItems[spinnerIndex]);
                        chanelSpinner.setSelection(0);
                        showConfirmDialog(getResources().getString(R.string.allowedPPMChannels));
                    }
                }

                // Function position 21 is reset unless the serial reports pro, GT or GTR; position
                // 26 below also accepts serials for which is2Version or isRSVersion holds, and
                // position 35 only GT or GTR.
                if (!serial.isProVersion() && !serial.isGTVersion() && !serial.isGTRVersion() && (spinnerIndex == 0
                        || spinnerIndex == 2 || spinnerIndex == 4
                        || spinnerIndex == 6 || spinnerIndex == 8 || spinnerIndex == 10)
                        && pos == 21) {
                    Spinner chanelSpinner = (Spinner) findViewById(formItems[spinnerIndex]);
                    chanelSpinner.setSelection(0);
                    showConfirmDialog(getResources().getString(R.string.onlyPro));
                }
                if (!serial.isProVersion() && !serial.is2Version() && !serial.isRSVersion() && !serial.isGTVersion() && !serial.isGTRVersion()
                        && (spinnerIndex == 0 || spinnerIndex == 2
                        || spinnerIndex == 4 || spinnerIndex == 6
                        || spinnerIndex == 8 || spinnerIndex == 10)
                        && pos == 26) {
                    Spinner chanelSpinner = (Spinner) findViewById(formItems[spinnerIndex]);
                    chanelSpinner.setSelection(0);
                    showConfirmDialog(getResources().getString(R.string.onlyPro2RS));
                }
                if (!serial.isGTVersion() && !serial.isGTRVersion() && (spinnerIndex == 0 || spinnerIndex == 2 || spinnerIndex == 4 || spinnerIndex == 6 || spinnerIndex == 8 || spinnerIndex == 10)
                        && pos == 35) {
                    Spinner chanelSpinner = (Spinner) findViewById(formItems[spinnerIndex]);
                    chanelSpinner.setSelection(0);
                    showConfirmDialog(getResources().getString(R.string.onlyGTGTR));
                }
                // if chanel selected in other select, and is chose in concrete
                // then roll back.

                if (spinnerIndex == 0 || spinnerIndex == 2
                        || spinnerIndex == 4 || spinnerIndex == 6
                        || spinnerIndex == 8 || spinnerIndex == 10) {
                    Spinner spin1, spin2;
                    spin2 = (Spinner) findViewById(formItems[spinnerIndex]);
                    for (int j = 0; j < protocolCode.length; j = j + 2) {
                        spin1 = (Spinner) findViewById(formItems[j]);
                        if (spin1.getSelectedItemPosition() == pos
                                && spinnerIndex != j && pos > 0) {
                            spin2.setSelection(0);
                            showConfirmDialog(getResources().getString(R.string.functionColision));
                        }
                    }
                }
                showInfoBarWrite();
                // Ids are unique, so the scan stops at the matching spinner.
                break;
            }
            // Runs for every callback that got past lock, including those caused by the resets
            // above.
            initDefaultValue();
        }

        @Override
        public void onNothingSelected(AdapterView<?> parent) {
        }
    };

    /**
     * All twelve spinners share the one listener, which tells them apart by view id.
     */
    private void delegateListener() {
        for (int i = 0; i < formItems.length; i++) {
            Spinner spinnerItem = (Spinner) findViewById(formItems[i]);
            spinnerItem.setOnItemSelectedListener(spinnerListener);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Group 5 item 5 is the credits entry added in onCreateOptionsMenu. While checkColision
        // reports a clash, it and group 3 item 4 return false without reaching super.
        if (item.getGroupId() == 5) {
            switch (item.getItemId()) {
                case 5:
                    if (!checkColision()) {
                        return false;
                    }
            }
        }
        if (item.getGroupId() == 3) {
            switch (item.getItemId()) {
                case 4:
                    if (!checkColision()) {
                        return false;
                    }
            }
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * The reply arrives in handleMessage as PROFILE_CALL_BACK_CODE and goes on to
     * initGuiByProfileString.
     */
    private void initConfiguration() {
        showDialogRead();
        stabiProvider.getProfile(PROFILE_CALL_BACK_CODE);
    }

    /**
     * Draws channels 7 to 12 of a 29-byte diagnostic reply on the six progress bars and ignores
     * any other length. A raw value is scaled by 100/340 with integer division, then shifted by
     * 100: 0 shows 100, 340 shows 200, -170 shows 50, and 100 shows 129.
     */
    protected void updateGui(byte[] data) {
        ProgressBar progress;
        if (data.length != 29) {
            Log.d(TAG, "updateGui - not enough data: " + data.length);
            return;
        }

        int usedChannel = 7;
        int center = 340;
        int channelValue = FunctionActivity.getChannel(usedChannel, data);
        int realChannelValue = (channelValue * 100) / center;
        progress = (ProgressBar) findViewById(R.id.function_1_progress);
        progress.setProgress(realChannelValue + 100);

        // Each later block repeats the mapping; slot n reads channel n + 6.
        usedChannel = 8;
        channelValue = FunctionActivity.getChannel(usedChannel, data);
        realChannelValue = (channelValue * 100) / center;
        progress = (ProgressBar) findViewById(R.id.function_2_progress);
        progress.setProgress(realChannelValue + 100);

        usedChannel = 9;
        channelValue = FunctionActivity.getChannel(usedChannel, data);
        realChannelValue = (channelValue * 100) / center;
        progress = (ProgressBar) findViewById(R.id.function_3_progress);
        progress.setProgress(realChannelValue + 100);

        usedChannel = 10;
        channelValue = FunctionActivity.getChannel(usedChannel, data);
        realChannelValue = (channelValue * 100) / center;
        progress = (ProgressBar) findViewById(R.id.function_4_progress);
        progress.setProgress(realChannelValue + 100);

        usedChannel = 11;
        channelValue = FunctionActivity.getChannel(usedChannel, data);
        realChannelValue = (channelValue * 100) / center;
        progress = (ProgressBar) findViewById(R.id.function_5_progress);
        progress.setProgress(realChannelValue + 100);

        usedChannel = 12;
        channelValue = FunctionActivity.getChannel(usedChannel, data);
        realChannelValue = (channelValue * 100) / center;
        progress = (ProgressBar) findViewById(R.id.function_6_progress);
        progress.setProgress(realChannelValue + 100);
    }

    // shows the current value of each function, formatted by the selected function type
    protected void updateByFunctionValueGui(byte[] data)
    {
        // Each of the six bytes, read unsigned from 0 to 255, is one slot's current value, and
        // that slot's selected function decides the format. Position 3 shows a percent, 6
        // multiplies by 10 before the percent sign, 8 shows tenths of a second, and anything else
        // a plain number, so byte 15 reads 15 %, 150 %, 1.5 s or 15.
        if(data.length != 6)
        {
            Log.d(TAG, "updateByFunctionValueGui - not enough data: " + data.length);
            return;
        }
        int selectedID;
        int currentPosition;
        int progress1 = ByteOperation.byteToUnsignedInt(data[0]);
        Spinner spinner1 = (Spinner) findViewById(formItems[0]);
        Spinner spinner2 = (Spinner) findViewById(formItems[2]);
        Spinner spinner3 = (Spinner) findViewById(formItems[4]);
        Spinner spinner4 = (Spinner) findViewById(formItems[6]);
        Spinner spinner5 = (Spinner) findViewById(formItems[8]);
        Spinner spinner6 = (Spinner) findViewById(formItems[10]);

        int percentage;

        currentPosition = spinner1.getSelectedItemPosition();
        switch (currentPosition)
        {
            case 3:
                percentage = progress1;
                ((TextView)findViewById(R.id.function_1_progress_text)).setText(String.valueOf(percentage) + " %");
                break;
            case 6:
                percentage = progress1 * 10;
                ((TextView)findViewById(R.id.function_1_progress_text)).setText(String.valueOf(percentage) + " %");
                break;
            case 8:
                // Float division keeps the tenth: 7 becomes 0.7 s.
                float speedSec = (float)progress1 / 10;
                ((TextView)findViewById(R.id.function_1_progress_text)).setText(String.valueOf(speedSec) + " s");
                break;
            default:
                ((TextView)findViewById(R.id.function_1_progress_text)).setText(String.valueOf(progress1));
        }

        // Slots 2 to 6 repeat the same switch with bytes 1 to 5 and their own labels.
        int progress2 = ByteOperation.byteToUnsignedInt(data[1]);
        currentPosition = spinner2.getSelectedItemPosition();
        switch (currentPosition)
        {
            case 3:
                percentage = progress2;
                ((TextView)findViewById(R.id.function_2_progress_text)).setText(String.valueOf(percentage) + " %");
                break;
            case 6:
                percentage = progress2 * 10;
                ((TextView)findViewById(R.id.function_2_progress_text)).setText(String.valueOf(percentage) + " %");
                break;
            case 8:
                float speedSec = (float)progress2 / 10;
                ((TextView)findViewById(R.id.function_2_progress_text)).setText(String.valueOf(speedSec) + " s");
                break;
            default:
                ((TextView)findViewById(R.id.function_2_progress_text)).setText(String.valueOf(progress2));
        }

        int progress3 = ByteOperation.byteToUnsignedInt(data[2]);
        currentPosition = spinner3.getSelectedItemPosition();
        switch (currentPosition)
        {
            case 3:
                percentage = progress3;
                ((TextView)findViewById(R.id.function_3_progress_text)).setText(String.valueOf(percentage) + " %");
                break;
            case 6:
                percentage = progress3 * 10;
                ((TextView)findViewById(R.id.function_3_progress_text)).setText(String.valueOf(percentage) + " %");
                break;
            case 8:
                float speedSec = (float)progress3 / 10;
                ((TextView)findViewById(R.id.function_3_progress_text)).setText(String.valueOf(speedSec) + " s");
                break;
            default:
                ((TextView)findViewById(R.id.function_3_progress_text)).setText(String.valueOf(progress3));
        }

        int progress4 = ByteOperation.byteToUnsignedInt(data[3]);
        currentPosition = spinner4.getSelectedItemPosition();
        switch (currentPosition)
        {
            case 3:
                percentage = progress4;
                ((TextView)findViewById(R.id.function_4_progress_text)).setText(String.valueOf(percentage) + " %");
                break;
            case 6:
                percentage = progress4 * 10;
                ((TextView)findViewById(R.id.function_4_progress_text)).setText(String.valueOf(percentage) + " %");
                break;
            case 8:
                float speedSec = (float)progress4 / 10;
                ((TextView)findViewById(R.id.function_4_progress_text)).setText(String.valueOf(speedSec) + " s");
                break;
            default:
                ((TextView)findViewById(R.id.function_4_progress_text)).setText(String.valueOf(progress4));
        }

        int progress5 = ByteOperation.byteToUnsignedInt(data[4]);
        currentPosition = spinner5.getSelectedItemPosition();
        switch (currentPosition)
        {
            case 3:
                percentage = progress5;
                ((TextView)findViewById(R.id.function_5_progress_text)).setText(String.valueOf(percentage) + " %");
                break;
            case 6:
                percentage = progress5 * 10;
                ((TextView)findViewById(R.id.function_5_progress_text)).setText(String.valueOf(percentage) + " %");
                break;
            case 8:
                float speedSec = (float)progress5 / 10;
                ((TextView)findViewById(R.id.function_5_progress_text)).setText(String.valueOf(speedSec) + " s");
                break;
            default:
                ((TextView)findViewById(R.id.function_5_progress_text)).setText(String.valueOf(progress5));
        }

        int progress6 = ByteOperation.byteToUnsignedInt(data[5]);
        currentPosition = spinner6.getSelectedItemPosition();
        switch (currentPosition)
        {
            case 3:
                percentage = progress6;
                ((TextView)findViewById(R.id.function_6_progress_text)).setText(String.valueOf(percentage) + " %");
                break;
            case 6:
                percentage = progress6 * 10;
                ((TextView)findViewById(R.id.function_6_progress_text)).setText(String.valueOf(percentage) + " %");
                break;
            case 8:
                float speedSec = (float)progress6 / 10;
                ((TextView)findViewById(R.id.function_6_progress_text)).setText(String.valueOf(speedSec) + " s");
                break;
            default:
                ((TextView)findViewById(R.id.function_6_progress_text)).setText(String.valueOf(progress6));
        }
    }

    /**
     * Reads one signed value from a stream packed as 12-bit fields. BitSet.valueOf is
     * little-endian, so bit k is bit k % 8 of byte k / 8. The field for channel c starts at bit
     * 12c, and get's exclusive upper bound of 12c + 11 keeps 11 bits, so channel 7 reads bits 84
     * to 94, starting at bit 4 of byte 10.
     */
    public static final int getChannel(int channel, byte[] data) {
        BitSet bt = BitSet.valueOf(data);
        int mult = channel * 12;
        bt = bt.get(mult, mult + 12 - 1);
        int result = 0;
        // length() ends after the highest set bit, so the loop skips trailing zeros without
        // changing the sum; bits past the end of data read as clear and give 0.
        for (int i = 0; i < bt.length(); i++) {
            result += bt.get(i) ? (1 << i) : 0;
        }
        // Values above 1000 become negative by subtracting 2048: 2000 becomes -48 and 1001 becomes
        // -1047, while 1000 stays positive.
        if (result > 1000)
            result = -(2048 - result);
        return result;
    }


    /**
     * The receiver hook, bank check and basic-mode enabling run on the new profile before any
     * spinner is filled. An invalid profile or an IndexOutOfException shows an error and returns
     * before the polling start.
     */
    private void initGuiByProfileString(final byte[] profileData)
    {
        profileCreator = new DstabiProfile(profileData);
        if (!profileCreator.isValid())
        {
            errorInActivity(R.string.damage_profile);
            return;
        }
        initByTypeReceiver();
        checkBankNumber(profileCreator);
        initBasicMode();
        int i;
        Spinner spinner;
        try {
            for (i = 0; i < formItems.length; i++)
            {
                spinner = (Spinner) findViewById(formItems[i]);
                // limit
                int count = spinner.getCount();
                int value = profileCreator.getProfileItemByName(
                        protocolCode[i]).getValueForSpinner(count);
                // Setting the same position fires no callback, so lock rises only for spinners
                // that actually move, and each move's callback is then swallowed instead of sent
                // back to the unit.
                if (value != spinner.getSelectedItemPosition())
                    lock++;
                spinner.setSelection(value);
            }
            basePositions = new ArrayList<Integer>();
            // getValueForSpinner(99) is read for each of the seven base channel items and only
            // values below 7 are kept, so the list holds 0 to 7 entries.
            for (i = 0; i < protocolCodeChanels.length; i++)
                if (profileCreator.getProfileItemByName(
                        protocolCodeChanels[i]).getValueForSpinner(99) < 7)
                    basePositions.add(profileCreator.getProfileItemByName(
                            protocolCodeChanels[i]).getValueForSpinner(99));
            // The extra i++ in the body makes i visit only the even indexes 0, 2, ..., 10, so
            // formItems[i + 1] is always that slot's channel spinner; count holds the function's
            // spinner value, not a count.
            for (i = 0; i < formItems.length; i++) {
                spinner = (Spinner) findViewById(formItems[i]);
                // limit
                int count = profileCreator.getProfileItemByName(
                        protocolCode[i]).getValueForSpinner(spinner.getCount());

                Spinner chanelSpinner = (Spinner) findViewById(formItems[i + 1]);
                chanelSpinner.setEnabled((count > 0));
                if (count <= 0)
                    chanelSpinner.setSelection(0);
                i++;
            }

        } catch (IndexOutOfException e) {
            errorInActivity(R.string.damage_profile);
            return;
        }
        // Started once: a reload keeps the running chains.
        if (!polling) {
            polling = true;
            getPositionFromUnit();
            getFunctionValueFromUnit();
        }
    }

    protected void getPositionFromUnit()
    {
        // The diagnostic and function-value requests alternate. Each reply schedules the other
        // request 100 ms later, so the readouts keep refreshing until the screen stops.
        if (polling) delayHandle.postDelayed(new Runnable() {
            public void run() {
                // The reply comes back as DIAGNOSTIC_CALL_BACK_CODE, which calls updateGui and
                // then schedules the function-value request.
                stabiProvider.getDiagnostic(DIAGNOSTIC_CALL_BACK_CODE);
            }
        }, 100);
    }

    protected void getFunctionValueFromUnit()
    {
        if (polling) delayHandle.postDelayed(new Runnable() {
            public void run() {
                // Its reply, FUNCTION_VALUE_CALL_BACK_CODE, updates the labels and schedules the
                // diagnostic request again.
                stabiProvider.getFunctionValue(FUNCTION_VALUE_CALL_BACK_CODE);
            }
        }, 100);
    }

    /**
     * Sets serial first and only then requests the profile, so the version checks have it once the
     * spinners are filled.
     */
    public void initSerialNumber(final byte[] data) {
        serial = new SerialNumber(data);
        initConfiguration();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Adds profile diff (group 6, item 55) and credits (group 5, item 5) and returns true so
        // the menu is shown.
        menu.add(6, 55, 0, R.string.profile_diff);
        menu.add(5, 5, 0, R.string.credits);
        return true;
    }

    @Override
    public boolean handleMessage(Message msg) {
        switch (msg.what) {
            // When a valid profile is loaded and the message carries callBack equal to
            // FUNCTION_VALUE_CALL_BACK_CODE, the first such message since the last diagnostic
            // reply only reschedules the diagnostic request, so the polling chain goes on; a
            // second one goes to the superclass.
            case 3: {
                int callBackType = 0;
                if (msg.getData().containsKey("callBack")) {
                    callBackType = msg.getData().getInt("callBack");
                }
                if (profileCreator != null && profileCreator.isValid() && callBackType == FUNCTION_VALUE_CALL_BACK_CODE)
                {
                    if (counter < 1) {
                        getPositionFromUnit();
                        counter++;
                    } else {
                        super.handleMessage(msg);
                    }
                }
                else
                {
                    super.handleMessage(msg);
                }
                break;
            }

            case PROFILE_CALL_BACK_CODE: {
                if (msg.getData().containsKey("data")) {
                    initGuiByProfileString(msg.getData().getByteArray("data"));
                    sendInSuccessDialog();
                    initDefaultValue();
                }
                break;
            }
            case FUNCTION_VALUE_CALL_BACK_CODE: {
                if (msg.getData().containsKey("data")) {
                    updateByFunctionValueGui(msg.getData().getByteArray("data"));
                    // Schedules the next diagnostic request 100 ms later; this alternation keeps
                    // the readouts refreshing.
                    getPositionFromUnit();
                }
                break;
            }
            case DIAGNOSTIC_CALL_BACK_CODE: {
                if (msg.getData().containsKey("data")) {
                    updateGui(msg.getData().getByteArray("data"));
                    getFunctionValueFromUnit();
                    // Re-arms the single reschedule in the what-3 branch.
                    counter = 0;
                }
                break;
            }

            case 150:
                // Code 150 reloads the profile into the screen before the superclass sees the
                // message.
                initConfiguration();
                super.handleMessage(msg);
                break;

            case GET_SERIAL_NUMBER: {
                // sendInSuccessDialog runs even when the reply has no data; then no profile is
                // requested and the spinners stay unfilled.
                sendInSuccessDialog();
                if (msg.getData().containsKey("data")) {
                    initSerialNumber(msg.getData().getByteArray("data"));
                }
                break;
            }

            default: {
                super.handleMessage(msg);
                break;
            }
        }
        // Every message counts as handled, including those passed on to super.
        return true;
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onStop() {
        super.onStop();
        // Ends the polling chains; the profile read on resume starts them again.
        polling = false;
        // Removes every pending post on delayHandle, so a request already scheduled is dropped
        // rather than sent after the stop.
        delayHandle.removeCallbacksAndMessages(null);
    }

    @Override
    public boolean isEnableChangeBank() {
        return false;
    }

}
