package com.dalvetra.chat;

import android.app.Activity;

public class ChatActivity extends Activity {
}
