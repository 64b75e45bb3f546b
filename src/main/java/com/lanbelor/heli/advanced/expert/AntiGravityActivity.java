/*
 * Shows one ProgresEx slider that edits the ANTIGRAVITY value in the profile of the connected
 * device. onCreate labels the slider, requests the profile with PROFILE_CALL_BACK_CODE and
 * attaches the change listener. The reply arrives in handleMessage, which parses the bytes into
 * profileCreator and fills in the slider's range and value. After that, each slider change writes
 * the matching profile item and sends it to the device at once. Index i in protocolCode, formItems
 * and formItemsTitle always describes the same field.
 */
package com.lanbelor.heli.advanced.expert;

import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.widget.ImageView;

import com.mivaNix.picker.ProgresEx;
import com.dorririx.DstabiProfile;
import com.lib.translate.StabiPichProgressExTranslate;
import com.lanbelor.BaseActivity;
import com.lanbelor.R;

public class AntiGravityActivity extends BaseActivity
{
	private final String TAG = AntiGravityActivity.class.getSimpleName();
	/**
	 * This constant is a switch case label in handleMessage, so it must stay a compile-time
	 * constant. The profile reply is recognised only when msg.what carries this same value.
	 */
	private final int PROFILE_CALL_BACK_CODE = 0x00000010;

	/**
	 * These arrays run parallel to formItems and formItemsTitle, so adding a field means extending
	 * all three at the same index.
	 */
	private final String[] protocolCode = {"ANTIGRAVITY"};
	private int[] formItems = {R.id.antigravity};
	private int[] formItemsTitle = {R.string.antigravity};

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
			getString(R.string.antigravity)
		); //@formatter:on
		
		initSlideMenu(R.layout.advanced_antigravity, title);

		initGui();

		// The listener is attached after the profile request is sent. profileCreator is filled
		// only later, when handleMessage gets the reply.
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

		// The screen stays open only while getState() returns 3; any other state closes it on each
		// resume.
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
	protected void initBasicMode() {
		for (int index = 0; index < formItems.length; ++index)
		{
			ProgresEx item = (ProgresEx)findViewById(formItems[index]);
			DstabiProfile.ProfileItem profileItem = profileCreator.getProfileItemByName(protocolCode[index]);
			// The slider is disabled only when basic mode is on and the profile marks the item as
			// not editable there. With basic mode off, it is enabled whatever the item says.
			item.setEnabled(!(getAppBasicMode() && profileItem.isDeactiveInBasicMode()));
		}
	}
	
	private void initGui()
	{
		for (int i = 0; i < formItems.length; i++)
		{
			ProgresEx item = (ProgresEx) findViewById(formItems[i]);

			item.setTitle(formItemsTitle[i]);
			// The translation is set once, before any profile arrives, so every value shown later
			// already passes through it.
			item.setTranslate(new StabiPichProgressExTranslate());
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
			// The picker id selects the protocol code at the same index. A picker that is not in
			// formItems sends nothing, but initDefaultValue still runs afterwards.
			for (int i = 0; i < formItems.length; i++)
			{
				if (picker.getId() == formItems[i])
				{
					showInfoBarWrite();

					DstabiProfile.ProfileItem pItem = profileCreator.getProfileItemByName(protocolCode[i]);
					if (pItem != null)
					{
						pItem.setValue(currentVal);
						stabiProvider.sendDataNoWaitForResponce(pItem);
					}
				}
			}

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

	/**
	 * A profile that fails isValid stops here before any widget is touched, so the slider keeps
	 * its earlier range and value.
	 */
	private void initGuiByProfileString(byte[] data)
	{
		profileCreator = new DstabiProfile(data);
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
			// setCurrentNoNotify keeps onChanged from firing, so loading the profile does not send
			// the value straight back to the device.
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

				// A reply without a "data" key is dropped silently, and none of the success steps
				// below run.
				if (msg.getData().containsKey("data"))
				{
					byte[] data = msg.getData().getByteArray("data");

					initGuiByProfileString(data);

					sendInSuccessDialog();

					initDefaultValue();
				}

			}
				break;

			// Message 150 requests the profile again and also hands the message to the base class.
			case 150:
				initConfiguration();
				super.handleMessage(msg);
				break;

			default:
				super.handleMessage(msg);
				break;
		}

		// The method reports every message as handled, including those only passed on to the base
		// class.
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
	protected int getDefaultValueType()
	{
		return 3;
	}

}
