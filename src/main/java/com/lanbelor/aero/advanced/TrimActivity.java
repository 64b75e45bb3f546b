/*
 * Shows the five trim values read from the connected unit as read-only text. onResume leaves the
 * screen unless the provider state is 3 and then asks for the serial number. handleMessage parses
 * the serial reply, which then requests the profile. The profile reply fills the text views and
 * hides rows according to the profile's TYPE item and the serial's pro flag. Because the profile
 * is only requested once the serial is stored, serial is set before the profile is parsed.
 */
package com.lanbelor.aero.advanced;

import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.exception.IndexOutOfException;
import com.dorririx.DstabiProfile;
import com.dorririx.SerialNumber;
import com.lanbelor.BaseActivity;
import com.lanbelor.R;

public class TrimActivity extends BaseActivity
{

	private SerialNumber serial;
	private final String TAG = TrimActivity.class.getSimpleName();
	private final int PROFILE_CALL_BACK_CODE = 16;
	private final int GET_SERIAL_NUMBER = 118;
	/**
	 * Profile item names for the trim rows; index i pairs with textItems[i], so both arrays must
	 * keep the same order and length.
	 */
	private final String[] protocolCode = new String[]
			{ "TRIM_AIL",
					"TRIM_ELE",
					"TRIM_AIL2",
					"TRIM_RUD",
					"TRIM_ELE2" };

	private final Integer[] textItems = new Integer[]
			{ R.id.ch1,
					R.id.ch2,
					R.id.ch3,
					R.id.ch4,
					R.id.ch0 };

	/**
	 * Left empty, so getFormItems gives the base class no picker ids; this screen only sets text.
	 */
	private int[] formItems = new int[]
			{};

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		super.initSlideMenu(R.layout.aero_advanced_trims,
				TextUtils.concat("... ", "\u2192", " ", getString(R.string.advanced_button_text), " ", "\u2192",
						" ",
						getString(R.string.trims)));
	}

	public void initSerialNumber(byte[] data)
	{
		// Stored before the profile is requested, because initGuiByProfileString reads
		// serial.isProVersion.
		serial = new SerialNumber(data);
		initConfiguration();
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
		// 3 = connected
		if (stabiProvider.getState() != 3)
		{
			finish();
			return;
		}
		else
		{
			((ImageView) findViewById(R.id.image_title_status)).setImageResource(R.drawable.green);
		}
		// Reached only while connected; the reply arrives in handleMessage as GET_SERIAL_NUMBER.
		stabiProvider.getSerial(GET_SERIAL_NUMBER);
	}

	private void initConfiguration()
	{
		showDialogRead();
		stabiProvider.getProfile(PROFILE_CALL_BACK_CODE);
	}

	private void initGuiByProfileString(byte[] data)
	{
		profileCreator = new DstabiProfile(data);
		if (profileCreator.isValid())
		{
			// Stored trims carry an offset of 128, so a raw 140 shows as 12 and a raw 128 shows as
			// 0.
			for (int i = 0; i < textItems.length; i++)
			{
				((TextView) findViewById(textItems[i])).setText(String.valueOf(profileCreator
						.getProfileItemByName(protocolCode[i]).getValueInteger().intValue()
						- 128));
			}
			try
			{
				// When TYPE gives 1, only the TRIM_AIL and TRIM_AIL2 rows and their labels stay
				// visible.
				if (profileCreator.getProfileItemByName("TYPE").getValueForSpinner(
						profileCreator.getProfileItemByName("TYPE").getMaximum()) == 1)
				{
					((TextView) findViewById(textItems[1])).setVisibility(View.GONE);
					((TextView) findViewById(textItems[3])).setVisibility(View.GONE);
					((TextView) findViewById(textItems[4])).setVisibility(View.GONE);
					((TextView) findViewById(R.id.t_ch2)).setVisibility(View.GONE);
					((TextView) findViewById(R.id.t_ch4)).setVisibility(View.GONE);
					((TextView) findViewById(R.id.t_ch0)).setVisibility(View.GONE);
				}
				// the fifth channel is only shown on pro versions
				if (!serial.isProVersion())
				{

					((TextView) findViewById(textItems[4])).setVisibility(View.GONE);
					((TextView) findViewById(R.id.t_ch0)).setVisibility(View.GONE);
				}
			}
			catch (IndexOutOfException e)
			{
				e.printStackTrace();
			}
		}
		else
		{
			errorInActivity(R.string.damage_profile);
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
			}
			break;
		case GET_SERIAL_NUMBER:
			// The success dialog is sent before parsing; initSerialNumber then opens a new read
			// dialog for the profile.
			sendInSuccessDialog();
			if (msg.getData().containsKey("data"))
			{
				initSerialNumber(msg.getData().getByteArray("data"));
			}
			break;
		default:
			super.handleMessage(msg);
			break;
		}
		// Every message counts as handled, including those passed on to the base class.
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

}
