/*
 * Maps every menu entry (title string, icon drawable and screen class) to a fixed index in items,
 * and lists each menu's entries as rows of index arrays. There are two row tables, one per app
 * mode. getItemForGroup takes the mode from Globals: mode 0 uses HELI_GROUPS and any other value
 * uses AERO_GROUPS. The caller selects a row with a MENU_INDEX_* constant and resolves each value
 * through getItem. Some entries appear in both tables; for example, 0 opens the advanced list from
 * both main rows. Several aero rows are the very same array objects as the heli rows.
 */
package com.lib.menu;

import com.dorririx.Globals;
import com.lanbelor.R;
import com.lanbelor.aero.GeneralActivity;
import com.lanbelor.aero.advanced.AileronDiferentialActivity;
import com.lanbelor.aero.advanced.FFActivity;
import com.lanbelor.aero.advanced.SignalProcessingActivity;
import com.lanbelor.aero.advanced.TrimActivity;
import com.lanbelor.aero.advanced.telemetry.ESCDividerActivity;
import com.lanbelor.aero.diagnostic.LogActivity;
import com.lanbelor.aero.general.thr.ThrRangeActivity;
import com.lanbelor.aero.general.thr.ThrReverseActivity;
import com.lanbelor.aero.limit.LimitAilRangeActivity;
import com.lanbelor.aero.limit.LimitEleRangeActivity;
import com.lanbelor.aero.limit.LimitElevonRangeActivity;
import com.lanbelor.aero.limit.LimitRudRangeActivity;
import com.lanbelor.aero.limit.ServosLimitActivity;
import com.lanbelor.aero.senzor.GlobalSenzorSenzivityActivity;
import com.lanbelor.aero.servo.ServoReverseActivity;
import com.lanbelor.aero.servo.ServosSubtrimActivity;
import com.lanbelor.aero.servo.ServosTypeActivity;
import com.lanbelor.aero.stabi.StabiRescueInclinationActivity;
import com.lanbelor.aero.stabi.StabiRescueThrottleActivity;
import com.lanbelor.heli.advanced.AdvancedActivity;
import com.lanbelor.heli.advanced.ColDirectionActivity;
import com.lanbelor.heli.advanced.CyclicFFActivity;
import com.lanbelor.heli.advanced.EFilterActivity;
import com.lanbelor.heli.advanced.GeometryAngleActivity;
import com.lanbelor.heli.advanced.PirouetteConsistencyActivity;
import com.lanbelor.heli.advanced.RotorRotationActivity;
import com.lanbelor.heli.advanced.RudderDelayActivity;
import com.lanbelor.heli.advanced.RudderDynamicActivity;
import com.lanbelor.heli.advanced.RudderRevomixActivity;
import com.lanbelor.heli.advanced.expert.AntiGravityActivity;
import com.lanbelor.heli.advanced.expert.CyclicPhaseActivity;
import com.lanbelor.heli.advanced.expert.ExpertActivity;
import com.lanbelor.heli.advanced.expert.GovArDlyActivity;
import com.lanbelor.heli.advanced.expert.PitchpumpActivity;
import com.lanbelor.heli.advanced.expert.PitchupActivity;
import com.lanbelor.heli.advanced.expert.RpmSenzorFilterActivity;
import com.lanbelor.heli.advanced.expert.RudderIntrelaxActivity;
import com.lanbelor.heli.advanced.expert.RudderStoppingActivity;
import com.lanbelor.heli.advanced.expert.SensorFilterActivity;
import com.lanbelor.heli.advanced.expert.StabiSmoothActivity;
import com.lanbelor.heli.advanced.expert.SwashDampeningActivity;
import com.lanbelor.heli.advanced.expert.SwashIntegralActivity;
import com.lanbelor.heli.advanced.telemetry.ESCGearSettingsActivity;
import com.lanbelor.heli.advanced.telemetry.ESCImotcActivity;
import com.lanbelor.heli.advanced.telemetry.ESCTelemActivity;
import com.lanbelor.heli.advanced.telemetry.TelemetryActivity;
import com.lanbelor.heli.general.geolink.GeoLinkAidALimActivity;
import com.lanbelor.heli.general.geolink.GeoLinkAidGainActivity;
import com.lanbelor.heli.general.geolink.GeoLinkAidPHoldActivity;
import com.lanbelor.heli.general.geolink.GeoLinkAidRTHActivity;
import com.lanbelor.heli.general.geolink.GeoLinkAidRetAltActivity;
import com.lanbelor.heli.general.geolink.GeoLinkEnableActivity;
import com.lanbelor.heli.general.geolink.GeoLinkInfoActivity;
import com.lanbelor.heli.general.geolink.GeoLinkModActivity;
import com.lanbelor.heli.governorthr.GovernorFreqActivity;
import com.lanbelor.heli.governorthr.GovernorThrActivity;
import com.lanbelor.heli.governorthr.GovernorThrRangeActivity;
import com.lanbelor.heli.governorthr.GovernorThrReverseActivity;
import com.lanbelor.heli.governorthr.governor.GovernorOnActivity;
import com.lanbelor.heli.governorthr.governor.GovernorRamPupActivity;
import com.lanbelor.heli.governorthr.governor.GovernorRpmMaxActivity;
import com.lanbelor.heli.governorthr.governor.GovernorSpoolUpActivity;
import com.lanbelor.heli.limit.CollectivePitchActivity;
import com.lanbelor.heli.limit.ServosCyclickRingRangeActivity;
import com.lanbelor.heli.stabi.StabiAcroDelayActivity;
import com.lanbelor.heli.stabi.StabiAltDurActivity;
import com.lanbelor.heli.stabi.StabiAltLowActivity;
import com.lanbelor.heli.stabi.StabiCollowActivity;

