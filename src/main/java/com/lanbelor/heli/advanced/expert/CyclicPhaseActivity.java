/*
 * Edits the CYCLIC_PHASE profile value through a single ProgresEx slider. onCreate sets the slider
 * title, sends a profile request tagged with PROFILE_CALL_BACK_CODE and then registers the change
 * listener. handleMessage turns the returned bytes into profileCreator and copies the item's
 * minimum, maximum and value into the slider. From then on, each change is written into the
 * profile item and sent to the device without waiting for an answer.
 */
package com.lanbelor.heli.advanced.expert;

import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.widget.ImageView;

import com.mivaNix.picker.ProgresEx;
import com.dorririx.DstabiProfile;
import com.lanbelor.BaseActivity;
import com.lanbelor.R;

public class CyclicPhaseActivity extends BaseActivity
{		
	private final String TAG = CyclicPhaseActivity.class.getSimpleName();
	/**
	 * This value must match the tag passed to getProfile, because handleMessage uses it to spot
	 * the profile reply.
	 */
	private final int PROFILE_CALL_BACK_CODE = 0x00000010;

	/**
	 * The entry at each index pairs with formItems and formItemsTitle at that same index.
	 */
	private final String[] protocolCode = {"CYCLIC_PHASE"};
	private int[] formItems = {R.id.cyclic_phase};
	private int[] formItemsTitle = {R.string.cyclic_phase_deg};
		
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		// The breadcrumb here has one level fewer than the other profile screens: it has no
		// advanced_button_text part.
		CharSequence title = TextUtils.concat( //@formatter:off 
				"... → ",
				getString(R.string.advanced_expert),
				" → ",				
				getString(R.string.cyclic_phase)
			); //@formatter:on

		initSlideMenu(R.layout.advanced_cyclic_phase, title);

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

		// When the state is not 3, the activity finishes instead of showing stale values.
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
			// For example, basic mode on plus an item marked deactivated in basic mode gives a
			// greyed-out slider; every other combination leaves it enabled.
			item.setEnabled(!(getAppBasicMode() && profileItem.isDeactiveInBasicMode()));
		}
	}

	private void initGui()
	{
		for (int i = 0; i < formItems.length; i++)
		{
			ProgresEx item = (ProgresEx) findViewById(formItems[i]);

			// Unlike the other slider screens, no value translation is attached, so the raw
			// integer is shown.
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
					// The write indicator appears before the value is sent.
					showInfoBarWrite();

					DstabiProfile.ProfileItem pItem = profileCreator.getProfileItemByName(protocolCode[i]);
					if (pItem != null)
					{
						pItem.setValue(currentVal);
						// The call does not wait for a reply. The local profile item already holds
						// currentVal, so the UI and profileCreator agree even before the device
						// confirms.
						stabiProvider.sendDataNoWaitForResponce(pItem);
					}
				}
			}

			// This runs after every change, including one from a picker whose id matched nothing.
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
		// Invalid bytes lead to errorInActivity and an early return, skipping the bank check,
		// basic-mode greying and slider setup.
		if (!profileCreator.isValid())
		{
			errorInActivity(R.string.damage_profile);
			return;
		}

		checkBankNumber(profileCreator);
		initBasicMode();

		for (int i = 0; i < formItems.length; i++)
		{
			ProgresEx item = (ProgresEx) findViewById(formItems[i]);
			DstabiProfile.ProfileItem pItem = profileCreator.getProfileItemByName(protocolCode[i]);
			item.setRange(pItem.getMinimum(), pItem.getMaximum());
			// The value is set after setRange so that it falls inside the profile's own bounds,
			// and it is set without notifying so nothing is sent back.
			item.setCurrentNoNotify(pItem.getValueInteger());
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
				// Without a "data" entry in the bundle, the message is ignored.
				if (msg.getData().containsKey("data"))
				{
					byte[] data = msg.getData().getByteArray("data");

					initGuiByProfileString(data);

					sendInSuccessDialog();

					initDefaultValue();
				}
			}
				break;

			// Message 150 repeats the profile read, showing the read dialog again, before the base
			// class also handles it.
			case 150:
				initConfiguration();
				super.handleMessage(msg);
				break;

			default:
				super.handleMessage(msg);
				break;
		}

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
		// Returns 3, the same value as the other slider screens in this package.
		return 3;
	}

}
