/*
 * Shows the GeoLink module's serial number and two inclination readings, and lets the user start a
 * calibration. After the profile arrives under code 16 and GPS_ENABLE is confirmed, getHwData
 * schedules a request every 500 ms. It asks for hardware info (code 30) until a valid reply sets
 * serial_received, and for sensor data (code 31) from then on. updateGui fills in the serial
 * number, while updateGui2 filters, clamps and converts the two raw sensor values to degrees on
 * each sensor reply. Each reply, of valid length or not, schedules the next request, and
 * onClickCalibration sends a calibration request (code 32) after the user confirms.
 */
package com.lanbelor.heli.general.geolink;

import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.Menu;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.dorririx.ByteOperation;
import com.dorririx.DstabiProfile;
import com.lanbelor.BaseActivity;
import com.lanbelor.R;

public class GeoLinkModActivity extends BaseActivity {
	/**
	 * Expected reply lengths; updateGui reads bytes 1 to 5 and updateGui2 bytes 7 to 10, and
	 * replies of other lengths are logged and skipped.
	 */
	public static final int GEOLINK_HW_LENGTH = 38;
	public static final int GEOLINK_SEN_LENGTH = 14;
	private final String TAG = GeoLinkModActivity.class.getSimpleName();
	private final int PROFILE_CALL_BACK_CODE = 16;
	private final int GEOLINKHW_CALL_BACK_CODE = 30;
	private final int GEOLINKSEN_CALL_BACK_CODE = 31;
	private final int GEOLINKCAL_CALL_BACK_CODE = 32;
	// Handle pro delay
	private final Handler delayHandle = new Handler();	
	// Local variable
	private TextView geolink_sn;
	private TextView geolink_incx;
	private TextView geolink_incy;
	private Button geolink_cal;
	
	/**
	 * Switches polling from hardware info to sensor data; it is only ever set to true, so after
	 * one valid hardware reply only sensor data is requested.
	 */
	private boolean serial_received = false;
	