/**
 * The app's menu: every entry with its title, icon and screen, at an index that never changes
 * (favourites store it), and the groups that the launcher and the list screens show.
 */
public class Menu {
	/** Keys of a list row's map: the title string and the icon drawable. */
	public static final Integer TITLE_FOR_MENU = 1;
	public static final Integer ICO_RESOURCE_ID = 2;

	/** The launcher's top level. */
	public static final int MENU_INDEX_MAIN = 0;
	/**
	 * Each group constant is a row index into both HELI_GROUPS and AERO_GROUPS. Both tables
	 * therefore need rows in this order, and a new group needs a row in both at the same position.
	 */
	public static final int MENU_INDEX_ADVANCED = 1;
	public static final int MENU_INDEX_ADVANCED_EXPERT = 2;
	public static final int MENU_INDEX_ADVANCED_TELEMETRY = 3;
	public static final int MENU_INDEX_GOVERNOR_THR = 4;
	public static final int MENU_INDEX_SERVOLIMIT = 5;
	public static final int MENU_INDEX_SERVOLIMIT_WING = 6;
	/**
	 * The last row in both tables; a group index of 8 or more throws
	 * ArrayIndexOutOfBoundsException in getItemForGroup.
	 */
	public static final int MENU_THR = 7;

	/**
	 * An immutable triple. The int arguments are boxed into the Integer fields, so getTitle and
	 * getIcon return Integer.
	 */
	public static class MenuItem {
		private final Integer title;
		private final Integer icon;
		private final Class<?> activity;

		/**
		 * Package-private, so only code in com.lib.menu can create entries.
		 */
		MenuItem(int title, int icon, Class<?> activity) {
			this.title = title;
			this.icon = icon;
			this.activity = activity;
		}

		public Integer getTitle() {
			return title;
		}

		public Integer getIcon() {
			return icon;
		}

		public Class<?> getActivity() {
			return activity;
		}
	}

	/**
	 * Created when the class is initialised, so items is built once and shared by every caller of
	 * getInstance.
	 */
	private static final Menu instance = new Menu();

