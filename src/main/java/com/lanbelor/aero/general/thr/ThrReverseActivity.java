/*
 * Edits the single THR_REV flag through a checkbox and asks for confirmation before any change is
 * sent. The profile is requested with callback code 16; when it arrives, handleMessage builds
 * profileCreator and sets the checkbox from it. The counter lock lets the checkbox listener tell
 * programmatic setChecked calls apart from user taps: code about to flip the box raises lock, and
 * the listener consumes one count and returns without acting. A confirmed change is written into
 * the profile item and sent, and a cancelled one flips the box back.
 */
package com.lanbelor.aero.general.thr;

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

public class ThrReverseActivity extends BaseActivity
{
	private final String TAG = ThrReverseActivity.class.getSimpleName();

	/**
	 * Passed to getProfile and matched in handleMessage to recognise the profile reply.
	 */
	private final int PROFILE_CALL_BACK_CODE = 16;

	private final String[] protocolCode = { "THR_REV" };
	private int formItems[] = { R.id.aero_thr_reverse };
	/**
	 * Number of pending checkbox change events to swallow; it is raised before each programmatic
	 * flip and lowered by the listener.
	 */
	private int lock = 0;

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		initSlideMenu(R.layout.aero_thr_reverse,
		              TextUtils.concat(getTitle(), " → ", getString(R.string.throttle), " → ",
		                               getString(R.string.thr_reverse)));

		initConfiguration();
		delegateListener();
	}

	@Override
	public int[] getFormItems()
	{
		return formItems;
	}

	@Override
	public String[] getProtocolCode()
	{
		return protocolCode;
	}

	private void delegateListener()
	{
		for (int i = 0; i < formItems.length; ++i)
			((CheckBox) findViewById(formItems[i])).
					setOnCheckedChangeListener(checkboxListener);
	}
	/**
	 * Inicjowanie konfiguracji układu.
	 */
	private void initConfiguration()
	{
		showDialogRead();
		stabiProvider.getProfile(PROFILE_CALL_BACK_CODE);
	}

	@Override
	public void onResume()
	{
		super.onResume();
		// Unless stabiProvider reports state 3, the screen finishes itself instead of showing a
		// stale checkbox.
		if (stabiProvider.getState() == 3)
		{
			ImageView titleStatus = (ImageView) findViewById(R.id.image_title_status);
			titleStatus.setImageResource(R.drawable.green);
			initDefaultValue();
		}
		else
		{
			finish();
		}

	}

	/**
	 * Disables the checkbox only in basic mode when its profile item is marked inactive there;
	 * requires profileCreator to be set.
	 */
	protected void initBasicMode()
	{
		for (int i = 0; i < formItems.length; ++i)
		{
			CheckBox tmp = (CheckBox) findViewById(formItems[i]);
			DstabiProfile.ProfileItem item = profileCreator.getProfileItemByName(protocolCode[i]);
			tmp.setEnabled(!getAppBasicMode() || !item.isDeactiveInBasicMode());
		}
	}
	/**
	 * Inicjowanie gui na podstawie pobranego profilu.
	 */
	private void initGuiByProfileString(byte[] byteArray)
	{
		profileCreator = new DstabiProfile(byteArray);
		if (profileCreator.isValid() == false)
		{
			errorInActivity(R.string.damage_profile);
			return;
		}
		checkBankNumber(profileCreator);
		initBasicMode();
		for (int i = 0; i < formItems.length; ++i)
		{
			CheckBox tmp = (CheckBox) findViewById(formItems[i]);
			// setChecked fires the listener only when the state actually changes, so lock is
			// raised only then. For example, an unchecked box with a profile value of true gives
			// lock 1, and the resulting callback consumes it.
			Boolean value = profileCreator.getProfileItemByName(protocolCode[i]).getValueForCheckBox();
			// pominięcie zdarzenia wywołanego przez setChecked
			if (tmp.isChecked() != value.booleanValue())
				lock++;
			tmp.setChecked(value);

			// With CHANNELS_THT at 7 the checkbox is disabled even if basic mode allowed it.
			if (profileCreator.getProfileItemByName("CHANNELS_THT").getValueInteger().intValue() == 7)
				tmp.setEnabled(false);
		}
	}

	@Override
	public boolean handleMessage(Message msg)
	{
		switch (msg.what)
		{
			case PROFILE_CALL_BACK_CODE:
				if (msg.getData().containsKey("data"))
				{
					initGuiByProfileString(msg.getData().getByteArray("data"));
					sendInSuccessDialog();
					initDefaultValue();
				}
				break;
			// Message 150 requests the profile again and then falls through to the base handler.
			case 150:
				initConfiguration();
				// bez break - dalej obsługa domyślna
			default:
				super.handleMessage(msg);
				break;
		}
		return true;
	}

	private CompoundButton.OnCheckedChangeListener checkboxListener = new CompoundButton.OnCheckedChangeListener()
	{
		@Override
		public synchronized void onCheckedChanged(CompoundButton buttonViewInner, final boolean isCheckedForInner)
		{
			// A nonzero lock means this change came from code rather than the user, so it is
			// absorbed without a dialog.
			if (lock != 0)
			{
				lock--;
				return;
			}
			lock = Math.max(--lock, 0);
			for (int i = 0; i < formItems.length; ++i)
			{
				if (buttonViewInner.getId() == formItems[i])
				{
					final int innerI = i;

					// The checkbox already shows the user's new state while the dialog is open;
					// the first listener commits that state and the second reverts it.
					showConfirmDialogWithCancel(R.string.thr_reverse_warning,
					                            new DialogInterface.OnClickListener()
							                            {
								                            @Override
								                            public void onClick(DialogInterface dialog, int which)
								                            {
									                            DstabiProfile.ProfileItem profileItem = profileCreator.getProfileItemByName(
											                            protocolCode[innerI]);
									                            // Stores the checked state into the item before
									                            // sending it without waiting for a response.
									                            profileItem.setValueFromCheckBox(isCheckedForInner);
									                            stabiProvider.sendDataNoWaitForResponce(profileItem);
									                            initDefaultValue();
									                            showInfoBarWrite();
								                            }
							                            }, new DialogInterface.OnClickListener()
							                            {
								                            @Override
								                            public void onClick(DialogInterface dialog, int which)
								                            {
									                            // lock is raised before setChecked, so the revert's
									                            // own change event is swallowed instead of opening
									                            // another dialog.
									                            lock++;
									                            buttonViewInner.setChecked(!isCheckedForInner);
									                            initDefaultValue();
								                            }
							                            });
				}
			}
		}
	};

	@Override
	public void onStart()
	{
		super.onStart();
	}

	@Override
	public void onStop()
	{
		super.onStop();
	}

	@Override
	protected int getDefaultValueType()
	{
		return 2;
	}
}
