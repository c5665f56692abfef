package com.welvofen.babysongs;

import android.app.Activity;
import android.content.Intent;

/**
 * Shares a plain-text message about the app, with a link to its store page, through the system
 * chooser.
 */
public class ShareHelper {
    public static void share(Activity pActivity) {
        Intent sendIntent = new Intent(Intent.ACTION_SEND);
        sendIntent.setType("text/plain");
        sendIntent.putExtra(Intent.EXTRA_TEXT,
                pActivity.getString(R.string.share_text, pActivity.getPackageName()));
        pActivity.startActivity(Intent.createChooser(sendIntent, pActivity.getString(R.string.share)));
    }
}