	// The index of an entry is its place here: add new entries at the end only.
	private final MenuItem[] items = {
			/* 0 */ new MenuItem(R.string.advanced_button_text, R.drawable.i3, AdvancedActivity.class),
			/* 1 */ new MenuItem(R.string.advanced_expert, R.drawable.i3, ExpertActivity.class),
			/* 2 */ new MenuItem(R.string.advanced_telemetry, R.drawable.i3, TelemetryActivity.class),
			/* 3 */ new MenuItem(R.string.governor_thr, R.drawable.i3, GovernorThrActivity.class),
			/* 4 */ new MenuItem(R.string.limits, R.drawable.i3, ServosLimitActivity.class),
			/* 5 */ new MenuItem(R.string.col_direction, R.drawable.i10, ColDirectionActivity.class),
			/* 6 */ new MenuItem(R.string.cyclic_ff, R.drawable.i10, CyclicFFActivity.class),
			/* 7 */ new MenuItem(R.string.e_filter, R.drawable.i10, EFilterActivity.class),
			/* 8 */ new MenuItem(R.string.geom_6deg, R.drawable.i10, GeometryAngleActivity.class),
			/* 9 */ new MenuItem(R.string.pirouette_consistency, R.drawable.i10, PirouetteConsistencyActivity.class),
			/* 10 */ new MenuItem(R.string.rotor_rotation, R.drawable.i10, RotorRotationActivity.class),
			/* 11 */ new MenuItem(R.string.rudder_delay, R.drawable.i10, RudderDelayActivity.class),
			/* 12 */ new MenuItem(R.string.rudder_dynamic, R.drawable.i10, RudderDynamicActivity.class),
			/* 13 */ new MenuItem(R.string.rudder_revomix, R.drawable.i10, RudderRevomixActivity.class),
			/* 14 */ new MenuItem(R.string.antigravity, R.drawable.i11, AntiGravityActivity.class),
			/* 15 */ new MenuItem(R.string.cyclic_phase, R.drawable.i11, CyclicPhaseActivity.class),
			/* 16 */ new MenuItem(R.string.autorotation_bailout_rate, R.drawable.i11, GovArDlyActivity.class),
			/* 17 */ new MenuItem(R.string.pitch_pump, R.drawable.i11, PitchpumpActivity.class),
			/* 18 */ new MenuItem(R.string.pitchup, R.drawable.i11, PitchupActivity.class),
			/* 19 */ new MenuItem(R.string.rpm_senzor_filter, R.drawable.i11, RpmSenzorFilterActivity.class),
			/* 20 */ new MenuItem(R.string.rudder_intrelax, R.drawable.i11, RudderIntrelaxActivity.class),
			/* 21 */ new MenuItem(R.string.rudder_stopping, R.drawable.i11, RudderStoppingActivity.class),
			/* 22 */ new MenuItem(R.string.sensor_filter, R.drawable.i11, SensorFilterActivity.class),
			/* 23 */ new MenuItem(R.string.stabi_sensor, R.drawable.i11, com.lanbelor.heli.advanced.expert.StabiAlgoActivity.class),
			/* 24 */ new MenuItem(R.string.stabi_smooth, R.drawable.i11, StabiSmoothActivity.class),
			/* 25 */ new MenuItem(R.string.stick_deadband, R.drawable.i11, com.lanbelor.heli.advanced.expert.StickDeadBandActivity.class),
			/* 26 */ new MenuItem(R.string.swash_dampening, R.drawable.i11, SwashDampeningActivity.class),
			/* 27 */ new MenuItem(R.string.swash_integral, R.drawable.i11, SwashIntegralActivity.class),
			/* 28 */ new MenuItem(R.string.esc_telem, R.drawable.i12, ESCTelemActivity.class),
			/* 29 */ new MenuItem(R.string.esc_imotc, R.drawable.i12, ESCImotcActivity.class),
			/* 30 */ new MenuItem(R.string.esc_gear, R.drawable.i12, ESCGearSettingsActivity.class),
			/* 31 */ new MenuItem(R.string.governor_thr_range, R.drawable.i13, GovernorThrRangeActivity.class),
			/* 32 */ new MenuItem(R.string.governor_freq, R.drawable.i13, GovernorFreqActivity.class),
			/* 33 */ new MenuItem(R.string.governor_thr_reverse, R.drawable.i13, GovernorThrReverseActivity.class),
			/* 34 */ new MenuItem(R.string.governor_mode, R.drawable.i13, GovernorOnActivity.class),
			/* 35 */ new MenuItem(R.string.governor_rpm_max, R.drawable.i13, GovernorRpmMaxActivity.class),
			/* 36 */ new MenuItem(R.string.governor_rampup, R.drawable.i13, GovernorRamPupActivity.class),
			/* 37 */ new MenuItem(R.string.governor_spoolup, R.drawable.i13, GovernorSpoolUpActivity.class),
			/* 38 */ new MenuItem(R.string.function, R.drawable.i4, com.lanbelor.heli.general.function.FunctionActivity.class),
			/* 39 */ new MenuItem(R.string.geolink_menu_enable, R.drawable.i6, GeoLinkEnableActivity.class),
			/* 40 */ new MenuItem(R.string.geolink_menu_info, R.drawable.i6, GeoLinkInfoActivity.class),
			/* 41 */ new MenuItem(R.string.geolink_menu_module, R.drawable.i6, GeoLinkModActivity.class),
			/* 42 */ new MenuItem(R.string.geolink_aid_alim, R.drawable.i6, GeoLinkAidALimActivity.class),
			/* 43 */ new MenuItem(R.string.geolink_aid_gain, R.drawable.i6, GeoLinkAidGainActivity.class),
			/* 44 */ new MenuItem(R.string.geolink_aid_poshold, R.drawable.i6, GeoLinkAidPHoldActivity.class),
			/* 45 */ new MenuItem(R.string.geolink_aid_rth, R.drawable.i6, GeoLinkAidRTHActivity.class),
			/* 46 */ new MenuItem(R.string.geolink_aid_altret, R.drawable.i6, GeoLinkAidRetAltActivity.class),
			/* 47 */ new MenuItem(R.string.acro_delay, R.drawable.i8, StabiAcroDelayActivity.class),
			/* 48 */ new MenuItem(R.string.stabi_alt_tim, R.drawable.i8, StabiAltDurActivity.class),
			/* 49 */ new MenuItem(R.string.stabi_alt_low, R.drawable.i8, StabiAltLowActivity.class),
			/* 50 */ new MenuItem(R.string.stabi_collow, R.drawable.i8, StabiCollowActivity.class),
			/* 51 */ new MenuItem(R.string.limit_pitch, R.drawable.i9, CollectivePitchActivity.class),
			/* 52 */ new MenuItem(R.string.cyclic_ring_range_no_break, R.drawable.i9, ServosCyclickRingRangeActivity.class),
			/* 53 */ new MenuItem(R.string.general_button_text, R.drawable.i4, GeneralActivity.class),
			/* 54 */ new MenuItem(R.string.function, R.drawable.i4, com.lanbelor.aero.general.function.FunctionActivity.class),
			/* 55 */ new MenuItem(R.string.thr_range, R.drawable.i4, ThrRangeActivity.class),
			/* 56 */ new MenuItem(R.string.thr_reverse, R.drawable.i4, ThrReverseActivity.class),
			/* 57 */ new MenuItem(R.string.reverse, R.drawable.i15, ServoReverseActivity.class),
			/* 58 */ new MenuItem(R.string.type, R.drawable.i15, ServosTypeActivity.class),
			/* 59 */ new MenuItem(R.string.subtrim, R.drawable.i15, ServosSubtrimActivity.class),
			/* 60 */ new MenuItem(R.string.limit_range_ail, R.drawable.i9, LimitAilRangeActivity.class),
			/* 61 */ new MenuItem(R.string.limit_range_ele, R.drawable.i9, LimitEleRangeActivity.class),
			/* 62 */ new MenuItem(R.string.limit_range_rud, R.drawable.i9, LimitRudRangeActivity.class),
			/* 63 */ new MenuItem(R.string.limit_range_elevon, R.drawable.i9, LimitElevonRangeActivity.class),
			/* 64 */ new MenuItem(R.string.global_sensor_gain, R.drawable.i16, GlobalSenzorSenzivityActivity.class),
			/* 65 */ new MenuItem(R.string.rescue_inclination, R.drawable.i8, StabiRescueInclinationActivity.class),
			/* 66 */ new MenuItem(R.string.rescue_throttle, R.drawable.i8, StabiRescueThrottleActivity.class),
			/* 67 */ new MenuItem(R.string.trims, R.drawable.i10, TrimActivity.class),
			/* 68 */ new MenuItem(R.string.stick_deadband, R.drawable.i10, com.lanbelor.aero.advanced.StickDeadBandActivity.class),
			/* 69 */ new MenuItem(R.string.aileron_diferential, R.drawable.i10, AileronDiferentialActivity.class),
			/* 70 */ new MenuItem(R.string.ff, R.drawable.i10, FFActivity.class),
			/* 71 */ new MenuItem(R.string.sensor_filter, R.drawable.i10, SignalProcessingActivity.class),
			/* 72 */ new MenuItem(R.string.stabi_sensor, R.drawable.i10, com.lanbelor.aero.advanced.StabiAlgoActivity.class),
			/* 73 */ new MenuItem(R.string.esc_divider, R.drawable.i12, ESCDividerActivity.class),
			/* 74 */ new MenuItem(R.string.log_button_text, R.drawable.i17, LogActivity.class),
	};

