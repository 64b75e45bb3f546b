/*
 * Edits the GOV_AR_DLY profile value, shown as the autorotation bailout rate, through one
 * ProgresEx slider. onCreate gives the slider a translation and a preliminary range of 0 to 6,
 * requests the profile and attaches the listener. When handleMessage delivers the bytes,
 * initGuiByProfileString sets the slider's range and value from profileCreator. It also enables
 * the slider only for certain CHANNELS_THT and RECEIVER values in the same profile. Each later
 * change updates the profile item and sends it to the device without waiting.
 */
package com.lanbelor.heli.advanced.expert;

import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.widget.ImageView;

import com.mivaNix.picker.ProgresEx;
import com.dorririx.DstabiProfile;
import com.lib.translate.GovArDlyProgressExTranslate;
import com.lanbelor.BaseActivity;
import com.lanbelor.R;

public class GovArDlyActivity extends BaseActivity
{				
	private final String TAG = GovArDlyActivity.class.getSimpleName();
	/**
	 * handleMessage compares msg.what against this constant, so it must equal the tag given to
	 * getProfile.
	 */
	private final int PROFILE_CALL_BACK_CODE = 0x00000010;

	/**
	 * This array must stay aligned by index with formItems and formItemsTitle.
	 */
	private final String[] protocolCode = {"GOV_AR_DLY"};
	private int[] formItems = {R.id.advanced_gov_ar_dly};
	private int[] formItemsTitle = {R.string.autorotation_bailout_rate};

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		CharSequence title = TextUtils.concat( //@formatter:off 
				"... → ",
				getString(R.string.advanced_button_text),
				" → ",
				getString(R.string.advanced_expert),
				" → ",
				getString(R.string.autorotation_bailout_rate)
			); //@formatter:on

		initSlideMenu(R.layout.advanced_gov_ar_dly, title);

		initGui();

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

		// When the state is anything but 3, the activity closes on resume.
		if (stabiProvider.getState() == 3)
		{
			ImageView connectImage = (ImageView) findViewById(R.id.image_title_status);
			connectImage.setImageResource(R.drawable.green);

			initDefaultValue();
		}
		else
			this.finish();
	}

	/**
	 * Optisch deaktivieren der nicht mit dem BasicModus bearbeitbaren Felder
	 */
	protected void initBasicMode()
	{
		for (int index = 0; index < formItems.length; ++index)
		{
			ProgresEx item = (ProgresEx) findViewById(formItems[index]);
			DstabiProfile.ProfileItem profileItem = profileCreator.getProfileItemByName(protocolCode[index]);
			item.setEnabled(!(getAppBasicMode() && profileItem.isDeactiveInBasicMode()));
		}
	}

	private void initGui()
	{
		for (int i = 0; i < formItems.length; i++)
		{
			ProgresEx item = (ProgresEx) findViewById(formItems[i]);

			// Only the first slider gets the translation and the fixed 0–6 range. That range holds
			// until a profile arrives and setRange replaces it with the item's minimum and
			// maximum.
			if (i == 0)
			{
				item.setTranslate(new GovArDlyProgressExTranslate());
				item.setRange(0, 6);
			}
			
			item.setTitle(formItemsTitle[i]);
			
		}
	}

	private void delegateListener()
	{
		for (int i = 0; i < formItems.length; i++)
		{
			ProgresEx item = (ProgresEx) findViewById(formItems[i]);
			item.setOnChangeListener(numberPicekrListener);
		}
	}

	protected ProgresEx.OnChangedListener numberPicekrListener = new ProgresEx.OnChangedListener()
	{
		@Override
		public void onChanged(ProgresEx picker, int currentVal)
		{
			for (int i = 0; i < formItems.length; i++)
			{
				if (picker.getId() == formItems[i])
				{
					// The write indicator is shown before the value is sent.
					showInfoBarWrite();

					DstabiProfile.ProfileItem pItem = profileCreator.getProfileItemByName(protocolCode[i]);
					if (pItem != null)
					{
						pItem.setValue(currentVal);
						// The changed value is stored in the local profile item and sent without
						// waiting, so profileCreator follows the slider straight away.
						stabiProvider.sendDataNoWaitForResponce(pItem);
					}
				}
			}

			// This runs once per change after the loop, even when no field matched.
			initDefaultValue();
		}
	};

	/**
	 * Initiale Daten vom Stabi lesen und Dialog starten
	 */
	private void initConfiguration()
	{
		showDialogRead();
		stabiProvider.getProfile(PROFILE_CALL_BACK_CODE);
	}

	private void initGuiByProfileString(byte[] data)
	{
		profileCreator = new DstabiProfile(data);
		// An invalid profile reports damage_profile and returns before the enabled state or range
		// is touched.
		if (!profileCreator.isValid())
		{
			errorInActivity(R.string.damage_profile);
			return;
		}

		checkBankNumber(profileCreator);
		// The enabled state set here is overwritten by the throttle and receiver check in the loop
		// below, which decides the final state.
		initBasicMode();

		for (int i = 0; i < formItems.length; i++)
		{
			ProgresEx item = (ProgresEx) findViewById(formItems[i]);
			DstabiProfile.ProfileItem pItem = profileCreator.getProfileItemByName(protocolCode[i]);
			item.setRange(pItem.getMinimum(), pItem.getMaximum());
			// The value is set without notifying the listener, so loading does not send it back.
			item.setCurrentNoNotify(pItem.getValueInteger());
			
			// Both items are assumed to exist in every valid profile, because their values are
			// read without a null check.
			DstabiProfile.ProfileItem pItemThrottleChannel = profileCreator.getProfileItemByName("CHANNELS_THT");
			DstabiProfile.ProfileItem pItemReceiverNr = profileCreator.getProfileItemByName("RECEIVER");

			// nur mit passendem Gaskanal und Empfaenger bearbeitbar
			if (pItemThrottleChannel.getValueInteger() != 7 && pItemReceiverNr.getValueInteger() >= 67)
			{
				// Enabled only when CHANNELS_THT is not 7 and RECEIVER is at least 67, and basic
				// mode allows it.
				item.setEnabled(!(getAppBasicMode() && pItem.isDeactiveInBasicMode()));
			}
			else
			{
				// For example, CHANNELS_THT 7 disables the slider whatever RECEIVER holds, and so
				// does RECEIVER 66 with any throttle channel.
				item.setEnabled(false);
			}
		}
	}

	@Override
	public boolean handleMessage(Message msg)
	{
		switch (msg.what)
		{

		// serialisiertes DstabiProfile aus dem StabiProvider im Bundle
			case PROFILE_CALL_BACK_CODE:
			{

				// If the bundle lacks "data", neither the success dialog nor initDefaultValue
				// runs.
				if (msg.getData().containsKey("data"))
				{
					byte[] data = msg.getData().getByteArray("data");

					initGuiByProfileString(data);

					sendInSuccessDialog();

					initDefaultValue();
				}

			}
				break;

			// Message 150 restarts the profile read and also forwards the message to the base
			// class.
			case 150:
				initConfiguration();
				super.handleMessage(msg);
				break;

			default:
				super.handleMessage(msg);
				break;
		}

		// The method returns true for every message, whichever branch ran.
		return true;
	}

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
	protected int getDefaultValueType() {
		// Returns 3, as the other slider screens here do.
		return 3;
	}
}
