package com.lanbelor.aero.general;

import com.lanbelor.BaseActivity;

/** SKELETON: the aero general issue writes it. */
public class ChannelsActivity extends BaseActivity {
}
