/*
 * Edits the two throttle range values, THR_MIN and THR_MAX, through a pair of ProgresEx pickers.
 * onCreate sets up the pickers, requests the profile from stabiProvider with callback code 16, and
 * attaches change listeners. When the reply arrives, handleMessage builds profileCreator and fills
 * the pickers, and each later picker change writes the new number into the matching profile item
 * and sends it immediately. protocolCode, formItems and formItemsTitle are parallel arrays indexed
 * together, so their orders must match.
 */
package com.lanbelor.aero.general.thr;

import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.widget.ImageView;

import com.mivaNix.picker.ProgresEx;
import com.dorririx.DstabiProfile;
import com.lib.translate.GovernorThrRangeProgressExTranslate;
import com.lanbelor.BaseActivity;
import com.lanbelor.R;

public class ThrRangeActivity extends BaseActivity
{
	private final String TAG = ThrRangeActivity.class.getSimpleName();

	/**
	 * Passed to getProfile and matched in handleMessage to recognise the profile reply.
	 */
	private final int PROFILE_CALL_BACK_CODE = 16;

	private final String[] protocolCode = {"THR_MIN", "THR_MAX" };
	private int[] formItems = {R.id.thr_min, R.id.thr_max };
	private int[] formItemsTitle = {R.string.min, R.string.max };

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		initSlideMenu(R.layout.aero_thr_range,
		              TextUtils.concat(getTitle(), " → ", getString(R.string.throttle), " → ",
		                               getString(R.string.thr_range)));

		initGui();
		// initConfiguration only starts the request; the pickers get their values later, when the
		// reply message arrives.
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

	@Override
	public void onResume()
	{
		super.onResume();
		// Unless stabiProvider reports state 3, the screen closes itself, so the pickers are only
		// usable in that state.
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
	 * Disables a picker only when the app is in basic mode and its profile item is marked inactive
	 * there. It needs profileCreator, which is why it runs after profile validation.
	 */
	protected void initBasicMode()
	{
		for (int i = 0; i < formItems.length; ++i)
		{
			ProgresEx tmp = (ProgresEx) findViewById(formItems[i]);
			DstabiProfile.ProfileItem item = profileCreator.getProfileItemByName(protocolCode[i]);
			tmp.setEnabled(!getAppBasicMode() || !item.isDeactiveInBasicMode());
		}
	}
	/**
	 * Ustawienie gui
	 */
	private void initGui()
	{
		for(int i = 0; i < formItems.length; ++i)
		{
			ProgresEx tmp = (ProgresEx) findViewById(formItems[i]);
			tmp.setTranslate(new GovernorThrRangeProgressExTranslate());
			tmp.setTitle(formItemsTitle[i]);
			// THR_MIN is limited to 70..130 and THR_MAX to 170..230; the ranges do not overlap, so
			// any allowed minimum stays below any allowed maximum.
			if (protocolCode[i].equals("THR_MIN"))
				tmp.setRange(70, 130);
			else
				tmp.setRange(170, 230);
		}
	}
	/**
	 * Dodanie listener na elementach.
	 */
	private void delegateListener()
	{
		for (int i = 0; i < formItems.length; ++i)
			((ProgresEx) findViewById(formItems[i])).setOnChangeListener(numberPicekrListener);
	}
	/**
	 * Inicjowanie konfiguracji układu.
	 */
	private void initConfiguration()
	{
		showDialogRead();
		stabiProvider.getProfile(PROFILE_CALL_BACK_CODE);
	}
	/**
	 * Inicjowanie gui na podstawie pobranego profilu.
	 */
	private void initGuiByProfileString(byte[] byteArray)
	{
		// An invalid profile stops here with an error, and the pickers keep their unset values.
		profileCreator = new DstabiProfile(byteArray);
		if (profileCreator.isValid() == false)
		{
			errorInActivity(R.string.damage_profile);
			return;
		}
		checkBankNumber(profileCreator);
		initBasicMode();
		// Codes absent from the profile are skipped; every present picker is disabled when
		// CHANNELS_THT equals 7, whatever basic mode decided.
		for (int i = 0; i < formItems.length; ++i)
			if (profileCreator.exists(protocolCode[i]))
			{
				ProgresEx tmp = (ProgresEx) findViewById(formItems[i]);
				tmp.setCurrentNoNotify(profileCreator.getProfileItemByName(protocolCode[i]).getValueInteger());
				if (profileCreator.getProfileItemByName("CHANNELS_THT").getValueInteger().intValue() == 7)
					tmp.setEnabled(false);
			}
	}
	@Override
	public boolean handleMessage(Message msg)
	{
		switch (msg.what)
		{
			// Ustawienie profilu
			case PROFILE_CALL_BACK_CODE:
				if (msg.getData().containsKey("data"))
				{
					initGuiByProfileString(msg.getData().getByteArray("data"));
					sendInSuccessDialog();
					initDefaultValue();
				}
				break;
			// Message 150 requests the profile again and then falls through, so the base handler
			// also sees it.
			case 150:
				initConfiguration();
				// bez break - dalej obsługa domyślna
			default:
				super.handleMessage(msg);
				break;
		}
		return true;
	}

	protected ProgresEx.OnChangedListener numberPicekrListener =
			new ProgresEx.OnChangedListener()
			{
				@Override
				public void onChanged(ProgresEx view, int number)
				{
					// Finds the changed view's index to get its protocol code; if the profile has
					// no such item, nothing is sent.
					for (int i = 0; i < formItems.length; ++i)
					{
						if (view.getId() == formItems[i])
						{
							showInfoBarWrite();
							// Wysłanie komendy
							DstabiProfile.ProfileItem currentItem = profileCreator.getProfileItemByName(protocolCode[i]);
							if (currentItem != null)
							{
								currentItem.setValue(number);
								stabiProvider.sendDataNoWaitForResponce(currentItem);
							}
						}
					}
					// Runs after every change, even when no form item matched the view.
					initDefaultValue();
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
		return 3;
	}

}