	/**
	 * Each value is a position in items. In the heli main row, for example, 38 opens the heli
	 * function screen, 39–46 the geolink screens, 47–50 the stabi screens and 51–52 the limits,
	 * while 0 and 3 open the advanced and governor/throttle lists. The entries are boxed Integer,
	 * so getItemForGroup hands out Integer[] and callers unbox each index. Several activities
	 * share a simple class name across the heli and aero packages, so items names them by full
	 * package.
	 */
	private static final Integer[][] HELI_GROUPS = {
			/* MAIN */ { 38, 39, 40, 41, 42, 43, 44, 45, 46, 47, 48, 49, 50, 51, 52, 0, 3 },
			/* ADVANCED */ { 5, 6, 7, 8, 9, 10, 11, 12, 13, 1, 2 },
			/* EXPERT */ { 14, 15, 16, 17, 18, 19, 20, 21, 22, 23, 24, 25, 26, 27 },
			/* TELEMETRY */ { 28, 29, 30 },
			/* GOVERNOR_THR */ { 31, 32, 33, 34, 35, 36, 37 },
			/* SERVOLIMIT */ { 60, 61, 62 },
			/* SERVOLIMIT_WING */ { 63 },
			/* THR */ { 55, 56 },
	};

	/**
	 * Must be declared after HELI_GROUPS, since Java rejects a forward reference in a static
	 * initialiser. EXPERT, GOVERNOR_THR, SERVOLIMIT, SERVOLIMIT_WING and THR reuse the heli rows
	 * as the same array objects. In the aero main row, 53 opens the general screen, 54 the aero
	 * function screen, 57–59 the servo screens, 4 the limits list, 0 the advanced list and 74 the
	 * log.
	 */
	private static final Integer[][] AERO_GROUPS = {
			/* MAIN */ { 53, 54, 57, 58, 59, 4, 64, 65, 66, 0, 74 },
			/* ADVANCED */ { 67, 68, 69, 70, 71, 72, 2 },
			/* EXPERT */ HELI_GROUPS[MENU_INDEX_ADVANCED_EXPERT],
			/* TELEMETRY */ { 73 },
			/* GOVERNOR_THR */ HELI_GROUPS[MENU_INDEX_GOVERNOR_THR],
			/* SERVOLIMIT */ HELI_GROUPS[MENU_INDEX_SERVOLIMIT],
			/* SERVOLIMIT_WING */ HELI_GROUPS[MENU_INDEX_SERVOLIMIT_WING],
			/* THR */ HELI_GROUPS[MENU_THR],
	};

	public static Menu getInstance() {
		return instance;
	}

	/**
	 * The index is the entry's position in items, from 0 to 74; anything else throws
	 * ArrayIndexOutOfBoundsException.
	 */
	public MenuItem getItem(int index) {
		return items[index];
	}

	/** The entries of a group in the current app mode. */
	public Integer[] getItemForGroup(int group) {
		// Returns the stored row itself, not a copy. A change to it would alter the menu, and for
		// a shared row it would alter both modes. For example, mode 1 with MENU_INDEX_ADVANCED
		// gives {67, 68, 69, 70, 71, 72, 2}.
		return (Globals.getInstance().getAppMode() == 0 ? HELI_GROUPS : AERO_GROUPS)[group];
	}
}
