/*
 * Shows live status read from the GeoLink unit: link state, protocol version, satellite count,
 * precision, altitude and a smoothed heading. The profile is requested first under code 16;
 * initByProfileString checks it and stops with an error unless GPS_ENABLE is set, otherwise
 * getStatData schedules a status request. Each status reply under code 29 is decoded by updateGui
 * when it is exactly GEOLINK_STAT_LENGTH bytes, and getStatData is then called again, so requests
 * repeat every 500 ms for as long as replies arrive. geolink_angle_dly carries the heading filter
 * state from one reply to the next.
 */
package com.lanbelor.heli.general.geolink;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.Menu;
import android.widget.ImageView;
import android.widget.TextView;

import com.dorririx.ByteOperation;
import com.dorririx.DstabiProfile;
import com.lanbelor.BaseActivity;
import com.lanbelor.R;

public class GeoLinkInfoActivity extends BaseActivity {
	/**
	 * updateGui reads up to index 23, so replies of any other length are logged and skipped.
	 */
	public static final int GEOLINK_STAT_LENGTH = 25; 
	private final String TAG = GeoLinkInfoActivity.class.getSimpleName();
	private final int PROFILE_CALL_BACK_CODE = 16;
	private final int GEOLINKSTAT_CALL_BACK_CODE = 29;
	// Handle pro delay
	private final Handler delayHandle = new Handler();	
	// Local variable
	private TextView geolink_link;
	private TextView geolink_ver;
	private TextView geolink_sats;
	private TextView geolink_prec;
	private TextView geolink_alt;
	private TextView geolink_head;
	
	/**
	 * Filtered heading in degrees; starts at 0.0 and persists across replies.
	 */
	private double geolink_angle_dly;
	
	@Override
	public void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);
		this.initSlideMenu(R.layout.geolink_info,TextUtils.concat("... \u2192 ",getString(R.string.geolink_btn)," \u2192 ",getString(R.string.geolink_menu_info)));
		
		geolink_link = (TextView) findViewById(R.id.geolink_info_link);
		geolink_ver = (TextView) findViewById(R.id.geolink_info_version);
		geolink_sats = (TextView) findViewById(R.id.geolink_info_sats);
		geolink_prec = (TextView) findViewById(R.id.geolink_info_prec);
		geolink_alt = (TextView) findViewById(R.id.geolink_info_altitude);
		geolink_head = (TextView) findViewById(R.id.geolink_info_head);
		
		this.initConfiguration();
	}
	
	private void initConfiguration(){
		this.showDialogRead();
		this.stabiProvider.getProfile(PROFILE_CALL_BACK_CODE);
	}


	/**
	 * No bank submenu entries are created for this screen.
	 */
	@Override
	protected void createBanksSubMenu(Menu menu) {
		
	}
	
	/**
	 * Bank switching is reported as disabled here.
	 */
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
	
	protected void getStatData(){
		// Polling stops when GPS_ENABLE is not exactly 1, which ends the request loop.
		if(profileCreator.getProfileItemByName("GPS_ENABLE").getValueInteger()!=1)
			return;
		
		if(profileCreator!=null&&profileCreator.isValid()){
			// The 500 ms delay spaces out successive status requests; the reply comes back through
			// handleMessage.
			this.delayHandle.postDelayed(new Runnable() {
				public void run() {
					stabiProvider.getGeoLinkStat(GEOLINKSTAT_CALL_BACK_CODE);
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
		this.getStatData();
	}

	protected void updateGui(byte[] content){
		byte[] geolink_altBuffer = new byte[]{content[7],content[8]};
		byte[] geolink_headBuffer = new byte[]{content[22],content[23]};
		
		int status = content[0];
		
		String stat;
		// Only the two low bits select the link text: 0, 1 and 2 each map to their own string, and
		// 3 to the not-available text.
		status = status & 0x03;
		if(status==0){
			stat = getString(R.string.geolink_link_nc);
		}else if(status==1){
			stat = getString(R.string.geolink_link_con);
		}else if(status==2){
			stat = getString(R.string.geolink_link_confix);
		}else{
			stat = getString(R.string.geolink_info_na);
		}		
		((TextView)findViewById(R.id.geolink_info_link)).setText(stat);
		
		//protokol links
		((TextView)findViewById(R.id.geolink_info_version)).setText(String.valueOf(content[1]) + "." + String.valueOf(content[2])+ "." + String.valueOf(content[3]));
		
		// Satellite count (low five bits of byte 4, so 0 to 31) and precision in tenths of a metre
		// appear only for status 2; for example byte 6 = 25 reads 2.5 m.
		if(status==2){
			((TextView)findViewById(R.id.geolink_info_sats)).setText(String.valueOf(content[4] & 0x1f));
			((TextView)findViewById(R.id.geolink_info_prec)).setText( String.format("%.1f", (float)(content[6])/10) + " m");
		}else{
			//set informations not available
			((TextView)findViewById(R.id.geolink_info_sats)).setText(getString(R.string.geolink_info_na));
			((TextView)findViewById(R.id.geolink_info_prec)).setText(getString(R.string.geolink_info_na));
			// With status 0, the version, altitude and heading fields are overwritten with the
			// not-available text and an error is raised.
			if(status==0){
				((TextView)findViewById(R.id.geolink_info_version)).setText(getString(R.string.geolink_info_na));
				((TextView)findViewById(R.id.geolink_info_altitude)).setText(getString(R.string.geolink_info_na));
				((TextView)findViewById(R.id.geolink_info_head)).setText(getString(R.string.geolink_info_na));
				this.errorInActivity(R.string.geolink_link_error);
			}
		}
		
		if(status!=0){
			// Heading comes from bytes 22 and 23 in tenths of a degree; altitude below comes from
			// bytes 7 and 8, offset by 10000 and in hundredths of a metre, so 12350 gives (12350 -
			// 10000) / 100 = 23.5 m.
			double geo_ang = (float)(ByteOperation.byteArrayToShort(geolink_headBuffer))/10;
			// Moves 10% toward the new reading, and if the result is still more than 8 degrees off
			// it jumps straight to the reading. Example: 100.0 then 110.0 gives 101.0, which is 9
			// off, so it becomes 110.0; 100.0 then 105.0 gives 100.5 and stays.
			this.geolink_angle_dly += (geo_ang-this.geolink_angle_dly)*0.1f;
			if(Math.abs(this.geolink_angle_dly-geo_ang)>8)this.geolink_angle_dly=geo_ang;
			
			((TextView)findViewById(R.id.geolink_info_altitude)).setText( String.format("%.1f", (float)(ByteOperation.byteArrayToShort(geolink_altBuffer)-10000)/100) + " m" );
			((TextView)findViewById(R.id.geolink_info_head)).setText(String.valueOf(String.format("%.1f", this.geolink_angle_dly) + " °"));			
		}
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
			// Message 3 is treated as a link error.
			case 3:
				Log.d(TAG,"Prisla chyba");
				this.errorInActivity(R.string.geolink_link_error);
				break;
			case GEOLINKSTAT_CALL_BACK_CODE:
				if(msg.getData().containsKey("data")){
					// A wrong-length reply is logged, but polling still continues below.
					if(msg.getData().getByteArray("data").length!=GEOLINK_STAT_LENGTH){
						Log.d(TAG,"Odpoved neni dlouha "+String.valueOf(GEOLINK_STAT_LENGTH)+" bytu");
					}else{
						this.updateGui(msg.getData().getByteArray("data"));
					}
					this.getStatData();
				}
				break;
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