	@Override
	public void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);
		this.initSlideMenu(R.layout.geolink_mod,TextUtils.concat("... \u2192 ",getString(R.string.geolink_btn)," \u2192 ",getString(R.string.geolink_menu_module)));
		
		geolink_sn = (TextView) findViewById(R.id.geolink_mod_sn);
		geolink_incx = (TextView) findViewById(R.id.geolink_mod_incx);
		geolink_incy = (TextView) findViewById(R.id.geolink_mod_incy);
		geolink_cal = (Button) findViewById(R.id.geolink_mod_cal);
		
		this.initConfiguration();
	}
	
	private void initConfiguration(){
		this.showDialogRead();
		this.stabiProvider.getProfile(PROFILE_CALL_BACK_CODE);
	}


	@Override
	protected void createBanksSubMenu(Menu menu) {
		
	}
	
	@Override public boolean isEnableChangeBank(){return false;}
	
	@Override
	public void onResume() {
		super.onResume();
		
		int state = this.stabiProvider.getState();
		if(state==3){
			((ImageView)findViewById(R.id.image_title_status)).setImageResource(R.drawable.green);
		}else{
			this.finish();
		}
	}	
	
	protected void getHwData(){
		// Unless GPS_ENABLE equals 1, no further request is scheduled and the polling loop ends.
		if(profileCreator.getProfileItemByName("GPS_ENABLE").getValueInteger()!=1)
			return;
		
		if(profileCreator!=null&&profileCreator.isValid()){
			this.delayHandle.postDelayed(new Runnable() {
				public void run() {
					// serial_received is read when the Runnable runs, 500 ms later, not when it is
					// posted.
					if(!serial_received){
						stabiProvider.getGeoLinkHW(GEOLINKHW_CALL_BACK_CODE);
					}else{
						stabiProvider.getGeoLinkSen(GEOLINKSEN_CALL_BACK_CODE);	
					}
				}
			}, 500);
		}
	}	
	
	private void initByProfileString(byte[] profileString){
		this.profileCreator = new DstabiProfile(profileString);
		if(!this.profileCreator.isValid()){
			this.errorInActivity(R.string.damage_profile);
			return;
		}
		if(!profileCreator.getProfileItemByName("GPS_ENABLE").getValueForCheckBox()){
			this.errorInActivity(R.string.geolink_msg_en);
			return;
		}
		this.getHwData();
	}

	protected void updateGui(byte[] content){
		// Each byte prints as unsigned hex without padding, since the formatter adds 256 to
		// negative bytes: 0x12, 0x0A and 0xFF become 12-a-ff.
		String sn = String.format("%x-%x-%x-%x-%x", content[1],content[2],content[3],content[4],content[5]);
		((TextView)findViewById(R.id.geolink_mod_sn)).setText( sn );
		this.serial_received = true;
	}
	
	// Smoothed inclination values, -10000 means no value received yet
	private double angle_dly[] = new double[]{-10000,-10000,-10000};
	
	/**
	 * Raw axis readings come from bytes 7 and 8 (x) and bytes 9 and 10 (y); only slots 3 and 4 of
	 * data are filled, and only angle_dly slots 0 and 1 are used.
	 */
	protected void updateGui2(byte[] content){
		byte[] geolink_hx = new byte[]{content[7],content[8]};
		byte[] geolink_hy = new byte[]{content[9],content[10]};
		
		short[] data = new short[5];
		data[3] = ByteOperation.byteArrayToShort(geolink_hx);
		data[4] = ByteOperation.byteArrayToShort(geolink_hy);
		
		final double limit_a = 25.0;
		final double limit_u = 0.02f;
		
		// The first reading is taken as is. After that, a gap over 25 units moves 40% of the way
		// and a smaller gap moves 2%, so large tilts follow quickly while small noise is damped.
		// Example: 100 then 200 gives 140; 100 then 110 gives 100.2.
		if(angle_dly[0]==-10000)this.angle_dly[0]=data[3];
			else
		if(Math.abs(this.angle_dly[0]-data[3])>limit_a)
			this.angle_dly[0] += (data[3]-this.angle_dly[0])*(0.4f);
			else
			this.angle_dly[0] += (data[3]-this.angle_dly[0])*(limit_u);
			
		if(angle_dly[1]==-10000)this.angle_dly[1]=data[4];
			else
		if(Math.abs(this.angle_dly[1]-data[4])>limit_a)
			this.angle_dly[1] += (data[4]-this.angle_dly[1])*(0.4f);
			else
			this.angle_dly[1] += (data[4]-this.angle_dly[1])*(limit_u);
		
		final double limit_h = 2100.0;
		
		// Clamping to plus or minus 2100 keeps the ratio passed to asin within -1 to 1.
		if(this.angle_dly[0] >  limit_h)this.angle_dly[0]=limit_h;
			else
		if(this.angle_dly[0] < -limit_h)this.angle_dly[0]=(-limit_h);
		
		if(this.angle_dly[1] >  limit_h)this.angle_dly[1]=limit_h;
			else
		if(this.angle_dly[1] < -limit_h)this.angle_dly[1]=(-limit_h);
		
		double stupnehonother = 70.0;
		// asin yields radians, which are multiplied by 70; 1050 gives asin(0.5) ≈ 0.5236, times 70
		// ≈ 36.7°. Full scale gives about 110, so the clamp below limits the display to plus or
		// minus 90.
		double kombi_x = Math.asin(this.angle_dly[0]/limit_h)*stupnehonother;
		double kombi_y = Math.asin(this.angle_dly[1]/limit_h)*stupnehonother;
		
		if(kombi_x>90) kombi_x=90;
			else
		if(kombi_x<-90) kombi_x=-90;
		
		if(kombi_y>90) kombi_y=90;
			else
		if(kombi_y<-90) kombi_y=-90;
		
		// Any exception while setting the text is swallowed, so a failed update leaves the
		// previous values shown.
		try{
		((TextView)findViewById(R.id.geolink_mod_incx)).setText( String.format("%.1f", kombi_x) + "°");
		((TextView)findViewById(R.id.geolink_mod_incy)).setText( String.format("%.1f", kombi_y) + "°");
		}catch(Exception exe){}
	}
	
	/**
	 * Does nothing unless GPS_ENABLE is 1; confirming schedules the calibration request 500 ms
	 * later, and cancelling does nothing.
	 */
	public synchronized void onClickCalibration(View v){
		if(profileCreator.getProfileItemByName("GPS_ENABLE").getValueInteger()!=1)
			return;
		
		this.showConfirmDialogWithCancel(R.string.geolink_msg_cal,new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				if(profileCreator!=null&&profileCreator.isValid()){
					delayHandle.postDelayed(new Runnable() {
						public void run() {
							stabiProvider.getGeoLinkCal(GEOLINKCAL_CALL_BACK_CODE);
						}
					}, 500);
				}
				// The button is disabled even when the profile check above fails and no request is
				// sent.
				geolink_cal.setEnabled(false);
			}
		}, new DialogInterface.OnClickListener(){
			public void onClick(DialogInterface dialog, int which) {}
		});
	}
	
	@Override
	public boolean handleMessage(Message msg) {
		switch (msg.what) {
			case PROFILE_CALL_BACK_CODE:
				if(msg.getData().containsKey("data")){
					this.initByProfileString(msg.getData().getByteArray("data"));
					this.sendInSuccessDialog();
				}
				break;
			// Message 3 is shown as a link error.
			case 3:
				Log.d(TAG,"Prisla chyba");
				this.errorInActivity(R.string.geolink_link_error);
				break;
			case GEOLINKHW_CALL_BACK_CODE:
				if(msg.getData().containsKey("data")){
					if(msg.getData().getByteArray("data").length!=GEOLINK_HW_LENGTH){
						Log.d(TAG,"Odpoved neni dlouha "+String.valueOf(GEOLINK_HW_LENGTH)+" bytu");
					}else{
						this.updateGui(msg.getData().getByteArray("data"));
					}
					// Polling continues after both valid and wrong-length replies.
					this.getHwData();
				}
				break;
			case GEOLINKSEN_CALL_BACK_CODE:
				if(msg.getData().containsKey("data")){		
					if(msg.getData().getByteArray("data").length!=GEOLINK_SEN_LENGTH){
						Log.d(TAG,"Odpoved neni dlouha "+String.valueOf(GEOLINK_SEN_LENGTH)+" bytu");
					}else{
						this.updateGui2(msg.getData().getByteArray("data"));
					}
					this.getHwData();
				}
				break;
			// The calibration reply code has no case of its own here, so it reaches the base
			// class.
			default:
				super.handleMessage(msg);
				break;
			}
		return true;
	}
	
	@Override
	public void onStart(){
		super.onStart();
	}
	@Override
	public void onStop(){
		super.onStop();
	}
}
