package com.dalvetra.home;

import android.app.Activity;

public class MatchedUserProfileActivity extends Activity {
}
