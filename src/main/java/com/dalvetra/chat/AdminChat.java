package com.dalvetra.chat;

import android.app.Activity;

public class AdminChat extends Activity {
}
